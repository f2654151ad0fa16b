/*
 * Tests k-means under each initialization strategy, sample clustering with prediction, spherical
 * k-means, fuzzy c-means and the fuzzy centroid calculators, each on dense and sparse storage.
 * axes() builds a dataset with one axis per group from a label array, and assertPartition compares
 * results up to the cluster numbering, so random starts can be checked over repeated runs.
 */
package core.clustering.partitional;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.SoftClustering;
import core.clustering.init.ClusterInitialization;
import core.clustering.init.InitFirstK;
import core.clustering.init.InitForgy;
import core.clustering.init.InitFurthestFirst;
import core.clustering.init.InitMacQueen;
import core.clustering.init.InitOrthogonal;
import core.clustering.init.InitPrior;
import core.clustering.init.InitRandomClusters;
import core.clustering.init.InitRandomSoftClusters;
import core.clustering.partitional.util.FuzzyCentroidCalculator;
import core.clustering.partitional.util.SparseFuzzyCentroidCalculator;
import core.clustering.util.ClusterUtils;
import core.data.ColDataset;
import core.data.Dataset;
import core.metrics.similarity.EuclideanDistance;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

class PartitionalClusteringTest {

	/**
	 * Object i belongs to group label[i]; GROUPED3 puts the groups in runs, while INTERLEAVED3 and
	 * TWO cycle through them.
	 */
	static final int[] GROUPED3 = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	static final int[] INTERLEAVED3 = { 0, 1, 2, 0, 1, 2, 0, 1, 2 };
	static final int[] TWO = { 0, 1, 0, 1, 0, 1, 0, 1 };

	/**
	 * Object i lies near axis labels[i]: 10 + i/10 on it, tilt * sqrt(i) on the next axis, zero
	 * elsewhere, so the groups are far apart (Euclidean) and nearly orthogonal (cosine). Every start
	 * of k-means with two non-empty clusters on {@link #TWO} ends in the two groups. Sparse data wraps the same feature x object
	 * matrix in a SparseRowMatrix.
	 */
	static Dataset axes(int[] labels, boolean sparse, double tilt) {
		// The group count is the largest label plus one, 2 for TWO.
		int groups = 0;
		for (int label : labels)
			groups = Math.max(groups, label + 1);
		// One feature per group and one column per object, as ColDataset reads a feature x object
		// matrix.
		DenseMatrix A = new DenseMatrix(groups, labels.length);
		for (int i = 0; i < labels.length; i++) {
			A.setQuick(labels[i], i, 10 + i / 10.0);
			// With two groups the next axis wraps around: object 5 of TWO gets 10.5 on axis 1 and
			// sqrt(5) / 3, about 0.75, on axis 0; with tilt 0 each object lies exactly on its own
			// axis.
			A.setQuick((labels[i] + 1) % groups, i, tilt * Math.sqrt(i));
		}
		return new ColDataset(sparse ? new SparseRowMatrix(A) : A);
	}

	static Dataset axes(int[] labels, boolean sparse) {
		return axes(labels, sparse, 1 / 3.0);
	}

	/** Same partition up to the numbering of the clusters, every object assigned. */
	static void assertPartition(int[] expected, int[] membership) {
		assertEquals(expected.length, membership.length);
		for (int i = 0; i < expected.length; i++) {
			assertNotEquals(-1, membership[i], "object " + i + " unassigned");
			// Comparing every pair asks only that two objects share a cluster exactly when they
			// share a group, so any renumbering passes; -1 marks an unassigned object.
			for (int j = 0; j < i; j++)
				assertEquals(expected[i] == expected[j], membership[i] == membership[j],
						"objects " + j + " and " + i + " in " + java.util.Arrays.toString(membership));
		}
	}

	static HardClustering kmeans(Dataset data, int k, ClusterInitialization init) throws ClusteringException {
		KMeans kmeans = new KMeans(k);
		// A null init is passed on unchanged, as the random-start test does with its null.
		kmeans.setInitStrategy(init);
		return kmeans.findClusters(data);
	}

	@Test
	void kMeansWithDeterministicSeedsFindsThreeGroups() throws ClusteringException {
		for (boolean sparse : new boolean[] { false, true }) {
			Dataset interleaved = axes(INTERLEAVED3, sparse);
			// The first three objects of INTERLEAVED3 are one from each group, so the InitFirstK
			// seeds alone already give the partition.
			assertPartition(INTERLEAVED3, new InitFirstK().selectClusters(interleaved, 3).getMembership());
			assertPartition(INTERLEAVED3, kmeans(interleaved, 3, new InitFirstK()).getMembership());

			// on three orthogonal axes the three seeds come from three different groups
			Dataset orthogonal = axes(GROUPED3, sparse, 0);
			assertPartition(GROUPED3, new InitOrthogonal().selectClusters(orthogonal, 3).getMembership());
			assertPartition(GROUPED3, kmeans(orthogonal, 3, new InitOrthogonal()).getMembership());

			Dataset grouped = axes(GROUPED3, sparse);

			assertPartition(GROUPED3, new InitFurthestFirst().selectClusters(grouped, 3).getMembership());
			assertPartition(GROUPED3, kmeans(grouped, 3, new InitFurthestFirst()).getMembership());

			// k-means moves the one misplaced object of the prior clustering
			HardClustering prior = new HardClustering(grouped, 3, new int[] { 0, 0, 1, 1, 1, 1, 2, 2, 2 });
			HardClustering result = kmeans(grouped, 3, new InitPrior(prior));
			assertArrayEquals(GROUPED3, result.getMembership());
			assertArrayEquals(new int[] { 3, 3, 3 }, result.getClusterSizes());
		}
	}

