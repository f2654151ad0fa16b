/*
 * Seeds a hard clustering deterministically from the first k objects of the dataset.
 * selectCentroids copies those objects into dense vectors. selectClusters then passes them with
 * the similarity metric to ClusterUtils.buildHardClustering.
 */
package core.clustering.init;

import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import matrix.DoubleVector;
import matrix.dense.DenseVector;

public class InitFirstK implements ClusterInitialization {

	protected SimilarityMetric metric;
	
	public InitFirstK(SimilarityMetric metric) {
		this.metric = metric;
	}
	
	public InitFirstK() {
		this(DataUtils.getDefaultSimilarityMetric());
	}
	
	/**
	 * Selects first k data objects as medoids.
	 * @param k - desired number of clusters
	 */
	public DoubleVector[] selectCentroids(Dataset dataset, int k) {
		int n = dataset.size();
		// Fewer than k objects cannot supply k distinct seeds, so the call fails before any vector
		// is built.
		if (n < k) {
			throw new IllegalArgumentException("Insufficient dataset size " + n + " for " + k + " clusters");
		}
		
		DoubleVector[] medoids = new DoubleVector[k];
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			// Copies the object into a new DenseVector so the seed is a separate vector from the
			// dataset object.
			medoids[clusterIndex] = new DenseVector(dataset.getObject(clusterIndex));
		}
		return medoids;
	}
	
	public HardClustering selectClusters(Dataset dataset, int k) {
		// The metric set through the constructor or setMetric is used only here, when the
		// clustering is built.
		DoubleVector[] centroids = selectCentroids(dataset, k);
		return ClusterUtils.buildHardClustering(dataset, centroids, metric);
	}
	
	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}
	
	public SimilarityMetric getMetric() {
		return metric;
	}
	
	public String toString() {
		return getClass().getSimpleName();
	}
}
