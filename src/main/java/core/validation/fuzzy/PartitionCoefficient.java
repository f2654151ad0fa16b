package core.validation.fuzzy;

import core.validation.Objective;
import core.validation.ValidationException;

import matrix.DoubleMatrix;

/**
 * Mean over objects of the sum of squared cluster weights. A row (1, 0) adds 1 and a row (0.5,
 * 0.5) adds 0.5, so crisper memberships score higher.
 */
public class PartitionCoefficient extends FuzzyValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "pcof";
    
    @Override
    public double validate(DoubleMatrix V) throws ValidationException {
        int n = V.rows();
        int k = V.columns();
        
        double pc = 0;
        for(int obIndex = 0; obIndex < n; obIndex++) {
            for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double v = V.getQuick(obIndex, clusterIndex);
                pc += v * v;
            }
        }
        
        // With no rows this divides 0 by 0 and returns NaN.
        pc /= n;
        
        return pc;
    }
    
    /**
     * Retrieves the preference for maximum or minimum values for this
     * index.
     * <p>
     * Since this is a scoring metric, maximization is always to be
     * prefered.
     * 
     * @return Objective.MAXIMIZE.
     */
    @Override
    public Objective getObjective() {
        return Objective.MAXIMIZE;
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
