package core.validation;

import core.clustering.Clustering;

/**
 * Interface for measures that validate a clustering based on the provided
 * quality measure.
 * 
 * Objective represents whether the returned scores should be maximized or
 * minimized.
 */
public interface ValidationIndex {
    /**
     * Validates clusters.
     * 
     * @return Returns quality value for the clustering.
     */
    double validate(Clustering c) throws ValidationException;

    /**
     * Tells callers whether higher or lower validate() results are better.
     */
    Objective getObjective();

    String toShortString();
}
