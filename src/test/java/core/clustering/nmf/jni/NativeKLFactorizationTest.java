/*
 * Compares the native KL factorization with the Java loops of DivergenceNMFClusterer: from the
 * same start both must take the same number of iterations and give the same factors, whose product
 * must rebuild the input. A second test clusters through DivergenceNMFClusterer on dense and
 * sparse input and fails on any output to standard error.
 */
package core.clustering.nmf.jni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

import core.clustering.SoftBiclustering;
import core.clustering.nmf.DivergenceNMFClusterer;
import core.data.ColDataset;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

public class NativeKLFactorizationTest {

	/**
	 * 9 features x 11 objects: objects 0-4 use only features 0-3 and objects 5-9 only features
	 * 4-7, each block an outer product, so A has non-negative rank 2; feature 8 and object 10 are
	 * all zero, where the dense and sparse loops treat zeros differently.
	 */
	private static DenseMatrix blocks() {
		DenseMatrix A = new DenseMatrix(9, 11);
		for (int f = 0; f < 8; f++)
			for (int o = 0; o < 10; o++)
				if (f / 4 == o / 5)
					A.setQuick(f, o, (1 + f % 4) * (1 + o % 5) * 0.5);
		return A;
	}

	/** Runs the Java loops of DivergenceNMFClusterer (10 to 200 iterations, threshold 1e-4). */
	private static class JavaLoops extends DivergenceNMFClusterer {
		/**
		 * The subclass reaches the dense and sparse loops from outside core.clustering.nmf; the
		 * flag picks the cast.
		 */
		int factor(DoubleMatrix A, DenseMatrix U, DenseMatrix V, boolean sparse) {
			return sparse ? factorSparse((SparseRowMatrix) A, U, V) : factorDense((DenseMatrix) A, U, V);
		}
	}

	@Test
	public void nativeFactorsMatchJavaLoopsAndReconstructInput() {
		DenseMatrix dense = blocks();
		for (DoubleMatrix A : new DoubleMatrix[] { dense, new SparseRowMatrix(dense) }) {
			// A fixed seed gives the dense and sparse passes the same start: 18 values in [0.1,
			// 1.1) fill U's 9 x 2 data array, and the clones hand the Java loops that same start.
			Random random = new Random(7);
			DenseMatrix U = new DenseMatrix(9, 2), V = new DenseMatrix(11, 2);
			for (int i = 0; i < 18; i++)
				U.getData()[i] = random.nextDouble() + 0.1;
			V.assign(0.001);
			DenseMatrix javaU = U.clone(), javaV = V.clone();

			int iterations = new NativeKLFactorization(10, 200, 1e-4).factor(A, U, V);
			int javaIterations = new JavaLoops().factor(A, javaU, javaV, A instanceof SparseRowMatrix);

			// Agreement in iteration count and to 1e-12 needs the native code to apply the updates
			// in the Java loops' order.
			assertEquals(javaIterations, iterations);
			assertArrayEquals(javaU.getData(), U.getData(), 1e-12);
			assertArrayEquals(javaV.getData(), V.getData(), 1e-12);
			DenseMatrix UV = new DenseMatrix(9, 11);
			// The last flag transposes V, giving the 9 x 11 product U V^T; the zero feature 8 and
			// object 10 must also come back within 0.05.
			U.mult(V, UV, false, true);
			for (int f = 0; f < 9; f++)
				for (int o = 0; o < 11; o++)
					assertEquals(dense.getQuick(f, o), UV.getQuick(f, o), 0.05, "(" + f + "," + o + ") after " + iterations);
		}
	}

	@Test
	public void divergenceNMFFindsBlocksTwiceThroughNativeLibrary() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream warnings = new ByteArrayOutputStream();
		// Standard error is captured and restored in finally, even when an assertion throws; any
		// warning printed while clustering fails the last check.
		System.setErr(new PrintStream(warnings, true));
		try {
			// The second run failed with NoClassDefFoundError when the library did not load.
			for (DoubleMatrix A : new DoubleMatrix[] { blocks(), new SparseRowMatrix(blocks()) }) {
				SoftBiclustering clustering = new DivergenceNMFClusterer(2).findClusters(new ColDataset(A));
				int[] cluster = new int[10];
				for (int o = 0; o < 10; o++)
					cluster[o] = clustering.getWeight(o, 0) > clustering.getWeight(o, 1) ? 0 : 1;
				for (int o = 0; o < 10; o++)
					assertEquals(cluster[o / 5 * 5], cluster[o], "object " + o);
				assertNotEquals(cluster[0], cluster[5]);
			}
		} finally {
			System.setErr(err);
		}
		assertTrue(warnings.toString().isEmpty(), warnings.toString());
	}
}
