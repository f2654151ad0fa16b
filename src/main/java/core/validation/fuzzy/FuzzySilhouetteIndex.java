package core.validation.fuzzy;

import core.validation.ObjectValidator;
import core.validation.Objective;
import core.validation.ValidationException;

import matrix.DoubleMatrix;
import matrix.DoubleVector;
import matrix.util.VectorUtils;

/**
 * Scores each object by the gap between its two largest cluster weights and averages the scores
 * over all objects.
 */
public class FuzzySilhouetteIndex extends FuzzyValidationIndex implements ObjectValidator {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "fsil";
    
    // Additional results
    protected double[] objectScores = null;
    
    /**
     * Validates a soft clustering using the fuzzy silhouette index.
     * 
     * @param V The soft clustering to validate, represented as an
     *   object-cluster weight matrix.
     * 
     * @return The value of the fuzzy silhouette metric calculated on
     *   the soft clustering.
     */
    @Override
    public double validate(DoubleMatrix V) throws ValidationException {
        int n = V.rows();
        // Replaced on every call, so getObjectScores returns the scores of the most recent
        // validation only.
        objectScores = new double[n];
        
        double overallResult = 0;
        
        int[] indices = new int[V.columns()];
        for(int obIndex = 0; obIndex < n; obIndex++) {
            // Positions 0 and 1 of the sorted row are read as the two strongest weights, so V
            // needs at least two columns.
            DoubleVector v = VectorUtils.sort(V.viewRow(obIndex), true, indices);
            
            double best = v.getQuick(0);
            double nextBest = v.getQuick(1);
            
            // If both weights are zero, the score stays at the array default of 0. Example: best
            // 0.7 and nextBest 0.2 give 1.4 / 0.9 - 1 ≈ 0.556.
            if(best + nextBest != 0)
                objectScores[obIndex] = 2 * best / (best + nextBest) - 1;
            
            overallResult += objectScores[obIndex];
        }
        
        // With no rows this divides 0 by 0 and returns NaN.
        overallResult /= n;
        
        return overallResult;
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
    
    public double[] getObjectScores() {
        return objectScores;
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
