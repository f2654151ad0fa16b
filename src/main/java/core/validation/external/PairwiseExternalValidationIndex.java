/*
 * Sends every comparison of a pairwise index through pair counts. The clustering and
 * membership-array entry points build a PairwisePartitionComparison and pass it to the abstract
 * pairwise compare that subclasses implement. The inherited PartitionComparison overload accepts
 * only that subtype.
 */
package core.validation.external;

import core.clustering.HardClustering;
import core.validation.ValidationException;
import core.validation.external.util.PairwisePartitionComparison;
import core.validation.external.util.PartitionComparison;

/**
 * 
 * Abstract representation of external index that compares a hard
 * clustering against an external truth, through pairwise comparisons.
 * 
 */
public abstract class PairwiseExternalValidationIndex extends ExternalValidationIndex {

    /**
     * Because this overrides the base method, the inherited validate path builds pair counts
     * instead of a plain PartitionComparison.
     */
    @Override
	public double compare(HardClustering clustering1, HardClustering clustering2) throws ValidationException {
        
        // Datasets are compared by reference, so two distinct but equal dataset objects are
        // rejected.
        if(clustering1.getDataset() != clustering2.getDataset())
            throw new ValidationException("Cannot compare two clusterings generated on different datasets.");

        return compare(new PairwisePartitionComparison(clustering1, clustering2));
    }

    @Override
	public double compare(int k1, int[] membership1, int k2, int[] membership2) throws ValidationException {
        return compare(new PairwisePartitionComparison(k1, membership1, k2, membership2));
    }
    
    @Override
    public double compare(PartitionComparison comparison) throws ValidationException {
        // A caller that passes a plain PartitionComparison gets an IllegalArgumentException here,
        // not a ValidationException.
        if(!(comparison instanceof PairwisePartitionComparison))
            throw new IllegalArgumentException("This external validation index requires pairwise comparison information.");
    
        // The cast selects the abstract pairwise overload, so this method does not call itself
        // again.
        return compare((PairwisePartitionComparison)comparison);
    }
    
    public abstract double compare(PairwisePartitionComparison comparison)  throws ValidationException;
}
