package core.validation.fuzzy;

import core.validation.Objective;
import core.validation.ValidationException;

import matrix.DoubleMatrix;

/**
 * Mean over objects of the entropy of each object's weight row. Crisp rows add 0, and evenly
 * spread rows add the most.
 */
public class PartitionEntropy extends FuzzyValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "pent";
    
    /**
     * The default value for whether to normalize the result of the
     * validation index by the logarithm of the maximal number of
     * clusters.
     */
    static final boolean DEFAULT_NORMALIZE = true;
    
    /**
     * Whether to normalize the result of the validation index by the
     * logarithm of the maximal number of clusters.
     */
    protected boolean normalize;
    
    /**
     * Creates a new instance of PartitionEntropy with the specified
     * normalization.
     * 
     * @param normalize Whether to normalize the result of the
     *   validation index by the logarithm of the maximal number of
     *   clusters.
     */
    public PartitionEntropy(boolean normalize) {
        this.normalize = normalize;
    }
    
    /**
     * Creates a new instance of PartitionEntropy with result
     * normalization.
     */
    public PartitionEntropy() {
        this(DEFAULT_NORMALIZE);
    }

    @Override
    public double validate(DoubleMatrix V) throws ValidationException {
        int n = V.rows();
        int k = V.columns();
        
        double entropy = 0;
        for(int obIndex = 0; obIndex < n; obIndex++) {
            for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double v = V.getQuick(obIndex, clusterIndex);
                // Zero weights are skipped because log(0) is negative infinity, and 0 times
                // infinity would make the sum NaN.
                if(v != 0)
                    entropy += v * Math.log(v);
            }
        }

        // Negating makes the result non-negative for weights in [0, 1]. Example: a row (0.5, 0.5)
        // adds ln 2 ≈ 0.693.
        entropy /= -n;
        
        // Dividing by ln k maps an evenly spread row to 1. With k = 2, the row (0.5, 0.5) gives
        // 0.693 / 0.693 = 1. With k = 1, ln k is 0.
        if(normalize) entropy /= Math.log(k);
        
        return entropy;
    }
    
    /**
     * Retrieves the preference for maximum or minimum values for this
     * index.
     * <p>
     * Since this is a cost metric, minimization is always to be
     * prefered.
     * 
     * @return Objective.MINIMIZE.
     */
    @Override
    public Objective getObjective() {
        return Objective.MINIMIZE;
    }
    
    public boolean isNormalize() {
        return normalize;
    }
    
    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }
    
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(normalize=" + normalize + ")";
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
