package core.metrics.cluster;

import java.util.ArrayList;

/*
 * Cluster metrics. Evaluates the distance between two clusters.
 */
public interface InterClusterMetric {

	public double evaluate(ArrayList<Integer> cluster1, ArrayList<Integer> cluster2);

	/**
	 * Tells callers whether evaluate returns a similarity, where larger means closer, or a
	 * distance.
	 */
	public boolean isSimilarity();

}
