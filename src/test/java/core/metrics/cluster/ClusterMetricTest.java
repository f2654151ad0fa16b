/*
 * Checks the inter- and intra-cluster metrics against sums worked out by hand from the five
 * positions in X. matrix() gives the pairwise distances, or the similarities 20 minus distance,
 * and datasets() gives the same points as one-feature dense and sparse datasets for the centroid
 * metrics.
 */
package core.metrics.cluster;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import core.data.ColDataset;
import core.data.Dataset;
import core.metrics.similarity.EuclideanDistance;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

/** 1-D points 0, 1, 3 (cluster A) and 10, 14 (cluster B). */
class ClusterMetricTest {

	private static final double[] X = { 0, 1, 3, 10, 14 };
	private static final ArrayList<Integer> A = new ArrayList<>(List.of(0, 1, 2));
	private static final ArrayList<Integer> B = new ArrayList<>(List.of(3, 4));

	/** offset + sign |x_i - x_j|: the distances for (0, 1), similarities 20 - distance for (20, -1). */
	private static SymMatrix matrix(double offset, double sign) {
		SymMatrix M = new SymMatrix(5);
		for (int i = 0; i < 5; i++) {
			for (int j = i; j < 5; j++) {
				// Only j >= i is written; the diagonal holds the offset, 0 for distances and 20
				// for similarities.
				M.setQuick(i, j, offset + sign * Math.abs(X[i] - X[j]));
			}
		}
		return M;
	}

	private static Dataset[] datasets() {
		DenseMatrix M = new DenseMatrix(1, 5);
		for (int o = 0; o < 5; o++) {
			M.setQuick(0, o, X[o]);
		}
		return new Dataset[] { new ColDataset(M), new ColDataset(new SparseRowMatrix(M)) };
	}

	@Test
	void interClusterMetricsWithEachLinkage() {
		SymMatrix D = matrix(0, 1), S = matrix(20, -1);
		// cross distances 10, 14, 9, 13, 7, 11: min 7, max 14, mean 64/6
		double[] distances = { 7, 14, 64. / 6 };
		Linkage[] linkages = { Linkage.SINGLE, Linkage.COMPLETE, Linkage.AVERAGE };
		for (int l = 0; l < 3; l++) {
			assertEquals(distances[l], new InterClusterDistance(D, linkages[l]).evaluate(A, B), 1e-12);
			// Each similarity linkage mirrors its distance linkage: SINGLE takes the largest cross
			// similarity, 20 - 7 = 13.
			assertEquals(20 - distances[l], new InterClusterSimilarity(S, linkages[l]).evaluate(A, B), 1e-12);
		}
		// With no linkage given the result is the AVERAGE value, here with the clusters swapped.
		assertEquals(64. / 6, new InterClusterDistance(D).evaluate(B, A), 1e-12);
		// cross similarities sum to 120 - 64; within A to 180 - 12, within B to 80 - 8
		assertEquals(56. / (168 * 72), new InterClusterMinMax(S).evaluate(A, B), 1e-15);
		for (Dataset data : datasets()) {
			// centroids 4/3 and 12
			assertEquals(32. / 3, new InterCentroidDistance(data, new EuclideanDistance()).evaluate(A, B), 1e-12);
		}
	}

	@Test
	void intraClusterMetricsWithEachLinkage() {
		SymMatrix D = matrix(0, 1);
		// distances within A: 1, 3, 2; AVERAGE is their mean over the pairs
		assertEquals(1, new IntraClusterDistance(D, Linkage.SINGLE).evaluate(A));
		assertEquals(3, new IntraClusterDistance(D, Linkage.COMPLETE).evaluate(A));
		assertEquals(2, new IntraClusterDistance(D, Linkage.AVERAGE).evaluate(A), 1e-12);
		assertEquals(4, new IntraClusterDistance(D).evaluate(B), 1e-12);
		for (Dataset data : datasets()) {
			IntraCentroidScatter scatter = new IntraCentroidScatter(data, new EuclideanDistance());
			// centroid 4/3, distances 4/3, 1/3, 5/3; centroid 12, distances 2, 2
			assertEquals(10. / 9, scatter.evaluate(A), 1e-12);
			assertEquals(2, scatter.evaluate(B), 1e-12);
		}
	}
}
