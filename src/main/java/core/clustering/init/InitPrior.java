/*
 * Reuses a clustering supplied in advance as the initialization. After checking that it matches
 * the requested dataset and cluster count, it returns that clustering itself.
 */
package core.clustering.init;

import core.clustering.Clustering;
import core.data.Dataset;

public class InitPrior implements ClusterInitialization {
	
	private Clustering priorClustering;
	
	public InitPrior(Clustering priorClustering) {
		this.priorClustering = priorClustering;
	}

	public Clustering selectClusters(Dataset dataset, int k) {
		// Compares references, so an equal but separate Dataset instance is rejected.
		if (dataset != priorClustering.getDataset()) {
			throw new IllegalArgumentException("Specified dataset is different from data on which prior clustering was generated.");
		}
		
		if (k != priorClustering.size()) {
			throw new IllegalArgumentException("Specified number of clusters is different from number of clusters in the prior clustering.");
		}

		// Returns the stored instance, not a copy, so changes made by the caller also affect
		// priorClustering.
		return priorClustering;
	}
	
	public Clustering getPriorClustering() {
		return priorClustering;
	}

	public void setPriorClustering(Clustering priorClustering) {
		this.priorClustering = priorClustering;
	}
	
	public String toString() {
		return getClass().getSimpleName();
	}
}
