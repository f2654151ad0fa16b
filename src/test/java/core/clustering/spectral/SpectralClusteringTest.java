/*
 * Tests the spectral clusterers: SpectralClusterer over plain, normalized-cut and bipartite
 * decompositions with cosine k-means on the embedding, NJW and spectral kernel k-means on a
 * Gaussian kernel, the eigenvectors of a disconnected graph, and three subspace clusterers.
 * Two-group data and its Gaussian similarity come from KernelKMeansTest, whose groups alternate by
 * object parity as the checks read them; blocks() and assertBlocks cover the biclustering cases.
 */
package core.clustering.spectral;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardBiclustering;
import core.clustering.SoftBiclustering;
import core.clustering.init.InitOrthogonal;
import core.clustering.kernel.KernelKMeansTest;
import core.clustering.partitional.KMeans;
import core.clustering.spectral.util.AffinityDecomposition;
import core.clustering.spectral.util.BipartiteDecomposition;
import core.clustering.spectral.util.NCutAffinityDecomposition;
import core.clustering.util.ClusterUtils;
import core.data.ColDataset;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.LinearKernel;
import core.metrics.similarity.CosineSimilarity;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;

class SpectralClusteringTest {

	/**
	 * Planted blocks: 10 features x 6 objects, objects 0-2 use features 0-4 and objects 3-5 use
	 * features 5-9 (values 1 to 1.4), with 0.01 elsewhere.
	 */
	static Dataset blocks() {
		DenseMatrix A = new DenseMatrix(10, 6);
		for (int f = 0; f < 10; f++)
			for (int o = 0; o < 6; o++)
				A.setQuick(f, o, f / 5 == o / 3 ? 1 + (f * 7 + o * 3) % 5 / 10.0 : 0.01);
		return new ColDataset(A);
	}

	static void assertGroups(int groupSize, int[] membership) {
		for (int i = 0; i < membership.length; i++)
			for (int j = 0; j < i; j++)
				assertEquals(i / groupSize == j / groupSize, membership[i] == membership[j], Arrays.toString(membership));
	}

	/** Objects fall in the blocks, and each feature in the cluster of its block's objects. */
	static void assertBlocks(int[] objects, int[] features) {
		assertGroups(3, objects);
		for (int f = 0; f < 10; f++)
			assertEquals(objects[f / 5 * 3], features[f], "feature " + f + ": " + Arrays.toString(features));
	}

	static void assertBlocks(SoftBiclustering b) {
		// Objects are hardened by ClusterUtils; each feature takes the column rowMaxIndices gives
		// for its row of feature weights.
		assertBlocks(ClusterUtils.toHardClustering(b).getMembership(), MatrixUtils.rowMaxIndices(b.getFeatureWeights()));
	}

	static KMeans cosineKMeans() {
		KMeans kmeans = new KMeans(new CosineSimilarity(), 2);
		kmeans.setInitStrategy(new InitOrthogonal());
		return kmeans;
	}

	@Test
	void spectralClustererOverEachDecomposition() throws ClusteringException {
		Dataset data = KernelKMeansTest.twoGroups();
		SymMatrix S = KernelKMeansTest.gaussian(data);
		for (AffinityDecomposition decomposition : new AffinityDecomposition[] { new AffinityDecomposition(S, 2),
				new NCutAffinityDecomposition(S, 2) }) {
			Clustering c = new SpectralClusterer(decomposition, cosineKMeans()).findClusters(data);
			int[] m = ClusterUtils.toHardClustering(c).getMembership();
			for (int i = 0; i < 8; i++)
				assertEquals(m[i % 2], m[i], decomposition + ": " + Arrays.toString(m));
			assertNotEquals(m[0], m[1]);
		}

		Clustering bi = new SpectralClusterer(new BipartiteDecomposition(2), cosineKMeans()).findClusters(blocks());
		// The cast needs the bipartite decomposition to yield a HardBiclustering with both object
		// and feature memberships.
		HardBiclustering hard = (HardBiclustering) bi;
		assertBlocks(hard.getMembership(), hard.getFeatureMembership());
	}

	@Test
	void kernelSpectralClusterersFindTwoGroups() throws ClusteringException {
		for (int run = 0; run < 5; run++) {
			Dataset data = KernelKMeansTest.twoGroups();
			LinearKernel kernel = new LinearKernel(data, KernelKMeansTest.gaussian(data));
			int[] njw = new NJWClusterer(kernel, 2).findClusters(data).getMembership();
			int[] skkm = new SpectralKernelKMeans(kernel, 2).findClusters(data).getMembership();
			for (int i = 0; i < 8; i++) {
				assertEquals(njw[i % 2], njw[i], Arrays.toString(njw));
				assertEquals(skkm[i % 2], skkm[i], Arrays.toString(skkm));
			}
			assertNotEquals(njw[0], njw[1]);
			assertNotEquals(skkm[0], skkm[1]);
		}
	}

	/**
	 * Three chains of 10 nodes and no edges between them: D^-1/2 W D^-1/2 has the eigenvalue 1
	 * three times.
	 */
	@Test
	void disconnectedGraphGivesTheRepeatedEigenvalueEachTime() throws Exception {
		int n = 30;
		SymMatrix W = new SymMatrix(n), N = new SymMatrix(n);
		// An edge joins i and i + 1 except where i + 1 is a multiple of 10, splitting nodes 0-29
		// into three chains of 10; each node has a chain neighbour, so no degree is zero when N
		// divides by the square root.
		for (int i = 0; i + 1 < n; i++)
			if ((i + 1) % 10 != 0)
				W.setQuick(i, i + 1, 1);
		double[] degrees = MatrixUtils.rowSums(W);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				N.setQuick(i, j, W.getQuick(i, j) / Math.sqrt(degrees[i] * degrees[j]));
		// The dataset only supplies n objects with one zero feature; the affinities come from N
		// and W.
		Dataset data = new RowDataset(new DenseMatrix(n, 1));
		for (int run = 0; run < 10; run++) {
			Dataset embedding = new AffinityDecomposition(N, 3).apply(data);
			for (int c = 0; c < 3; c++)
				for (int i = 0; i < n; i++) {
					double product = 0;
					for (int j = 0; j < n; j++)
						product += N.getQuick(i, j) * embedding.getData(j, c);
					assertEquals(embedding.getData(i, c), product, 1e-8, "eigenvector " + c);
				}
			NJWClusterer njw = new NJWClusterer(new LinearKernel(data, W), 3);
			// The inner k-means of NJW gets orthogonal seeding through getClusterer.
			njw.getClusterer().setInitStrategy(new InitOrthogonal());
			assertGroups(10, njw.findClusters(data).getMembership());
		}
	}

	@Test
	void subspaceClusterersFindThePlantedBlocks() throws ClusteringException {
		Dataset data = blocks();
		assertBlocks(new SSCClusterer(2).findClusters(data));
		// the one divergence NMF of the test run (see NMFClusteringTest)
		assertBlocks(new RSSCClusterer(2).findClusters(data));
		LinearKernel kernel = new LinearKernel(data, new CosineSimilarity().buildSimilarityMatrix(data));
		assertBlocks(new KSSCClusterer(kernel, 2).findClusters(data));
	}
}
