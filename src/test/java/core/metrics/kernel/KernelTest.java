package core.metrics.kernel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.HardClustering;
import core.data.RowDataset;
import core.metrics.kernel.util.DensityReducedKernel;
import core.metrics.kernel.util.KernelUtils;
import core.metrics.kernel.util.RandomReducedKernel;
import core.metrics.kernel.util.ReducedKernel;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;

class KernelTest {

	/** Points (1,0), (2,2), (1,3) as rows. */
	private static RowDataset points() {
		DenseMatrix X = new DenseMatrix(3, 2);
		double[][] p = { { 1, 0 }, { 2, 2 }, { 1, 3 } };
		for (int i = 0; i < 3; i++) {
			X.setQuick(i, 0, p[i][0]);
			X.setQuick(i, 1, p[i][1]);
		}
		return new RowDataset(X);
	}

	/** Their dot products, the linear kernel: [[1,2,1],[2,8,8],[1,8,10]]. */
	private static SymMatrix gram() {
		return sym(new double[][] { { 1, 2, 1 }, { 2, 8, 8 }, { 1, 8, 10 } });
	}

	private static SymMatrix sym(double[][] a) {
		SymMatrix K = new SymMatrix(a.length);
		for (int i = 0; i < a.length; i++) {
			for (int j = i; j < a.length; j++) {
				K.setQuick(i, j, a[i][j]);
			}
		}
		return K;
	}

	private static void assertMatrix(double[][] expected, SymMatrix actual) {
		assertEquals(expected.length, actual.rows());
		for (int i = 0; i < expected.length; i++) {
			for (int j = 0; j < expected.length; j++) {
				assertEquals(expected[i][j], actual.getQuick(i, j), 1e-12, i + "," + j);
			}
		}
	}

	@Test
	void kernelUtilities() {
		LinearKernel kernel = new LinearKernel(points(), gram());
		// distances between the points: |p0-p1| = √5, |p0-p2| = 3, |p1-p2| = √2
		assertMatrix(new double[][] { { 0, Math.sqrt(5), 3 }, { Math.sqrt(5), 0, Math.sqrt(2) }, { 3, Math.sqrt(2), 0 } },
				KernelUtils.buildDistanceMatrix(kernel));
		assertMatrix(new double[][] { { 0, 5, 9 }, { 5, 0, 2 }, { 9, 2, 0 } }, KernelUtils.buildSquaredDistanceMatrix(kernel));
		// built anew from the dataset, the linear kernel is the same Gram matrix
		kernel.reset();
		assertMatrix(new double[][] { { 1, 2, 1 }, { 2, 8, 8 }, { 1, 8, 10 } }, kernel.getMatrix());

		assertMatrix(new double[][] { { 1, 2 / Math.sqrt(8), 1 / Math.sqrt(10) }, { 2 / Math.sqrt(8), 1, 8 / Math.sqrt(80) },
				{ 1 / Math.sqrt(10), 8 / Math.sqrt(80), 1 } }, KernelUtils.normalize(kernel));

		SymMatrix K = gram();
		KernelUtils.applyZeroTraceShift(K);
		// diagonal mean 19/3
		assertMatrix(new double[][] { { -16. / 3, 2, 1 }, { 2, 5. / 3, 8 }, { 1, 8, 11. / 3 } }, K);

		// nearest neighbour of 0 is 1, of 1 is 2, of 2 is 1: the pair (0,2) is dropped
		assertMatrix(new double[][] { { 1, 2, 0 }, { 2, 8, 8 }, { 0, 8, 10 } }, KernelUtils.buildLocalizedKernel(gram(), 1));

		// cluster 0 = {2}, cluster 1 = {0}, object 1 unassigned goes last: order 2, 0, 1
		HardClustering clustering = new HardClustering(points(), 2, new int[] { 1, -1, 0 });
		double[][] arranged = { { 10, 1, 8 }, { 1, 1, 2 }, { 8, 2, 8 } };
		assertMatrix(arranged, KernelUtils.arrangeBlockDiagonal(gram(), clustering));
		assertMatrix(arranged, KernelUtils.arrangeBlockDiagonal(gram(), clustering, true));
	}

	/**
	 * Eight objects, the even ones similar to each other at 1, the odd ones at 0.5, no similarity
	 * across: every neighbourhood of 3 lies in one group.
	 */
	private static LinearKernel twoGroups() {
		double[][] a = new double[8][8];
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				a[i][j] = i % 2 != j % 2 ? 0 : i % 2 == 0 ? 1 : 0.5;
			}
		}
		return new LinearKernel(new RowDataset(new DenseMatrix(8, 2)), sym(a));
	}

	/** The reduced kernel compares seeds by their groups. */
	private static void assertReducedByGroups(ReducedKernel reduced, int[] seeds) {
		SymMatrix K = reduced.getMatrix();
		assertEquals(4, K.rows());
		assertEquals(4, reduced.getDataset().size());
		assertEquals(4, java.util.Arrays.stream(seeds).distinct().count());
		for (int a = 0; a < 4; a++) {
			for (int b = 0; b < 4; b++) {
				double expected = seeds[a] % 2 != seeds[b] % 2 ? 0 : seeds[a] % 2 == 0 ? 1 : 0.5;
				assertEquals(expected, K.getQuick(a, b), 1e-12);
			}
		}
	}

	@Test
	void reducedKernels() throws Exception {
		for (int run = 0; run < 5; run++) {
			RandomReducedKernel random = new RandomReducedKernel(twoGroups(), 2, 2);
			assertReducedByGroups(random, random.getSeedIndices());
		}
		// densities: 1 for even seeds, 0.5 for odd; ranked 0,2,4,6,1,3,5,7 and every second taken
		DensityReducedKernel density = new DensityReducedKernel(twoGroups(), 2, 2);
		assertArrayEquals(new int[] { 0, 4, 1, 5 }, density.getSeedIndices());
		assertReducedByGroups(density, density.getSeedIndices());
		assertArrayEquals(new int[] { 4, 0, 2 }, density.getAllArrays()[4]);

		// clustering the reduced set by groups carries over to all eight objects
		HardClustering reduced = new HardClustering(density.getDataset(), 2, new int[] { 0, 0, 1, 1 });
		assertArrayEquals(new int[] { 0, 1, 0, 1, 0, 1, 0, 1 },
				KernelUtils.transformReducedClusteringHard(density, reduced).getMembership());
	}
}
