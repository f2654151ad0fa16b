/*
 * Computes the corrected Rand index from the pair counts a, b, c and d of a pairwise partition
 * comparison, as 2(ad − bc) / ((a+b)(b+d) + (a+c)(c+d)).
 */
package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PairwisePartitionComparison;

/**
 * The Corrected Rand Index is a pairwise external validation index.
 *
 */
public class CorrectedRandIndex extends PairwiseExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "cri";

	@Override
	public double compare(PairwisePartitionComparison comparison) {
		double a = comparison.getA();
		double b = comparison.getB();
		double c = comparison.getC();
		double d = comparison.getD();

		double numer = 2D * (a * d - b * c);
		double denom = (a + b) * (b + d) + (a + c) * (c + d);

		// Returns 0 instead of 0 / 0; for example, a = 3 with b = c = d = 0 makes both products
		// zero.
		if (denom == 0)
			return 0;

		return numer / denom;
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
