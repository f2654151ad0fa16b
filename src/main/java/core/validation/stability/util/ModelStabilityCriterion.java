package core.validation.stability.util;

import core.validation.Objective;
import core.validation.external.ExternalValidationIndex;

import java.util.Vector;

import matrix.dense.DenseVector;
import matrix.util.VectorUtils;

/**
 * Collects comparison scores between clusterings and reduces them to one value, either the mean or
 * the median; subclasses add scores only through addValue.
 */
public abstract class ModelStabilityCriterion {
    static final boolean DEFAULT_USE_MEDIAN = false;
    
    protected boolean useMedian;     //uses the median if true, else uses the mean
    protected ExternalValidationIndex validationIndex;
    protected Vector<Double> scores;  //list of all of the scores
    
    protected double expectedValue = 0;  //merely used for normalizing scores
    
    public ModelStabilityCriterion(ExternalValidationIndex validationIndex, boolean useMedian){
        this.useMedian = useMedian;
        this.validationIndex = validationIndex;
        
        clear();
    }
    
    public ModelStabilityCriterion(ExternalValidationIndex validationIndex){
        this(validationIndex,DEFAULT_USE_MEDIAN);
    }
    
    
    
    /**
     * The constructor calls this, so an override runs before the subclass's field initializers and
     * must not depend on them.
     */
    public void clear(){
        scores = new Vector<Double>(100);
    }
    
    public DenseVector getScores(){
        return VectorUtils.createVector(scores);
    }
    
    
    
    /**
     * An empty score list yields 0 instead of a mean or median of nothing.
     */
    public double evaluate(){
        if (scores.size() == 0){
            return 0;
        }
        //convert to a vector
        DenseVector v = getScores();
        
        //check if mean or median
        return (useMedian) ? VectorUtils.median(v) : VectorUtils.mean(v);
    }
    
    
    /**
     * Normalizes only when expectedValue is at least 1e-8 in magnitude, which avoids division by
     * zero. For MINIMIZE, 0.3 with expected 0.6 gives 0.5; otherwise 0.8 with expected 0.6 and
     * maximum 1 gives 0.5. Set expectedValue before adding scores, because earlier scores are not
     * rescaled.
     */
    protected void addValue(double value){
        //normalize a little if the normalization value is set (and is nonzero)
        if (Math.abs(expectedValue) > 1e-8){
            //check form of normalizaiton
            if (getObjective() == Objective.MINIMIZE){
                //just scale the score    
                value = value/expectedValue;
            } else {
                //y = (x-xmin)/(xmax-xmin)
                value = (value-expectedValue)/(getMaximumValue()-expectedValue);
            }
        }
        
        
        scores.add(value);
    }
    
    
    public Objective getObjective(){
        return validationIndex.getObjective();
    }
    
    
    public double getMaximumValue(){
        return 1;
    }
    
    
    
    public boolean getUseMedian(){
        return useMedian;
    }
    
    /**
     * Sets useMedian, which evaluate reads on every call.
     */
    public void isUseMedian(boolean useMedian){
        this.useMedian = useMedian;
    }
    
    
    public ExternalValidationIndex getValidationIndex(){
        return validationIndex;
    }
    
    public double getExpectedValue(){
        return expectedValue;
    }
    
    public void setExpectedValue(double expectedValue){
        this.expectedValue = expectedValue;
    }
    
    
    public String toString(){
        return getClass().getSimpleName()+"("+validationIndex.toString()+")";
    }
}
