/*
 * Scores how spread out one cluster is by combining the distances between its members, taken from
 * the symmetric matrix D under the chosen linkage. The inner index starts after the outer one, so
 * each unordered pair is visited once and the diagonal is never read.
 */
package core.metrics.cluster;

import java.util.ArrayList;

import matrix.SymMatrix;

public class IntraClusterDistance implements IntraClusterMetric {

	/**
	 * Mutable static default that only the one-argument constructor reads.
	 */
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE;
	protected SymMatrix D;
	protected Linkage linkage;

	public IntraClusterDistance(SymMatrix D, Linkage linkage) {
		this.D = D;
		this.linkage = linkage;
	}

	// Instantiates a new distance measure with the default linkage.
	public IntraClusterDistance(SymMatrix D) {
		this(D, DEFAULT_LINKAGE);
	}

	// Evaluates the distance among the objects of a cluster.
	@Override
	public double evaluate(ArrayList<Integer> cluster) {
		int clusterSize = cluster.size();

		if (clusterSize == 0) {
			return 0.0;
		}

		switch (linkage) {
		// With a single member no pair exists, so SINGLE returns Double.MAX_VALUE and COMPLETE
		// returns -Double.MAX_VALUE unchanged.
		case SINGLE:
			double minDistance = Double.MAX_VALUE;

			for (int index1 = 0; index1 < clusterSize; index1++) {
				int obIndex1 = cluster.get(index1);

				for (int index2 = index1 + 1; index2 < clusterSize; index2++) {
					int obIndex2 = cluster.get(index2);
					double dist = D.getQuick(obIndex1, obIndex2);

					if (dist < minDistance) {
						minDistance = dist;
					}
				}
			}

			return minDistance;

		case COMPLETE:
			double maxDistance = -Double.MAX_VALUE;

			for (int index1 = 0; index1 < clusterSize; index1++) {
				int obIndex1 = cluster.get(index1);

				for (int index2 = index1 + 1; index2 < clusterSize; index2++) {
					int obIndex2 = cluster.get(index2);
					double dist = D.getQuick(obIndex1, obIndex2);

					if (dist > maxDistance) {
						maxDistance = dist;
					}
				}
			}

			return maxDistance;

		default:
			double sum = 0.0;

			for (int index1 = 0; index1 < clusterSize; index1++) {
				int obIndex1 = cluster.get(index1);

				for (int index2 = index1 + 1; index2 < clusterSize; index2++) {
					int obIndex2 = cluster.get(index2);
					sum += D.getQuick(obIndex1, obIndex2);
				}
			}

			// the mean over the clusterSize * (clusterSize - 1) / 2 pairs
			if (linkage == Linkage.AVERAGE && clusterSize > 1) {
				// For example, 4 members form 6 pairs, so a sum of 12 gives 2.0. The clusterSize >
				// 1 test leaves a single member's sum at 0.0 instead of dividing by zero, and
				// linkages other than AVERAGE keep the raw sum.
				sum /= clusterSize * (clusterSize - 1) / 2.0;
			}
			
			return sum;
		}
	}

	// Returns true if the measure is a similarity measure.
	@Override
	public boolean isSimilarity() {
		return false;
	}

	public Linkage getLinkage() {
		return linkage;
	}

	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}

	public SymMatrix getDistanceMatrix() {
		return D;
	}

	public void setDistanceMatrix(SymMatrix D) {
		this.D = D;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(linkage="
				+ this.linkage.toString().toLowerCase() + ")";
	}

}
