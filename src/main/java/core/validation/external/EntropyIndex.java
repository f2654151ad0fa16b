package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PartitionComparison;

/**
 * The Entropy index is an external validation index which quantifies the
 * consistency of the clusters based on entropy.
 *
 */
public class EntropyIndex extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "ent";

	/**
	 * Determines if results should be normalized.
	 */
	final static boolean DEFAULT_NORMALIZED = true;
	
	/**
	 * Determines if results should be normalized.
	 */
	protected boolean normalized;

	/**
	 * Creates a new instance of EntropyIndex.
	 *
	 */
	public EntropyIndex(boolean normalized) {
		this.normalized = normalized;
	}
	
	/**
	 * Creates a new instance of EntropyIndex.
	 *
	 */
	public EntropyIndex() {
		this(DEFAULT_NORMALIZED);
	}
	
	/**
	 * Weighted sum of each cluster's class entropy, where the weights come from
	 * getClusterProbability. Lower is better, and 0 means every cluster holds a single class.
	 */
	@Override
	public double compare(PartitionComparison comparison) {
		int classCount = comparison.getClassCount();
		int clusterCount = comparison.getClusterCount();

		double totalEntropy = 0;
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			
			double clusterEntropy = 0;
			
			for (int classIndex = 0; classIndex < classCount; classIndex++) {
				
				double fraction = comparison.getPrecision(clusterIndex, classIndex);
				
				// Zero fractions are skipped, which treats 0·log 0 as 0. Math.log(0) is -Infinity,
				// and 0 times that is NaN.
				if(fraction != 0.0)
					clusterEntropy += fraction * Math.log(fraction);
			}
			
			// A sum of p·ln p is never positive, so negating it gives a nonnegative entropy.
			clusterEntropy *= -1;
			
			// A single class has no entropy to normalize by.
			if(normalized && classCount > 1) {
				// ln(classCount) is the largest entropy possible over classCount classes. For
				// example, 4 classes give ln 4 ≈ 1.386.
				clusterEntropy /= Math.log(classCount);
			}
			
			totalEntropy += comparison.getClusterProbability(clusterIndex) * clusterEntropy;
		}

		return totalEntropy;
	}

	@Override
	public Objective getObjective() {
		return Objective.MINIMIZE;
	}
	
	
	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}
	
	/**
	 * @return true if the index should be normalized
	 */
	public boolean getNormalized() {
		return normalized;
	}
	
	/**
	 * @param normalized the normalized to set
	 */
	public void setNormalized(boolean normalized) {
		this.normalized = normalized;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(normalized=" + normalized + ")";
	}
}
