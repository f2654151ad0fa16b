/*
 * Collects the hard memberships of several clusterings, each with its cluster count, and builds a
 * symmetric matrix of pairwise agreement between them using an external validation index.
 * Clusterings enter through add, and buildMatrix compares every pair in insertion order, so row i
 * of the matrix and index i of the getters both refer to the i-th added clustering. An optional
 * expected value rescales each score after any distance-to-similarity conversion.
 */
package core.clustering.ensemble.util;

import core.clustering.Clustering;
import core.clustering.util.ClusterUtils;
import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.external.ExternalValidationIndex;

import java.util.ArrayList;

import matrix.SymMatrix;

public class ClusteringMatrix {

	protected ExternalValidationIndex criterion;
	/**
	 * Zero turns the rescaling off; any other value v maps a score s to (s - v) / (1 - v), so v =
	 * 0.2 turns s = 0.6 into 0.5.
	 */
	protected double expectedValue = 0;
	/**
	 * Parallel to kValues: entry i of each list describes the same clustering.
	 */
	protected ArrayList<int[]> memberships;
	protected ArrayList<Integer> kValues;
	
	public ClusteringMatrix(ExternalValidationIndex criterion) {
		this.criterion = criterion;
		memberships = new ArrayList<int[]>(100);
		kValues = new ArrayList<Integer>(100);
	}
	
	public void add(Clustering clustering) {
		// Converting to a hard clustering gives one label per object, which is the form the
		// validation index compares.
		add(clustering.size(), ClusterUtils.toHardClustering(clustering).getMembership());
	}
	
	public void add(int k, int[] membership) {
		kValues.add(k);
		memberships.add(membership);
	}
	
	public SymMatrix buildMatrix() throws ValidationException {
		int members = memberships.size();
		int[] membership1;
		int k1;
		double sim;
		SymMatrix similarities = new SymMatrix(members);
		for (int clusteringIndex1 = 0; clusteringIndex1 < members; clusteringIndex1++) {
			membership1 = memberships.get(clusteringIndex1);
			k1 = kValues.get(clusteringIndex1);
			for (int clusteringIndex2 = clusteringIndex1 + 1; clusteringIndex2 < members; clusteringIndex2++) {
				sim = criterion.compare(k1, membership1, kValues.get(clusteringIndex2), memberships.get(clusteringIndex2));
				// A distance-like score d becomes 1 / (1 + d), so d = 0 gives 1 and d = 3 gives
				// 0.25.
				if (criterion.getObjective() != Objective.MAXIMIZE) {
					// turn a distance-like score into a similarity
					sim = 1 / (1 + sim);
				}
				if (expectedValue != 0) {
					sim = (sim - expectedValue) / (1 - expectedValue);
				}
				// Only pairs with index1 < index2 are written; the diagonal keeps whatever
				// SymMatrix holds at creation.
				similarities.setQuick(clusteringIndex1, clusteringIndex2, sim);
			}
		}
		return similarities;
	}

	public double getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(double expectedValue) {
		this.expectedValue = expectedValue;
	}

	public int getClusteringSize(int index) {
		return kValues.get(index);
	}
	
	public int[] getClusteringMembership(int index) {
		return memberships.get(index);
	}
	
}
