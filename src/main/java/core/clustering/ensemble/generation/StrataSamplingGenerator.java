/*
 * Changes SamplingGenerator's masks to stratified ones: objects are grouped by a reference hard
 * clustering, and every member samples floor(size × samplingRatio) objects from each group
 * separately, keeping each group's share in every mask. The reference comes from
 * setStrataClustering or, when it is absent or belongs to another dataset, from one run of the
 * base clusterer during init. The parent's masks are built first and then replaced.
 */
package core.clustering.ensemble.generation;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;

public class StrataSamplingGenerator extends SamplingGenerator {

	protected HardClustering strataClustering;
	
	public StrataSamplingGenerator(DefaultSamplingClusterer baseClusterer, 
			int members, boolean backfit, double samplingRatio) {
		super(baseClusterer, members, backfit, samplingRatio);
	}

	public StrataSamplingGenerator(DefaultSamplingClusterer baseClusterer, int members, boolean backfit) {
		super(baseClusterer, members, backfit);
	}

	public StrataSamplingGenerator(DefaultSamplingClusterer baseClusterer, int members) {
		super(baseClusterer, members);
	}

	public StrataSamplingGenerator(DefaultSamplingClusterer baseClusterer) {
		super(baseClusterer);
	}
	
	@Override
	public void init(Dataset dataset) {
		super.init(dataset);
		
		// A clustering computed below goes only into this local variable, so the field stays as it
		// was and a later init with the field unset computes it again.
		HardClustering strataClustering = this.strataClustering;
		
		// The dataset is matched by reference, so an equal but separate dataset object still
		// causes a new reference clustering.
		if (strataClustering == null || strataClustering.getDataset() != dataset) {
			try {
				strataClustering = ClusterUtils.toHardClustering(
									baseClusterer.findClusters(dataset));
			} catch (ClusteringException e) {
				throw new IllegalArgumentException("Failed to produce stata clustering for dataset: "
						+ e.getMessage());
			}
		}
		
		int[] clusterSizes = strataClustering.getClusterSizes();
		int[][] arrays = ClusterUtils.toArrays(strataClustering);
		int reqClusterSamples;
		int obIndex;
		int memberIndex;
		
		int n = dataset.size();
		
		mask = new boolean[members][n];
		
		for (memberIndex = 0; memberIndex < members; memberIndex++) {
			for (int clusterIndex = 0; clusterIndex < arrays.length; clusterIndex++) {
				// Each cluster is truncated on its own: two clusters of 3 at ratio 0.5 give 1 + 1
				// = 2 samples, while the unstratified parent would take 3 of the 6.
				reqClusterSamples = (int)(clusterSizes[clusterIndex] * samplingRatio);
				
				for (int i = 0; i < reqClusterSamples; i++) {
					do {
						// A random position inside the cluster's member list is mapped to a
						// dataset index, and drawing repeats while that object is already marked.
						int index = random.nextInt(clusterSizes[clusterIndex]);
						obIndex = arrays[clusterIndex][index];
					} while (mask[memberIndex][obIndex]);
					
					mask[memberIndex][obIndex] = true;
				}
			}
		}
	}

	public HardClustering getStrataClustering() {
		return strataClustering;
	}

	public void setStrataClustering(HardClustering strataClustering) {
		this.strataClustering = strataClustering;
	}
	
}
