package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PairwisePartitionComparison;

/**
 * The Rand Index is an external validation index based on pairwise
 * comparison between the partitions.
 * 
 */
public class RandIndex extends PairwiseExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "rand";

	@Override
	public double compare(PairwisePartitionComparison comparison) {
		double a = comparison.getA();
		double b = comparison.getB();
		double c = comparison.getC();
		double d = comparison.getD();

		// Agreeing pairs over all pairs. For example, a=2, b=1, c=1, d=6 give 0.8. All counts 0
		// give NaN.
		return (a + d) / (a + b + c + d);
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
