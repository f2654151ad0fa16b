/*
 * Randomly initializes a soft biclustering by filling both its object weight matrix and its
 * feature weight matrix with random values. It reuses the parent's toString.
 */
package core.clustering.init;

import core.clustering.SoftBiclustering;
import core.data.Dataset;

import matrix.dense.DenseMatrix;

import misc.util.DoubleArrays;

public class InitRandomSoftBiclusters extends InitRandomSoftClusters {
	
	/**
	 * Randomly assigns objects to clusters.
	 */
	public SoftBiclustering selectClusters(Dataset dataset, int k) {
		SoftBiclustering clustering = new SoftBiclustering(dataset, k);
		
		DenseMatrix V = clustering.getWeights();
		// Unlike the parent, neither matrix gets the 0.01 offset after the random fill.
		DoubleArrays.fillRandom(V.getData());
		
		DenseMatrix U = clustering.getFeatureWeights();
		DoubleArrays.fillRandom(U.getData());
		
		return clustering;
	}
}
