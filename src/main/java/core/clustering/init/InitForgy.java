/*
 * Seeds a hard clustering from k objects drawn at random without replacement. All instances share
 * one static Random, which is created by the first constructor call and seeded with the current
 * time. selectCentroids draws the seeds. selectClusters passes them with the metric to
 * ClusterUtils.buildHardClustering.
 */
package core.clustering.init;

import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import java.util.Random;

import matrix.DoubleVector;
import matrix.dense.DenseVector;

public class InitForgy implements ClusterInitialization {

	/**
	 * Shared by every instance and by subclasses such as InitMacQueen, so their draws form one
	 * random stream.
	 */
	protected static Random random = null; 
	
	protected SimilarityMetric metric;
	
	public InitForgy(SimilarityMetric metric) {
		this.metric = metric;
		
		// Only the first construction creates the generator; later instances reuse it instead of
		// reseeding.
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}
	
	public InitForgy() {
		this(DataUtils.getDefaultSimilarityMetric());
	}
	
	/**
	 * Selects centroids at random without replacement.
	 * @param k - desired number of clusters
	 */
	public DoubleVector[] selectCentroids(Dataset dataset, int k) {
		int n = dataset.size();
		// The check also ensures the redraw loop below can always find an unselected object.
		if (n < k) {
			throw new IllegalArgumentException("Insufficient dataset size " + n + " for " + k + " clusters");
		}
		
		DoubleVector[] seeds = new DoubleVector[k];
		// Records the indices already taken, so no object becomes a seed twice.
		boolean[] selected = new boolean[n];
		
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			int obIndex = 0;
			// Rejection sampling: if the index was already taken, draw again. Example: with n=5
			// and index 3 taken, a draw of 3 is repeated until another index appears.
			do {
				obIndex = random.nextInt(n);
			} while (selected[obIndex]);
			seeds[clusterIndex] = new DenseVector(dataset.getObject(obIndex));
			selected[obIndex] = true;
		}
		
		return seeds;
	}
	
	public HardClustering selectClusters(Dataset dataset, int k) {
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
