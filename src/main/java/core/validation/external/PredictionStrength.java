package core.validation.external;

import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.external.util.PartitionComparison;

/**
 * The Cluster Prediction Strength index is a pairwise external validation
 * index.
 * 
 * <p>
 * This algorithm does not perform cross-validation, but aggregates all
 * results into the same score. It measures the score of the minority
 * cluster.
 * </p>
 *
 */
public class PredictionStrength extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "str";

	@Override
	public double compare(PartitionComparison comparison) throws ValidationException {

		int[] clusterMembership = comparison.getClusterMembership();
		int[] classMembership = comparison.getClassMembership();
		// n comes from the cluster membership, and classMembership is read at the same indices.
		// Cluster ids are used as array indices, so each must be -1 or in [0, clusterCount).
		int n = clusterMembership.length;
		int clusterCount = comparison.getClusterCount();
		int[] clusterSizes = comparison.getClusterSizes();

		double[] coassignedPairs = new double[clusterCount];

		// pairwise verification of objects
		for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {

			// skip objects not assigned to any cluster or without a class
			if (clusterMembership[obIndex1] == -1 || classMembership[obIndex1] == -1)
				continue;

			// Starting at obIndex1 + 1 counts each unordered pair once, matching the k(k−1)/2
			// divisor below.
			for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {

				if (clusterMembership[obIndex2] == -1 || classMembership[obIndex2] == -1)
					continue;

				// if on the same cluster

				if (clusterMembership[obIndex1] == clusterMembership[obIndex2]) {
					// if on the same class
					if (classMembership[obIndex1] == classMembership[obIndex2]) {
						coassignedPairs[clusterMembership[obIndex1]]++;
					}
				}
			}
		}

		// normalize each cluster count
		double minScore = Double.MAX_VALUE;
		// Each cluster's score is the share of its pairs that also share a class. For example, a
		// cluster of 4 with 3 from one class has 3 of 6 pairs, giving 0.5.
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			if (clusterSizes[clusterIndex] == 0)
				continue;

			// normalize based on the number of possible combinations
			coassignedPairs[clusterIndex] /= (0.5 * clusterSizes[clusterIndex] * (clusterSizes[clusterIndex] - 1));

			// A single-item cluster divides 0 by 0. The NaN fails this test, so it never becomes
			// the minimum.
			if (coassignedPairs[clusterIndex] < minScore) {
				minScore = coassignedPairs[clusterIndex];
			}
		}

		// Returns Double.MAX_VALUE when no cluster produced a score.
		return minScore;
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
