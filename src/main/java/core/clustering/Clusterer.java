package core.clustering;

import core.data.Dataset;

/**
 * Each call returns a clustering on the given dataset, and failures surface as
 * ClusteringException.
 */
public interface Clusterer {

	/**
	 * Returns a new clustering formed on the given dataset.
	 * 
	 * @param dataset Dataset to cluster
	 * @return The found clustering on <code>dataset</code> in an object of type <code>Clustering</code>
	 */
	public Clustering findClusters(Dataset dataset) throws ClusteringException;

}
