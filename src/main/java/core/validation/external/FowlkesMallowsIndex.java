/*
 * Computes the Fowlkes-Mallows index as the geometric mean of a/(a+b) and a/(a+c), using pair
 * counts from a pairwise partition comparison.
 */
package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PairwisePartitionComparison;

/**
 * The Fowlkes-Mallows Index is a pairwise external validation index.
 *
 */
public class FowlkesMallowsIndex extends PairwiseExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "fm";

	@Override
	public double compare(PairwisePartitionComparison comparison) {
		double a = comparison.getA();
		double b = comparison.getB();
		double c = comparison.getC();

		double result = 0D;

		// If either denominator is zero, the result stays 0; for a = 2, b = 2, c = 0 it is
		// sqrt(0.5 · 1) ≈ 0.707.
		if (a + b != 0 && a + c != 0) {
			double w1 = a / (a + b);
			double w2 = a / (a + c);
			result = Math.sqrt(w1 * w2);
		}

		return result;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}
}
