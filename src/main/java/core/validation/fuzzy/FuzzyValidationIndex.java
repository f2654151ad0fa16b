package core.validation.fuzzy;

import core.clustering.Clustering;
import core.clustering.util.ClusterUtils;
import core.validation.ValidationException;
import core.validation.ValidationIndex;

import matrix.DoubleMatrix;

/**
 * Base class for fuzzy validation indices.
 */
public abstract class FuzzyValidationIndex implements ValidationIndex {
    /**
     * Validates a soft clustering by calculating a measure of quality
     * for how well the object weights of each cluster has been
     * dispersed.
     * 
     * @param clustering The clustering to validate.
     * 
     * @return The value of a measure of the quality of the clustering.
     * 
     * @throws ValidationException If the index fails to validate a
     *   clustering due to invalid parameter settings or for other
     *   reasons not due to the program itself.
     */
    @Override
    public double validate(Clustering clustering) throws ValidationException {
        // Converts the clustering to an object-cluster weight matrix, one row per object and one
        // column per cluster. Subclasses then only implement the matrix form.
        return validate(ClusterUtils.getObjectWeights(clustering));
    }
    
    /**
     * Validates a soft clustering by calculating a measure of quality
     * for how well the object weights of each cluster has been
     * dispersed.
     *
     * @param V The soft clustering to validate, represented as an
     *   object-cluster weight matrix.
     * 
     * @return The value of a measure of the quality of the
     *   clustering.
     * 
     * @throws ValidationException If the index fails to validate a
     *   clustering due to invalid parameter settings or for other
     *   reasons not due to the program itself.
     */
    public abstract double validate(DoubleMatrix V) throws ValidationException;
    
    /**
     * Retrieves the name of this index.
     *
     * @return The name of this index.
     */
    @Override
    public String toString() {
        // Uses the runtime class, so subclasses report their own name without overriding this
        // method.
        return this.getClass().getSimpleName();
    }
}