	@Test
	void kMeansWithRandomSeedsFindsTwoGroups() throws ClusteringException {
		// Several runs, because the random strategies pick a different start each time.
		for (int run = 0; run < 5; run++)
			for (boolean sparse : new boolean[] { false, true }) {
				Dataset data = axes(TWO, sparse);
				assertPartition(TWO, kmeans(data, 2, new InitForgy()).getMembership());
				assertPartition(TWO, kmeans(data, 2, new InitMacQueen()).getMembership());
				assertPartition(TWO, kmeans(data, 2, new InitRandomClusters()).getMembership());
				assertPartition(TWO, kmeans(data, 2, null).getMembership());
			}
		KMeans euclidean = new KMeans(new EuclideanDistance(), 2);
		assertPartition(TWO, euclidean.findClusters(axes(TWO, false)).getMembership());
	}

	@Test
	void kMeansClustersASampleAndPredictsTheRest() throws ClusteringException {
		// Only the first six objects are clustered; objects 6 and 7 are left to prediction.
		boolean[] mask = { true, true, true, true, true, true, false, false };
		for (boolean sparse : new boolean[] { false, true }) {
			KMeans kmeans = new KMeans(2);
			kmeans.setInitStrategy(new InitFirstK());
			kmeans.setMask(mask);
			kmeans.setPredict(true);
			HardClustering c = kmeans.findClusters(axes(TWO, sparse));
			int[] m = c.getMembership();
			// Masked objects stay unassigned in the clustering, and the three sampled objects of
			// each group give cluster 0 size 3 under either numbering.
			assertEquals(-1, m[6]);
			assertEquals(-1, m[7]);
			assertNotEquals(m[0], m[1]);
			assertEquals(3, c.getClusterSize(0));
			int[] predicted = kmeans.getPredictedMembership();
			// Prediction fills only the masked objects: object 6 shares group 0 with object 0 and
			// object 7 shares group 1 with object 1.
			assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1, m[0], m[1] }, predicted);
		}
	}

	@Test
	void sphericalKMeansFindsTwoGroups() throws ClusteringException {
		for (int run = 0; run < 5; run++)
			for (boolean sparse : new boolean[] { false, true })
				assertPartition(TWO, new SphericalKMeans(2).findClusters(axes(TWO, sparse)).getMembership());
	}

	@Test
	void fuzzyCMeansGivesEachObjectMostWeightInItsGroup() throws ClusteringException {
		for (int run = 0; run < 5; run++)
			for (boolean sparse : new boolean[] { false, true }) {
				// sparse: cosine, on objects of a group that share one direction and so lie exactly
				// on their centroid
				FuzzyCMeans fcm = sparse ? new FuzzyCMeans(2) : new FuzzyCMeans(new EuclideanDistance(), 2);
				fcm.setInitStrategy(new InitRandomSoftClusters());
				SoftClustering c = fcm.findClusters(sparse ? axes(TWO, true, 0) : axes(TWO, false));
				HardClustering hard = ClusterUtils.toHardClustering(c);
				assertPartition(TWO, hard.getMembership());
				for (int i = 0; i < TWO.length; i++) {
					// Each object must give over 0.95 of its weight to its hard cluster, and its
					// two weights must sum to 1.
					assertTrue(c.getWeight(i, hard.getClusterIndex(i)) > 0.95, "object " + i);
					assertEquals(1.0, c.getWeight(i, 0) + c.getWeight(i, 1), 1e-6);
				}
			}
	}

	@Test
	void sparseFuzzyCentroidsAreTheWeightedMeansOfTheDenseOnes() {
		// objects (2, 2), (4, 0) and (0, 6): two, one and one non-zero features
		DenseMatrix A = new DenseMatrix(2, 3);
		A.setQuick(0, 0, 2);
		A.setQuick(1, 0, 2);
		A.setQuick(0, 1, 4);
		A.setQuick(1, 2, 6);
		double[] weights = { 1, 0.5, 0.25 };
		// Slots 2 * run and 2 * run + 1 hold the dense or sparse centroid after updateAll and
		// after update(0); all four must match.
		double[][] centroids = new double[4][];
		for (int run = 0; run < 2; run++) {
			SoftClustering c = new SoftClustering(new ColDataset(run == 1 ? new SparseRowMatrix(A) : A), 1);
			for (int i = 0; i < 3; i++)
				c.setWeight(i, 0, weights[i]);
			FuzzyCentroidCalculator calc = run == 1 ? new SparseFuzzyCentroidCalculator(c, 1) : new FuzzyCentroidCalculator(c, 1);
			calc.updateAll();
			// A copy is kept so the update(0) that follows cannot overwrite it, should getData
			// return the centroid's own array.
			centroids[2 * run] = calc.getCentroids()[0].getData().clone();
			calc.update(0);
			centroids[2 * run + 1] = calc.getCentroids()[0].getData();
		}
		// (1 * 2 + 0.5 * 4) / 1.75 and (1 * 2 + 0.25 * 6) / 1.75
		for (double[] centroid : centroids)
			assertArrayEquals(new double[] { 4 / 1.75, 3.5 / 1.75 }, centroid, 1e-12);
	}
}
