package core.clustering.util;

import core.clustering.Clusterer;

/**
 * Clustering algorithm that takes a weight vector for assigning greater or
 * lesser importance to data objects.
 */
public interface WeightedClusterer extends Clusterer {

	/**
	 * Sets weights for the data objects.
	 * 
	 * @param weights an array of weights to assign to the objects.
	 */
	void setWeights(double[] weights);

	/**
	 * Gets the weights assigned to the data objects.
	 * 
	 * @return an array of weights assigned to the objects.
	 */
	double[] getWeights();
}
