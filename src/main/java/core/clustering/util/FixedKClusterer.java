package core.clustering.util;

import core.clustering.Clusterer;

/**
 * Common interface for k-clustering algorithms with parameter k to calculate
 * clusterings with fixed, user-defined k.
 * <p>
 * The number of clusters k is the only required parameter for most clustering
 * algorithms.
 * This rule does not apply for algorithms that find cluster boundaries
 * automatically (for example some hierarchical and density-based clustering
 * approaches), or, for approaches that use a threshold value instead (for
 * example leader clustering).
 */
public interface FixedKClusterer extends Clusterer {

    /**
     * Sets the number of clusters used by later runs.
     */
    public void setK(int k);

    /**
     * Returns the number of clusters currently configured.
     */
    public int getK();
}
