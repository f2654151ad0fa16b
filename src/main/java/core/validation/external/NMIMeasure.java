package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PartitionComparison;

/**
 * The Normalized Mutual Information (NMI) External Validation Index.
 * 
 */
public class NMIMeasure extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "nmi";

	/**
	 * Defines the possible ways of normalizing the mutual information
	 * coefficient with the entropy of respective clusterings in order to
	 * compute NMI.
	 */
	public enum NormalizationStrategy {
		/**
		 * Arithmetic Mean
		 */
		Arithmethic,

		/**
		 * Geometric Mean
		 */
		Geometric,

		/**
		 * Uses a raw formulation with no normalization
		 */
		None
	};

	/**
	 * Defines which version of the NMI measure is used by default.
	 */
	public final static NormalizationStrategy DEFAULT_FORMULATION = NormalizationStrategy.Geometric;

	/**
	 * Defines which normalization strategy should be used on computing the NMI
	 */
	protected NormalizationStrategy normalization;

	/**
	 * Creates a Normalized Mutual Information index with the specified
	 * parameters
	 * 
	 * @param normalization
	 *            the normalization strategy
	 */
	public NMIMeasure(NormalizationStrategy normalization) {
		this.normalization = normalization;
	}

	/**
	 * Creates a Normalized Mutual Information index used the default
	 * parameters.
	 */
	public NMIMeasure() {
		this(DEFAULT_FORMULATION);
	}

	/**
	 * Accumulates Σ n_hl·ln(n·n_hl/(n_h·n_l)), which is n times the mutual information in nats.
	 * The entropy sums below carry the same factor n, so it cancels when normalizing.
	 */
	@Override
	public double compare(PartitionComparison comparison) {

		int n = comparison.getCommonCount();

		int classCount = comparison.getClassCount();
		int clusterCount = comparison.getClusterCount();

		int[] clusterSizes = comparison.getClusterSizes();
		int[] classSizes = comparison.getClassSizes();

		int[][] confusion = comparison.getConfusionTable();

		// mutual information
		double mi = 0.0;

		// sum over all clusters (h) and classes (l)
		for (int h = 0; h < clusterCount; h++) {

			if (clusterSizes[h] == 0)
				continue;

			for (int l = 0; l < classCount; l++) {

				// n hl
				double nHL = confusion[h][l];

				// better safe than sorry
				double denomLog = (double) clusterSizes[h] * classSizes[l];
				// Empty cells, clusters or classes add 0 to the sum. Skipping them also avoids ln
				// 0 and division by 0.
				if (denomLog == 0 || nHL == 0)
					continue;

				// mi += nhl * log ( (n*nhl) / (n_h * n_l))

				double logValue = (n * nHL) / denomLog;
				logValue = Math.log(logValue);

				// verify that log value is of valid nature before
				// applying to mi
				if (Double.isInfinite(logValue) || Double.isNaN(logValue))
					continue;

				// accumulate to final MI score
				mi += nHL * logValue;
			}
		}

		// if no normalization, return unadjusted values
		if (normalization == NormalizationStrategy.None)
			return mi;

		// compute entropy of partitions
		double denom1 = 0.0;
		double denom2 = 0.0;

		// denom1 becomes Σ n_h·ln(n_h/n), which is −n times the cluster entropy and so is never
		// positive.
		for (int h = 0; h < clusterCount; h++) {
			// n_h * log (n_h/n)

			double logValue = (double) clusterSizes[h] / n;

			// no entropy if cluster size is zero
			if (logValue == 0.0)
				continue;

			logValue = Math.log(logValue);

			// verify that log value is of valid nature before
			// applying to entropy
			if (Double.isInfinite(logValue) || Double.isNaN(logValue))
				continue;

			denom1 += clusterSizes[h] * logValue;
		}

		// denom2 is the class counterpart: −n times the class entropy.
		for (int l = 0; l < classCount; l++) {
			// n_l * log (n_l/n)
			double logValue = (double) classSizes[l] / n;

			// no entropy if class size is zero
			if (logValue == 0.0)
				continue;

			logValue = Math.log(logValue);

			// verify that log value is of valid nature before
			// applying to entropy
			if (Double.isInfinite(logValue) || Double.isNaN(logValue))
				continue;

			denom2 += classSizes[l] * logValue;
		}

		double denom = 0.0;

		// Both sums are ≤ 0, so their product is ≥ 0 and the result is MI/sqrt(H1·H2). For
		// example, two identical 2+2 splits of 4 items give 4 ln 2 / sqrt(4 ln 2 · 4 ln 2) = 1.
		if (normalization == NormalizationStrategy.Geometric) {
			denom = Math.sqrt(denom1 * denom2);
		} else if (normalization == NormalizationStrategy.Arithmethic) {
			// The sums are negative, so mi is multiplied by −2 to get MI/((H1+H2)/2) with a
			// positive sign.
			mi *= -2;
			denom = denom1 + denom2;
		}

		// no entropy in the partitions
		if (denom == 0) {
			return 0D;
		}

		// normalized mutual information
		return mi / denom;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	/**
	 * @return the normalization
	 */
	public NormalizationStrategy getNormalization() {
		return normalization;
	}

	/**
	 * @param normalization
	 *            the normalization to set
	 */
	public void setNormalization(NormalizationStrategy normalization) {
		this.normalization = normalization;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

	@Override
	public String toString() {
		// For example, the default prints "NMIMeasure(geometric)".
		return getClass().getSimpleName() + "(" + normalization.toString().toLowerCase() + ")";
	}
}
