/*
 * Checks five similarity metrics on three 3-feature objects, each stored once as a dense and once
 * as a sparse column dataset. For every metric, check compares single-pair similarity and
 * distance, and the entries of the whole built similarity and distance matrices, against expected
 * 3x3 tables. Distance metrics are expected to report exp(-d) as their similarity, while
 * similarity metrics are expected to report 1 - s as their distance, which the map calls derive
 * from one table.
 */
package core.metrics.similarity;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.data.ColDataset;
import core.data.Dataset;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

class SimilarityMetricTest {

	/**
	 * R17 is the norm of x2 = (0,4,-1), since 16 + 1 = 17.
	 */
	private static final double R17 = Math.sqrt(17);
	/** Cosines of x0 = (3,0,4), x1 = (0,0,4), x2 = (0,4,-1): dot products 16, -4, -4; norms 5, 4, √17. */
	private static final double[][] COS = { { 1, .8, -4 / (5 * R17) }, { .8, 1, -1 / R17 },
			{ -4 / (5 * R17), -1 / R17, 1 } };

	/** The same three objects as a dense and as a sparse ColDataset. */
	private static Dataset[] datasets() {
		double[][] objects = { { 3, 0, 4 }, { 0, 0, 4 }, { 0, 4, -1 } };
		DenseMatrix A = new DenseMatrix(3, 3);
		for (int o = 0; o < 3; o++) {
			for (int f = 0; f < 3; f++) {
				// The matrix is feature by object: column o holds object o, which is the layout
				// ColDataset reads.
				A.setQuick(f, o, objects[o][f]);
			}
		}
		// Both datasets hold the same values, so every expectation must hold for either storage
		// kind.
		return new Dataset[] { new ColDataset(A), new ColDataset(new SparseRowMatrix(A)) };
	}

	/**
	 * Applies f to each entry of a 3x3 table, turning a distance table into its similarity table
	 * or the reverse.
	 */
	private static double[][] map(double[][] a, java.util.function.DoubleUnaryOperator f) {
		double[][] b = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				b[i][j] = f.applyAsDouble(a[i][j]);
			}
		}
		return b;
	}

	/** Vector and whole-matrix similarity and distance, dense and sparse, against S and D. */
	private static void check(SimilarityMetric metric, double[][] S, double[][] D) {
		for (Dataset data : datasets()) {
			SymMatrix builtS = metric.buildSimilarityMatrix(data);
			SymMatrix builtD = metric.buildDistanceMatrix(data);
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					// The message names metric, storage class and cell, so a failure shows which
					// variant differs.
					String at = metric + " " + data.getFeatureObjectMatrix().getClass().getSimpleName() + " " + i + "," + j;
					assertEquals(S[i][j], metric.similarity(data.getObject(i), data.getObject(j)), 1e-12, at);
					assertEquals(D[i][j], metric.distance(data.getObject(i), data.getObject(j)), 1e-12, at);
					assertEquals(S[i][j], builtS.getQuick(i, j), 1e-12, at);
					assertEquals(D[i][j], builtD.getQuick(i, j), 1e-12, at);
				}
			}
		}
	}

	@Test
	void distanceMetricsDenseAndSparse() {
		// x0-x1 = (3,0,0) gives 3, x0-x2 = (3,-4,5) gives √50 and x1-x2 = (0,-4,5) gives √41.
		double[][] euclid = { { 0, 3, Math.sqrt(50) }, { 3, 0, Math.sqrt(41) }, { Math.sqrt(50), Math.sqrt(41), 0 } };
		check(new EuclideanDistance(), map(euclid, d -> Math.exp(-d)), euclid);
		double[][] manhattan = { { 0, 3, 12 }, { 3, 0, 9 }, { 12, 9, 0 } };
		// The default MinkowskiDistance is checked against sums of absolute differences, e.g. 3 +
		// 4 + 5 = 12 for x0 and x2.
		check(new MinkowskiDistance(), map(manhattan, d -> Math.exp(-d)), manhattan);
		// x0 - x2 = (3,-4,5) and 27 + 64 + 125 = 6^3
		Dataset data = datasets()[1];
		assertEquals(6, new MinkowskiDistance(3).distance(data.getObject(0), data.getObject(2)), 1e-12);
		// An order of 0 is rejected when constructed.
		assertThrows(IllegalArgumentException.class, () -> new MinkowskiDistance(0));
	}

	@Test
	void similarityMetricsDenseAndSparse() {
		check(new CosineSimilarity(), COS, map(COS, s -> 1 - s));
		// Scaling maps cosines from [-1,1] onto [0,1], e.g. 0.8 becomes 0.9.
		double[][] scaled = map(COS, c -> (1 + c) / 2);
		check(new ScaledCosineSimilarity(), scaled, map(scaled, s -> 1 - s));
		// The diagonal holds squared norms 25, 16, 17, so the expected distances 1 - s are
		// negative there, e.g. -24.
		double[][] dot = { { 25, 16, -4 }, { 16, 16, -4 }, { -4, -4, 17 } };
		check(new DotProduct(), dot, map(dot, s -> 1 - s));
	}
}
