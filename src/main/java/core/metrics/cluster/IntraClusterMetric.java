package core.metrics.cluster;

import java.util.ArrayList;

/*
 * Cluster metrics. Evaluates the distance among cluster objects.
 */
public interface IntraClusterMetric {

	/**
	 * Scores one cluster from its member indices. isSimilarity tells whether larger values mean
	 * tighter clusters.
	 */
	public double evaluate(ArrayList<Integer> cluster);
	
	public boolean isSimilarity();

}
