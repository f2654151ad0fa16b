/*
 * Supplies base clusterings in order: call init with a dataset, then call nextClustering while
 * hasNext holds.
 */
package core.clustering.ensemble;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.data.Dataset;

public interface Generator {

	void init(Dataset dataset);
	
	boolean hasNext();
	
	Clustering nextClustering() throws ClusteringException;
	
}
