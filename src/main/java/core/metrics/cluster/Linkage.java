package core.metrics.cluster;

/**
 * How the pairwise scores between the members of two clusters combine into one score: the
 * closest pair, the furthest pair, or the mean over all pairs.
 */
public enum Linkage {
	SINGLE, COMPLETE, AVERAGE
}
