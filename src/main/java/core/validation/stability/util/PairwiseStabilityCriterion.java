package core.validation.stability.util;

import core.clustering.HardClustering;
import core.validation.ValidationException;
import core.validation.external.ExternalValidationIndex;

import java.util.Vector;

/**
 * Used as a subclass for performing discrepancy/stability analysis
 * based on comparing each of the models generated in the clustering process.
 * 
 * This calculates all of the possible pairs and the average discrepancy
 *  (or stability) of all of the generated models. 
 * 
 */
public class PairwiseStabilityCriterion extends ModelStabilityCriterion{
    
    protected Vector<int[]> membershipArrays;
    protected Vector<Integer> kValues;
    
    public PairwiseStabilityCriterion(ExternalValidationIndex validationIndex, boolean useMedian) {
        super(validationIndex, useMedian);
    }
    
    public PairwiseStabilityCriterion(ExternalValidationIndex validationIndex) {
        super(validationIndex);
    }
    
    /**
     * Stored clusterings and their k values are reset together with the scores.
     */
    public void clear(){
        super.clear();
        membershipArrays = new Vector<int[]>(20);
        kValues = new Vector<Integer>(20);
    }
    
    /**
     * Adds a new clustering to be compared with the existing ones.
     * 
     * @param clustering Clustering that will be compared to the previously added clusterings.
     */
    public void add(HardClustering clustering){
        add(clustering.size(),clustering.getMembership());
    }
       
    
    /**
     * Given a membership array, calculates the stability to all of previously added membership arrays.
     * 
     * @param k The number of clusters
     * @param membership Array where value i = cluster index assigned to item i
     */
    public void add(int k, int[] membership){
        // Each new clustering is compared with every earlier one and never with itself, so n
        // clusterings yield n(n-1)/2 scores. For example, 4 clusterings give 6.
        int existingCount = membershipArrays.size();
        
        //compare to all existing
        for (int existingIndex=0; existingIndex<existingCount; existingIndex++){
            try{
                double sim = validationIndex.compare(k, membership, 
                    kValues.get(existingIndex), membershipArrays.get(existingIndex));
                addValue(sim);
            } catch(ValidationException e){
                // The exception is rethrown unchecked. Scores from pairs compared before the
                // failure stay in the list, and the failing clustering is not stored.
                throw new IllegalArgumentException("Unable to validate pair: "+e.getMessage());
            }
        }
        
        //add to internal collection
        kValues.add(k);
        // The array is stored by reference, so later changes to it affect every comparison made
        // after that.
        membershipArrays.add(membership);
    }
}
