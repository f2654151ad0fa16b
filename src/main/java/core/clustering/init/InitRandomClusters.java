/*
 * Builds a hard clustering by giving every object a uniformly random cluster, then filling empty
 * clusters with randomly chosen objects. Like InitForgy, it keeps one time-seeded Random shared by
 * all instances.
 */
package core.clustering.init;

import core.clustering.HardClustering;
import core.data.Dataset;

import java.util.Random;

import misc.util.IntArrays;

public class InitRandomClusters implements ClusterInitialization {

	protected static Random random = null; 
	
	public InitRandomClusters() {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}
	
	/**
	 * Randomly assigns objects to clusters.
	 */
	public HardClustering selectClusters(Dataset dataset, int k) {
		HardClustering clustering = new HardClustering(dataset, k);
		int n = dataset.size();
		
		for (int obIndex = 0; obIndex < n; ++obIndex) {
			// Each label is drawn uniformly from 0 to k-1.
			clustering.assignQuick(obIndex, random.nextInt(k));
		}
		
		int[] clusterSizes = clustering.getClusterSizes();
		// Repeats the repair, because moving an object into an empty cluster can leave its old
		// cluster empty.
		while (IntArrays.min(clusterSizes) == 0) {
			for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
				if (clusterSizes[clusterIndex] == 0) {
					clustering.assignQuick(random.nextInt(n), clusterIndex); 
				}
			}
		}

		return clustering;
	}
	
	public String toString() {
		return getClass().getSimpleName();
	}
}
