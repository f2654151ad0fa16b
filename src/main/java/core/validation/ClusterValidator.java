package core.validation;

/**
 * Interface for validation indices which evaluate a cluster by assigning single
 * scores to individual clusters. Once the clusters are assigned to one of the
 * classes, the objects can be rated based on the class they belong in.
 */
public interface ClusterValidator extends ValidationIndex {
    /**
     * One score per cluster, in the order of the clusters.
     */
    public double[] getClusterScores();
}
