package core.clustering.util;

import core.clustering.Clusterer;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.data.Dataset;

/**
 * Sampling clustering algorithm, which clusters a random sample from a set of
 * data objects.
 */
public interface SamplingClusterer extends Clusterer {

	/**
	 * Clusters the data in the <code>dataset</code>.
	 * 
	 * @param dataset the dataset to be clustered
	 * @return a clustering of the specified <code>dataset</code>
	 * @throws ClusteringException if no clustering can be found for the input data
	 */
	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException;

	/**
	 * Sets a mask of dimensions to use for finding clusters.
	 * 
	 * @param mask an array of Booleans indicating which dimensions should be used.
	 */
	void setMask(boolean[] mask);

	/**
	 * Gets the mask of dimensions used for clustering.
	 * 
	 * @return a mask of dimensions used for clustering.
	 */
	boolean[] getMask();
}
