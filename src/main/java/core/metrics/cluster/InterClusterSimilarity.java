/*
 * Scores two clusters by the pairwise similarities between their members, read from the symmetric
 * matrix S. The linkages mirror the distance version, so SINGLE takes the largest similarity and
 * COMPLETE the smallest.
 */
package core.metrics.cluster;

import java.util.ArrayList;

import matrix.SymMatrix;

public class InterClusterSimilarity implements InterClusterMetric {

	/**
	 * Mutable static default that only the one-argument constructor reads.
	 */
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE;
	protected SymMatrix S;
	protected Linkage linkage;

	public InterClusterSimilarity(SymMatrix S, Linkage linkage) {
		this.S = S;
		this.linkage = linkage;
	}

	// Instantiates a new similarity measure with the default linkage.
	public InterClusterSimilarity(SymMatrix S) {
		this(S, DEFAULT_LINKAGE);
	}

	// Evaluates the similarity between two clusters.
	@Override
	public double evaluate(ArrayList<Integer> cluster1,
			ArrayList<Integer> cluster2) {
		int clusterSize1 = cluster1.size();
		int clusterSize2 = cluster2.size();

		// An empty cluster gives 0.0 at once, so the max and min loops below always see at least
		// one pair.
		if (clusterSize1 == 0 || clusterSize2 == 0) {
			return 0.0;
		}

		switch (linkage) {
		case SINGLE:
			double maxSim = -Double.MAX_VALUE;

			for (int obIndex1 : cluster1) {
				for (int obIndex2 : cluster2) {
					double sim = S.getQuick(obIndex1, obIndex2);

					if (sim > maxSim) {
						maxSim = sim;
					}
				}
			}

			return maxSim;

		case COMPLETE:
			double minSim = Double.MAX_VALUE;

			for (int obIndex1 : cluster1) {
				for (int obIndex2 : cluster2) {
					double sim = S.getQuick(obIndex1, obIndex2);

					if (sim < minSim) {
						minSim = sim;
					}
				}
			}

			return minSim;

		// Other linkages sum every cross pair, and AVERAGE alone divides by clusterSize1 *
		// clusterSize2. For example, similarities summing to 3 across a 1-by-3 pair of clusters
		// average to 1.0.
		default:
			double sum = 0.0;

			for (int obIndex1 : cluster1) {
				for (int obIndex2 : cluster2) {
					sum += S.getQuick(obIndex1, obIndex2);
				}
			}

			if (linkage == Linkage.AVERAGE) {
				sum /= clusterSize1 * clusterSize2;
			}

			return sum;
		}
	}

	// Returns true if the measure is a similarity measure.
	@Override
	public boolean isSimilarity() {
		return true;
	}

	public Linkage getLinkage() {
		return linkage;
	}

	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}

	public SymMatrix getSimilarityMatrix() {
		return S;
	}

	public void setSimilarityMatrix(SymMatrix S) {
		this.S = S;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(linkage="
				+ this.linkage.toString().toLowerCase() + ")";
	}

}
