package core.validation.external;

import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.external.util.Contingency;
import core.validation.external.util.HungarianAssignment;
import core.validation.external.util.PartitionComparison;

import matrix.dense.DenseMatrix;

/**
 * The Partition Distance, adapted to allow for non-exclusive clustering. The
 * distance is formally defined as the error rate normalized by the penalty
 * incurred for the complete incorrect clustering.
 *
 */
public class PartitionDistance extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "pdist";

	/**
	 * Defines which statistic will be applied to the contingency table.
	 */
	static Contingency.ContingencyStatistic DEFAULT_STATISTIC = Contingency.ContingencyStatistic.Error;

	/**
	 * Defines the algorithm used to assign each submitted cluster to an external class.
	 */
	protected HungarianAssignment correspondenceFunction;

	/**
	 * Used to compute the contingency table based on the selected
	 * ContingencyStatistic
	 */
	protected Contingency contingency;

	/**
	 * Creates a new instance of <code>PartitionDistance</code>.
	 *
	 */
	public PartitionDistance(Contingency.ContingencyStatistic statistic) {
		// The statistic decides what the contingency matrix cells hold. The Hungarian matcher then
		// pairs clusters with classes over that matrix.
		this.correspondenceFunction = new HungarianAssignment();
		this.contingency = new Contingency(statistic);
	}

	/**
	 * Creates a new instance of <code>PartitionDistance</code>.
	 *
	 */
	public PartitionDistance() {
		this(DEFAULT_STATISTIC);
	}

	@Override
	public double compare(PartitionComparison comparison) throws ValidationException {

		// Membership arrays and counts are handed to Contingency, which builds its own matrix
		// rather than using the confusion table.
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
		 * Measure the error rate from the Confusion Table
		 */
		// overall number of assigned items
		int assignedCount = comparison.getCommonCount();

		// make a direct association of the minority class to its majority one
		double optimalAssignment = 0.0;

		// permutation[clusterIndex] is the matched row of C for that cluster. A negative value
		// means the cluster is unmatched, and its cells are then not read.
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			// skip clusters that do not correspond to any class
			if (permutation[clusterIndex] < 0)
				continue;

			// Each matched cluster adds assignedCount minus its cell. With m matched clusters, the
			// unscaled distance below works out to ΣC − (m − 1)·assignedCount. For example, one
			// match with cell 3 and 10 items gives 3.
			double commonCount = assignedCount - C.getQuick(permutation[clusterIndex], clusterIndex);
			optimalAssignment += commonCount;
		}

		// the rest of values (minority classes) are counted as errors
		double distance = assignedCount - optimalAssignment;

		// minimum distance is 1, so normalizing constant is n-1
		distance /= (assignedCount - 1);

		// Scaled by assignedCount − 1, so the example above gives 3/9 ≈ 0.333. An assignedCount of
		// 1 makes the divisor 0.
		return distance;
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
	 * @return Returns the contingency table used on computing the distance
	 */
	public Contingency getContingency() {
		return contingency;
	}

	/**
	 * @param contingency the contingency table used on computing the distance
	 */
	public void setContingency(Contingency contingency) {
		this.contingency = contingency;
	}

	@Override
	public String toString() {
		// Prints the statistic name in lower case.
		return getClass().getSimpleName() + " (stat=" +
				contingency.getStatistic().toString().toLowerCase() + ")";
	}
}
