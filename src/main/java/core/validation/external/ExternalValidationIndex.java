package core.validation.external;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.spectral.util.Embedding;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.validation.ValidationException;
import core.validation.ValidationIndex;
import core.validation.external.util.PartitionComparison;

/**
 * 
 * Abstract representation of an index that compares a hard clustering against
 * an external truth.
 * 
 * <p>
 * All external indexes require a HardClustering object and a set of natural
 * classes. Two clusterings can also be compared directly, as long as they
 * were generated on the same dataset.
 * </p>
 * 
 */
public abstract class ExternalValidationIndex implements ValidationIndex {
   
    /* (non-Javadoc)
     * @see core.validation.ValidationIndex#validate(core.clustering.Clustering)
     */
    @Override
    public double validate(Clustering clustering)
            throws ValidationException {
        
        // An Embedding is unwrapped so that natural classes are looked up on its original dataset.
        Dataset dataset = clustering.getDataset();
        
        if(dataset instanceof Embedding)
            dataset =((Embedding)dataset).getOriginalDataset();
        
        if(!dataset.hasNaturalClasses())
            throw new ValidationException("No natural classes provided for this dataset.");

        // The natural classes are passed as the second partition, so they take the class role in
        // the comparison.
        return compare(ClusterUtils.toHardClustering(clustering), dataset.getNaturalClasses());
    }
	
    public double compare(HardClustering clustering1, HardClustering clustering2)
            throws ValidationException {
        
        // Compares dataset references with !=, so both clusterings must hold the same Dataset
        // instance, not just an equal one.
        if(clustering1.getDataset() != clustering2.getDataset())
            throw new ValidationException("Cannot compare two clusterings generated on different datasets.");

        // Dispatches to the subclass's PartitionComparison overload. Pairwise indexes override
        // this method to build pairwise comparison data instead.
        return compare(new PartitionComparison(clustering1, clustering2));
    }

    /**
     * Compares two partitions.
     *
     * @param k1 number of clusters in <code>membership1</code>
     * @param membership1 cluster membership of the first partition
     * @param k2 number of clusters in <code>membership2</code>
     * @param membership2 cluster membership of the second partition
     * @return the resulting index between the partitions
     * @throws core.validation.ValidationException
     */
    public double compare(int k1, int[] membership1, int k2, int[] membership2)
            throws ValidationException {
        // No dataset check is made on this path.
        return compare(new PartitionComparison(k1, membership1, k2, membership2));
    }

    /**
     * Compares two partitions.
     *
     * @param comparison the comparison information between the partitions
     * @return the resulting index between the partitions
     */
    public abstract double compare(PartitionComparison comparison)
            throws ValidationException;
    
    @Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
