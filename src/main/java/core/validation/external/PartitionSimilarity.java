package core.validation.external;

import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.external.util.Contingency;
import core.validation.external.util.PartitionComparison;

import matrix.dense.DenseMatrix;

/**
 * The Partition Similarity measures the similarity between the partitions
 * based on a single cluster to class assignment. Since this measure is based
 * on injective mapping, it can only be applied to metrics that account only
 * for missed items (i.e. not extra).
 *
 */
public class PartitionSimilarity extends PartitionDistance {

	private static final String DEFAULT_ABBREVIATION = "psim";

	/**
	 * Creates a new instance of <code>PartitionSimilarity</code>.
	 *
	 */
	public PartitionSimilarity(Contingency.ContingencyStatistic statistic) {
            // Builds the same matcher and contingency as PartitionDistance. The no-arg constructor
            // falls back to DEFAULT_STATISTIC.
            super(statistic);
	}

	/**
	 * Creates a new instance of <code>PartitionSimilarity</code>.
	 *
	 */
	public PartitionSimilarity() {
	}

	/**
	 * Same matching as PartitionDistance. Only the final step differs: the matched sum is used
	 * directly, so the result is the complement of PartitionDistance, 1 for identical partitions.
	 */
	@Override
	public double compare(PartitionComparison comparison) throws ValidationException {

		int[] clusterMembership = comparison.getClusterMembership();
		int[] classMembership = comparison.getClassMembership();
		int clusterCount = comparison.getClusterCount();
		int classCount = comparison.getClassCount();

		/*
		 * Find perfect association of clusters to classes
		 */

		// create correspondence matrix
		DenseMatrix C = contingency.buildMatrix(clusterCount, clusterMembership, classCount, classMembership);

		// use matching algorithm
		int[] permutation = correspondenceFunction.match(C);

		/*
		 * Measure the agreement from the Confusion Table
		 */
		// overall number of assigned items
		int assignedCount = comparison.getCommonCount();

		// make a direct association of the minority class to its majority one
		double ap = 0.0;

		// Unmatched clusters, with a negative permutation entry, contribute nothing.
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			// skip clusters that do not correspond to any class
			if (permutation[clusterIndex] < 0)
				continue;

			double commonCount = assignedCount - C.getQuick(permutation[clusterIndex], clusterIndex);
			// ap is Σ(assignedCount − C) over matched clusters. The result is (ap −
			// 1)/(assignedCount − 1); for example, one match with cell 3 and 10 items gives (7 −
			// 1)/9 ≈ 0.667.
			ap += commonCount;
		}

		// normalize as PartitionDistance does, so that the two add up to 1
		return (ap - 1.0) / (assignedCount - 1);
	}

	@Override
	public Objective getObjective() {
		// The objective is flipped from the MINIMIZE inherited from PartitionDistance.
		return Objective.MAXIMIZE;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}
}
