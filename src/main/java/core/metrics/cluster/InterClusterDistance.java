/*
 * Scores two clusters by the pairwise distances between their members. The distances are read from
 * a precomputed symmetric matrix D and combined according to the chosen linkage.
 */
package core.metrics.cluster;

import java.util.ArrayList;

import matrix.SymMatrix;

public class InterClusterDistance implements InterClusterMetric {

	/**
	 * Public and non-final, so changing it affects only instances built afterwards with the
	 * one-argument constructor.
	 */
	public static Linkage DEFAULT_LINKAGE = Linkage.AVERAGE;
	protected SymMatrix D;
	protected Linkage linkage;

	// Instantiates a new distance measure with a linkage.
	public InterClusterDistance(SymMatrix D, Linkage linkage) {
		this.D = D;
		this.linkage = linkage;
	}

	// Instantiates a new distance measure with the default linkage.
	public InterClusterDistance(SymMatrix D) {
		this(D, DEFAULT_LINKAGE);
	}

	// Evaluates the distance between two clusters.
	@Override
	public double evaluate(ArrayList<Integer> cluster1, ArrayList<Integer> cluster2) {
		int clusterSize1 = cluster1.size();
		int clusterSize2 = cluster2.size();

		// An empty cluster yields 0.0 before any linkage runs, so the min and max searches never
		// return their starting values.
		if (clusterSize1 == 0 || clusterSize2 == 0) {
			return 0.0;
		}
		
		switch (linkage) {
		case SINGLE:
			double minDist = Double.MAX_VALUE;
			
			for (int obIndex1: cluster1) {
				for (int obIndex2: cluster2) {
					double dist = D.getQuick(obIndex1, obIndex2);
					
					if (dist < minDist) {
						minDist = dist;
					}
				}
			}
			
			return minDist;

		case COMPLETE:
			double maxDist = -Double.MAX_VALUE;
			
			for (int obIndex1: cluster1) {
				for (int obIndex2: cluster2) {
					double dist = D.getQuick(obIndex1, obIndex2);
					
					if (dist > maxDist) {
						maxDist = dist;
					}
				}
			}
			
			return maxDist;

		// Any linkage other than SINGLE and COMPLETE sums all cross pairs. Only AVERAGE then
		// divides by the pair count; for example, sizes 2 and 3 with a sum of 12 give 12 / 6 =
		// 2.0, while other linkages return the raw sum.
		default:
			double sum = 0.0;
			
			for (int obIndex1: cluster1) {
				for (int obIndex2: cluster2) {
					sum += D.getQuick(obIndex1, obIndex2);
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
