package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PartitionComparison;

/**
 * The F-Measure gives the best match between each cluster (precision) and
 * class (recall).
 *
 */
public class FMeasure extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "f1";

	/**
	 * Determines if results should be macro-averaged.
	 */
	final static boolean DEFAULT_MACRO_AVERAGE = true;
	
	/**
	 * Determines if results should be macro-averaged.
	 */
	protected boolean macroAverage;

	/**
	 * Creates a new instance of <code>F-Measure</code>.
	 *
	 */
	public FMeasure(boolean macroAverage) {
		this.macroAverage = macroAverage;
	}
	
	/**
	 * Creates a new instance of <code>F-Measure</code>.
	 *
	 */
	public FMeasure() {
		this(DEFAULT_MACRO_AVERAGE);
	}
	
	@Override
	public double compare(PartitionComparison comparison) {
		int classCount = comparison.getClassCount();
		int clusterCount = comparison.getClusterCount();

		double total = 0;
		for (int classIndex = 0; classIndex < classCount; classIndex++) {
			
			// When macroAverage is true, each class is weighted by its class probability.
			// Otherwise every class gets the same weight, 1/classCount.
			double weight = macroAverage ? comparison.getClassProbability(classIndex) : 1.0 / classCount;
			
			// Zero-weight classes would add nothing to the total.
			if(weight == 0.0)
				continue;
			
			double fMax = 0;
			
			// Each class keeps the best F score over all clusters, using the harmonic mean of
			// recall and precision. For example, recall 0.5 and precision 1.0 give 2·0.5·1/1.5 ≈
			// 0.667.
			for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				
				double recall = comparison.getRecall(clusterIndex, classIndex);
				double precision = comparison.getPrecision(clusterIndex, classIndex);
				
				double numer = 2.0 * recall * precision;
				double denom = recall + precision;
				
				// When recall and precision are both 0, the cluster is skipped to avoid 0/0 and
				// counts as F = 0.
				if(denom != 0.0) {
					double f =  numer / denom;
					if(f > fMax)
						fMax = f;
				}
			}
			
			total += weight *fMax;
		}

		return total;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}
	
	
	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}
	
	/**
	 * @return true if the F-Measure should be weighted
	 */
	public boolean getMacroAverage() {
		return macroAverage;
	}
	
	/**
	 * @param macroAverage if the F-Measure should be weighted
	 */
	public void setMacroAverage(boolean macroAverage) {
		this.macroAverage = macroAverage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(weighted=" + macroAverage + ")";
	}
}
