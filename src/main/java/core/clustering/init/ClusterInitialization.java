/*
 * Contract for turning a dataset and a cluster count k into a starting clustering.
 */
package core.clustering.init;

import core.clustering.Clustering;
import core.data.Dataset;

public interface ClusterInitialization {

	public Clustering selectClusters(Dataset dataset, int k);
}
