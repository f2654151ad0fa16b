package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PairwisePartitionComparison;

/**
 * The Jaccard Index is an external validation index based on pairwise
 * comparison between the partitions.
 * 
 */
public class JaccardIndex extends PairwiseExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "jac";

	@Override
	public double compare(PairwisePartitionComparison comparison) {
		double a = comparison.getA();
		double b = comparison.getB();
		double c = comparison.getC();

		// d is not used. For example, a=3, b=1, c=2 give 0.5. If a, b and c are all 0, the result
		// is NaN.
		return a / (a + b + c);
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

}
