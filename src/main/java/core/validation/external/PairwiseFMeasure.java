package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PairwisePartitionComparison;

/**
 * The pairwise F-Measure, when adapted to cluster comparison, gives the best
 * match between each pair of cluster (precision) and pair of classes (recall).
 * 
 * <p>
 * This version of the F-Measure can be selected to adapt to weighted clusters
 * through macro-averaging.
 * </p>
 * 
 */
public class PairwiseFMeasure extends PairwiseExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "pf1";

	/**
	 * Determines if results should be macro-averaged.
	 */
	final static boolean DEFAULT_MACRO_AVERAGE = false;
	
	/**
	 * Determines if results should be macro-averaged.
	 */
	protected boolean macroAverage;

	/**
	 * Creates a new instance of <code>PairwiseFMeasure</code>.
	 *
	 */
	public PairwiseFMeasure(boolean macroAverage) {
		this.macroAverage = macroAverage;
	}
	
	/**
	 * Creates a new instance of <code>PairwiseFMeasure</code>.
	 *
	 */
	public PairwiseFMeasure() {
		this(DEFAULT_MACRO_AVERAGE);
	}
	
	@Override
	public double compare(PairwisePartitionComparison comparison) {
		// By default macroAverage is false, which selects compareStandard.
		return macroAverage ? compareMacro(comparison) : compareStandard(comparison);
	}
	
	
	public double compareStandard(PairwisePartitionComparison comparison) {
		double a = comparison.getA();
		double b = comparison.getB();
		double c = comparison.getC();

		// a of 0 returns 0, which also avoids 0/0 in both ratios.
		if (a == 0)
			return 0;

		// For example, a=2, b=2, c=0 give precision 1, recall 0.5 and F ≈ 0.667.
		double precision = a / (a + c);
		double recall = a / (a + b);

		return 2 * recall * precision / (recall + precision);
	}
	
	
	public double compareMacro(PairwisePartitionComparison comparison) {
		
		int classCount = comparison.getClassCount();
		int clusterCount = comparison.getClusterCount();

		// Cells are divided below by the pair count k(k−1)/2 of a group of k items; for example, 4
		// items give 6 pairs.
		int[][] pairwiseTable = comparison.buildPairwiseTable();
		
		int[] classSizes = comparison.getClassSizes();
		int[] clusterSizes = comparison.getClusterSizes();
		
		double total = 0;
		
		for(int classIndex = 0; classIndex < classCount; classIndex++) {
			
			double fMax = 0;
			
			// An empty class adds nothing, but the weight stays 1/classCount, so every class,
			// empty or not, counts in the denominator.
			if(classSizes[classIndex] == 0)
				continue;
			
			double weight = 1.0/classCount;
						
			for(int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				if(clusterSizes[clusterIndex] == 0)
					continue;
				
				// A group of one item has 0 pairs. With 0 in the cell, the division gives NaN,
				// which fails the f > fMax test and is ignored.
				double recall = pairwiseTable[clusterIndex][classIndex] / 
						(0.5 * classSizes[classIndex] * (classSizes[classIndex]-1));
				
				double precision = pairwiseTable[clusterIndex][classIndex] / 
						(0.5 * clusterSizes[clusterIndex] * (clusterSizes[clusterIndex]-1));
				
				double numer = 2 * recall * precision;
				double denom = (recall + precision);
				
				if(denom != 0.0) {
					double f = numer/denom;
					if(f > fMax)
						fMax = f;
				}
			}
			
			total += weight * fMax;
		}
		
		return total;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	/**
	 * @return the macroAverage
	 */
	public boolean getMacroAverage() {
		return macroAverage;
	}

	/**
	 * @param macroAverage the macroAverage to set
	 */
	public void setMacroAverage(boolean macroAverage) {
		this.macroAverage = macroAverage;
	}
	
	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(macroAverage=" + 
			macroAverage + ")";
	}
}
