/*
 * Randomly initializes a soft clustering by filling its weight matrix with random values. It then
 * adds the constant 0.01 to the matrix.
 */
package core.clustering.init;

import core.clustering.SoftClustering;
import core.data.Dataset;

import matrix.dense.DenseMatrix;

import misc.util.DoubleArrays;

public class InitRandomSoftClusters implements ClusterInitialization {
	
	/**
	 * Randomly assigns objects to clusters.
	 */
	public SoftClustering selectClusters(Dataset dataset, int k) {
		SoftClustering clustering = new SoftClustering(dataset, k);
		DenseMatrix V = clustering.getWeights();
		DoubleArrays.fillRandom(V.getData());
		// Applied after the random fill, so the offset is added to the values fillRandom produced.
		V.add(0.01);
		return clustering;
	}
	
	public String toString() {
		return getClass().getSimpleName();
	}
}
