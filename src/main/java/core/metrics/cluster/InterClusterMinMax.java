/*
 * Scores the affinity of two clusters as their summed cross-cluster similarity divided by the
 * product of each cluster's summed within-cluster similarity, all read from matrix S.
 */
package core.metrics.cluster;

import java.util.ArrayList;

import matrix.SymMatrix;

/*
 * Calculates the affinity between two clusters using the MinMax.
 */
public class InterClusterMinMax implements InterClusterMetric {
	
	protected SymMatrix S;
	
	public InterClusterMinMax(SymMatrix S) {
		this.S = S;
	}
	
	@Override
	public double evaluate(ArrayList<Integer> cluster1, ArrayList<Integer> cluster2) {
		int clusterSize1 = cluster1.size();
		int clusterSize2 = cluster2.size();
		
		if (clusterSize1 == 0 || clusterSize2 == 0) {
			return 0.0;
		}
		
		double numer = 0.0;
		
		for (int obIndex1: cluster1) {
			for (int obIndex2: cluster2) {
				numer += S.getQuick(obIndex1, obIndex2);
			}
		}
		
		double denom1 = 0.0, denom2 = 0.0;
		
		// The within sums take every ordered pair, self-pairs included, so S's diagonal counts.
		// For example, a cross sum of 2 with within sums of 4 and 5 gives 2 / 20 = 0.1.
		for (int obIndex1: cluster1) {
			for (int obIndex2: cluster1) {
				denom1 += S.getQuick(obIndex1, obIndex2);
			}
		}
		
		for (int obIndex1: cluster2) {
			for (int obIndex2: cluster2) {
				denom2 += S.getQuick(obIndex1, obIndex2);
			}
		}
		
		return numer / (denom1 * denom2);
	}
	
	@Override
	public boolean isSimilarity() {
		return true;
	}
	
	public SymMatrix getAffinityMatrix() {
		return S;
	}

	public void setAffinityMatrix(SymMatrix S) {
		this.S = S;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
