package core.validation.stability.util;

import core.validation.ValidationException;
import core.validation.external.ExternalValidationIndex;

/**
 * Criterion for calculating the generalability of 
 * a clustering by examining the discrepancy between 
 * the clustering of a testing set and a prediction for that testing set.
 * 
 * This represents a comparison between the results of the
 * clustering algorithm run on testing samples and the results
 * of applying the clustering model produced by training samples.
 * 
 * 
 */
public class PredictionCriterion extends ModelStabilityCriterion{

    public PredictionCriterion(ExternalValidationIndex validationIndex, boolean useMedian) {
        super(validationIndex, useMedian);
    }
    
    public PredictionCriterion(ExternalValidationIndex validationIndex) {
        super(validationIndex);
    }

    /**
     * Calculates the discrepancy that arises between a "testing" clustering
     * and a prediction of what the cluster assignment of those observations would be
     * from a training clustering.
     * 
     * @param k Value of k used in the clustering
     * @param testingMembership Actual clustering from "testing" samples
     * @param predictedMembership Predicted clustering based off of "training" model (theoretically, the same clustering)
     */
    public void add(int k, int[] testingMembership, int[] predictedMembership){        
        try{
            // Both memberships are compared with the same k, so the prediction must use the
            // training model's k clusters. Each call adds exactly one score.
            addValue(validationIndex.compare(k,testingMembership, k,predictedMembership));
        } catch(ValidationException e){
            // The exception is rethrown unchecked, and no score is added.
            throw new IllegalArgumentException("Unable to validate: "+e.getMessage());
        }
    }
}
