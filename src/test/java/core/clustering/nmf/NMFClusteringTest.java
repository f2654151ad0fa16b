/*
 * Checks that non-negative factorization clusterers recover the two planted blocks of a small
 * feature x object matrix, on dense and sparse storage. assertBlocks reads the factors by mapping
 * each object row of V and each feature row of U to the column rowMaxIndices gives for it.
 * Euclidean NMF runs through findClusters under three starts, and the divergence loops are called
 * directly on hand-made starts. A second copy of the NMF classes is loaded where the library
 * cannot be found, and symmetric NMF clusters a cosine kernel. Random starts are repeated over
 * several runs.
 */
package core.clustering.nmf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import core.clustering.Clusterer;
import core.clustering.ClusteringException;
import core.clustering.SoftBiclustering;
import core.clustering.SoftClustering;
import core.clustering.init.InitRandomSoftBiclusters;
import core.clustering.init.InitRandomSoftClusters;
import core.clustering.util.ClusterUtils;
import core.data.ColDataset;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.LinearKernel;
import core.metrics.similarity.CosineSimilarity;
import matrix.DoubleMatrix;
import matrix.TransposeViewMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;
import matrix.util.MatrixUtils;

class NMFClusteringTest {

	/**
	 * Planted blocks, 10 features x 6 objects: objects 0-2 use features 0-4 and objects 3-5 use
	 * features 5-9 (values 1 to 1.4), zero elsewhere.
	 */
	static DenseMatrix blocks() {
		DenseMatrix A = new DenseMatrix(10, 6);
		for (int f = 0; f < 10; f++)
			for (int o = 0; o < 6; o++)
				if (f / 5 == o / 3)
					A.setQuick(f, o, 1 + (f * 7 + o * 3) % 5 / 10.0);
		return A;
	}

	/** Objects (rows of V) fall in their blocks, features (rows of U) with their block's objects. */
	static void assertBlocks(DoubleMatrix U, DoubleMatrix V) {
		int[] objects = MatrixUtils.rowMaxIndices(V), features = MatrixUtils.rowMaxIndices(U);
		// Without this check a factorization putting every object in one column would pass the
		// equalities below.
		assertNotEquals(objects[0], objects[3], Arrays.toString(objects));
		for (int o = 0; o < 6; o++)
			assertEquals(objects[o / 3 * 3], objects[o], Arrays.toString(objects));
		for (int f = 0; f < 10; f++)
			assertEquals(objects[f / 5 * 3], features[f], Arrays.toString(features));
	}

	@Test
	void euclideanNMFFindsThePlantedBlocks() throws ClusteringException {
		for (int run = 0; run < 5; run++) {
			Dataset[] datasets = { new ColDataset(blocks()), new ColDataset(new SparseRowMatrix(blocks())) };
			for (Dataset data : datasets) {
				// One clusterer serves all three starts; each setInitStrategy replaces the start
				// used by the next findClusters.
				EuclideanNMFClusterer nmf = new EuclideanNMFClusterer(2);
				SoftBiclustering b = nmf.findClusters(data);
				assertBlocks(b.getFeatureWeights(), b.getWeights());
				nmf.setInitStrategy(new InitRandomSoftBiclusters());
				b = nmf.findClusters(data);
				assertBlocks(b.getFeatureWeights(), b.getWeights());
				nmf.setInitStrategy(new InitRandomSoftClusters());
				b = nmf.findClusters(data);
				assertBlocks(b.getFeatureWeights(), b.getWeights());
			}
		}
	}

	@Test
	void divergenceNMFJavaPathsFindThePlantedBlocks() {
		// The dense, sparse and generic Java loops are called directly: factor() tries the native
		// library first.
		for (int run = 0; run < 5; run++) {
			DivergenceNMFClusterer nmf = new DivergenceNMFClusterer(2);
			// dense, sparse, and the feature x object view of a RowDataset
			DoubleMatrix[] inputs = { blocks(), new SparseRowMatrix(blocks()),
					new RowDataset(new DenseMatrix(new TransposeViewMatrix(blocks()))).getFeatureObjectMatrix() };
			for (DoubleMatrix A : inputs) {
				// U has a row per feature and V a row per object, as assertBlocks reads them; the
				// factor calls leave their result in these two matrices.
				DenseMatrix U = MatrixUtils.createRandom(10, 2), V = MatrixUtils.createRandom(6, 2);
				U.add(0.1);
				V.add(0.1);
				// The instanceof order picks the loop, so the RowDataset view reaches
				// defaultFactor only when it is neither a DenseMatrix nor a SparseRowMatrix.
				if (A instanceof DenseMatrix)
					nmf.factorDense((DenseMatrix) A, U, V);
				else if (A instanceof SparseRowMatrix)
					nmf.factorSparse((SparseRowMatrix) A, U, V);
				else
					nmf.defaultFactor(A, U, V);
				assertBlocks(U, V);
			}
		}
	}

	@Test
	void divergenceNMFFallsBackOnEachRunWithoutTheNativeLibrary() throws Exception {
		// The NMF classes are defined again by a loader that finds no jni_nmf, as for a caller
		// without -Djava.library.path.
		ClassLoader parent = getClass().getClassLoader();
		// Classes under core.clustering.nmf are defined afresh from the parent's class files, so
		// their static state is apart from the copies other tests use; every other name is
		// delegated, so Clusterer and the dataset types stay the parent's and the cast below
		// works.
		ClassLoader noLibrary = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("core.clustering.nmf."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					// Defining one name twice in a loader throws LinkageError, so a class already
					// defined is returned under the loading lock.
					Class<?> c = findLoadedClass(name);
					if (c != null)
						return c;
					try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
						byte[] b = in.readAllBytes();
						return defineClass(name, b, 0, b.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			}

			@Override
			protected String findLibrary(String name) {
				// Any library this loader is asked for maps to a file in a directory that does not
				// exist, so loading it fails rather than searching java.library.path.
				return new File("no-such-directory", System.mapLibraryName(name)).getAbsolutePath();
			}
		};
		Clusterer nmf = (Clusterer) noLibrary.loadClass(DivergenceNMFClusterer.class.getName()).getConstructor(int.class).newInstance(2);
		// The second run checks that the fallback is taken again, not only on the first call.
		for (int run = 0; run < 2; run++) {
			SoftBiclustering b = (SoftBiclustering) nmf.findClusters(new ColDataset(blocks()));
			assertBlocks(b.getFeatureWeights(), b.getWeights());
		}
	}

	@Test
	void symmetricNMFFindsTwoGroups() throws ClusteringException {
		// the cosine kernel of the blocks' objects is near 1 within a block and 0 across
		Dataset data = new ColDataset(blocks());
		for (int run = 0; run < 5; run++) {
			SymmetricNMF nmf = new SymmetricNMF(new LinearKernel(data, new CosineSimilarity().buildSimilarityMatrix(data)), 2);
			if (run % 2 == 1)
				nmf.setInitStrategy(new InitRandomSoftClusters());
			SoftClustering c = nmf.findClusters(data);
			int[] m = ClusterUtils.toHardClustering(c).getMembership();
			// The expected array is built from m[0], so either numbering of the two groups passes;
			// with m[0] = 1 it is {1, 1, 1, 0, 0, 0}.
			assertArrayEquals(new int[] { m[0], m[0], m[0], 1 - m[0], 1 - m[0], 1 - m[0] }, m);
		}
	}
}
