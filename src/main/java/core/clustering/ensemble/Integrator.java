/*
 * Collects base clusterings after init and merges them into one consensus clustering when
 * findClusters is called.
 */
package core.clustering.ensemble;

import core.clustering.Clustering;
import core.data.Dataset;

public interface Integrator {
	
	void init(Dataset dataset);
	
	void addClustering(Clustering baseClustering) 
									throws IntegrationException;

	Clustering findClusters() 
									throws IntegrationException;
	
}
