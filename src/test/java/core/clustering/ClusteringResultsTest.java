/*
 * Checks the clustering result types and their conversions on one five-object dataset with two
 * known groups. Each test builds its own dataset with groups(). It then drives a hard clustering,
 * a hard biclustering, soft (bi)clusterings or ClusterUtils through a sequence of changes and
 * reads back sizes, memberships, weights or derived matrices. Several tests take a copy before
 * changing the original, so the later assertions check that the copy stays independent.
 */
package core.clustering;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.util.ClusterUtils;
import core.data.RowDataset;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

class ClusteringResultsTest {

	/** Objects 0,1,2 at (1,0),(2,0),(3,0) and 3,4 at (0,10),(0,20): two groups with known means. */
	static RowDataset groups() {
		DenseMatrix A = new DenseMatrix(5, 2);
		double[][] xy = { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 0, 10 }, { 0, 20 } };
		for (int i = 0; i < 5; i++) {
			A.setQuick(i, 0, xy[i][0]);
			A.setQuick(i, 1, xy[i][1]);
		}
		return new RowDataset(A);
	}

	@Test
	void hardClusteringKeepsSizesInStepWithMembership() {
		RowDataset data = groups();
		// Label -1 leaves object 4 out, so it is in no cluster's size and not in the assigned
		// count of 4. Cluster 2 has no members, so hasEmpty is true.
		HardClustering c = new HardClustering(data, 3, new int[] { 0, 0, 0, 1, -1 });
		assertArrayEquals(new int[] { 3, 1, 0 }, c.getClusterSizes());
		assertEquals("C0:(3){0,1,2,}\nC1:(1){3,}\nC2:(0){}\n", c.toFormatString());
		assertTrue(c.hasEmpty());
		assertEquals(4, c.getAssignedCount());

		// assign reports whether the label changed, so repeating the same move returns false.
		// Moving object 0 from cluster 0 to 1 updates both sizes, giving {2,2,1}.
		assertTrue(c.assign(4, 2));
		assertFalse(c.assign(4, 2));
		assertTrue(c.assign(0, 1));
		assertArrayEquals(new int[] { 2, 2, 1 }, c.getClusterSizes());
		assertFalse(c.hasEmpty());

		// The copy is taken before clear(1) unassigns objects 0 and 3, and it must keep their
		// labels and its size of 2.
		HardClustering copy = c.copy();
		c.clear(1);
		assertArrayEquals(new int[] { -1, 0, 0, -1, 2 }, c.getMembership());
		assertEquals(0, c.getClusterSize(1));
		assertArrayEquals(new int[] { 1, 0, 0, 1, 2 }, copy.getMembership());
		assertEquals(2, copy.getClusterSize(1));

		// Labels outside [0,3), here 7 and -3, become -1 instead of failing, whereas the
		// constructor rejects label 2 for two clusters.
		c.assignMembership(new int[] { 2, 7, -3, 0, 0 });
		assertArrayEquals(new int[] { 2, -1, -1, 0, 0 }, c.getMembership());
		assertArrayEquals(new int[] { 2, 0, 1 }, c.getClusterSizes());
		assertThrows(IllegalArgumentException.class, () -> new HardClustering(data, 2, new int[] { 0, 2, 0, 0, 0 }));
	}

	@Test
	void hardBiclusteringCountsFeaturesAndObjects() {
		RowDataset data = groups();
		HardBiclustering b = new HardBiclustering(data, 2);
		b.assignFeatureMembership(new int[] { 1, 1 });
		assertArrayEquals(new int[] { 0, 2 }, b.getFeatureClusterSizes());
		assertEquals(2, b.getFeatureCount(1));
		assertTrue(b.isEmpty(0));
		// Cluster 1 has no objects yet is not empty, because its two features count; the string
		// C1:(0){}{1,} below shows the same.
		assertFalse(b.isEmpty(1));

		b.assign(0, 0);
		assertTrue(b.assignFeature(0, 0));
		assertArrayEquals(new int[] { 1, 1 }, b.getFeatureClusterSizes());
		assertEquals("C0:(1){0,}{0,}\nC1:(0){}{1,}\n", b.toString());
		assertFalse(b.hasEmpty());
		// Two features, each in its own cluster, give the 2x2 identity as the partition matrix.
		assertArrayEquals(new double[] { 1, 0, 0, 1 }, ClusterUtils.buildFeaturePartitionMatrix(b).getData());

		HardBiclustering copy = b.copy();
		b.clear(0);
		assertTrue(b.isEmpty(0));
		assertEquals(-1, b.getFeatureClusterIndex(0));
		assertEquals(0, copy.getFeatureClusterIndex(0));
		assertEquals(1, copy.getFeatureCount(0));
	}

	@Test
	void softClusteringsHoldWeightsAndCopyThem() {
		RowDataset data = groups();
		SoftBiclustering s = new SoftBiclustering(data, 2);
		s.setWeight(3, 1, 0.75);
		s.setFeatureWeight(1, 1, 0.5);
		SoftBiclustering copy = s.copy();
		s.clear(1);
		assertEquals(0, s.getWeight(3, 1));
		assertEquals(0, s.getFeatureWeight(1, 1));
		assertEquals(0.75, copy.getWeight(3, 1));
		assertEquals(0.5, copy.getFeatureWeight(1, 1));
		// ClusterUtils.getFeatureWeights is expected to return the very matrix the biclustering
		// holds, not a copy.
		assertSame(copy.getFeatureWeights(), ClusterUtils.getFeatureWeights(copy));

		SoftClustering plain = new SoftClustering(data, 2);
		DenseMatrix W = new DenseMatrix(5, 2);
		W.setQuick(4, 0, 2);
		plain.assignWeights(W);
		assertEquals(2, plain.getWeight(4, 0));
		// A weight matrix with 4 rows for 5 objects is rejected.
		assertThrows(IllegalArgumentException.class, () -> plain.assignWeights(new DenseMatrix(4, 2)));
	}

	@Test
	void clusterUtilsConvertsBetweenRepresentations() {
		RowDataset data = groups();
		// soft to hard: the largest weight wins, ties go to the lower index; a threshold may leave
		// objects unassigned
		DenseMatrix V = new DenseMatrix(5, 2);
		double[][] w = { { 0.9, 0.1 }, { 0.6, 0.4 }, { 0.5, 0.5 }, { 0.2, 0.8 }, { 0.3, 0.7 } };
		for (int i = 0; i < 5; i++) {
			V.setQuick(i, 0, w[i][0]);
			V.setQuick(i, 1, w[i][1]);
		}
		SoftClustering soft = new SoftClustering(data, V);
		HardClustering hard = ClusterUtils.toHardClustering(soft);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1 }, hard.getMembership());
		assertArrayEquals(new int[] { 3, 2 }, hard.getClusterSizes());
		// With threshold 0.7, objects 1 and 2 (best weights 0.6 and 0.5) drop to -1, while object
		// 4 at exactly 0.7 still joins cluster 1.
		assertArrayEquals(new int[] { 0, -1, -1, 1, 1 }, ClusterUtils.toHardClustering(soft, 0.7).getMembership());
		assertSame(hard, ClusterUtils.toHardClustering(hard));

		// hard to soft is the partition matrix; unassigned objects get a zero row
		hard.remove(2);
		// After object 2 is removed, the data is read column by column. Entries 0-4 are cluster 0
		// (objects 0 and 1), entries 5-9 are cluster 1 (objects 3 and 4), and object 2 is zero in
		// both.
		assertArrayEquals(new double[] { 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
				ClusterUtils.toSoftClustering(hard).getWeights().getData());

		// co-assignment: 1 for pairs in the same cluster, never for unassigned objects
		SymMatrix C = ClusterUtils.buildCoAssignmentMatrix(hard);
		// Diagonal entries are skipped. Off the diagonal, two objects other than 2 share a cluster
		// exactly when both are below 2 or both are above it.
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (i != j)
					assertEquals(i != 2 && j != 2 && (i < 2) == (j < 2) ? 1.0 : 0.0, C.getQuick(i, j), i + "," + j);

		// centroids are the cluster means, for the hard and the soft form
		hard.assign(2, 0);
		DenseVector[] centroids = ClusterUtils.buildCentroids(hard);
		// Cluster 0 holds (1,0), (2,0) and (3,0), with mean (2,0); cluster 1 holds (0,10) and
		// (0,20), with mean (0,15). The soft form gives the same means, since each of its rows has
		// weight 1 in one cluster.
		assertArrayEquals(new double[] { 2, 0 }, centroids[0].getData(), 1e-12);
		assertArrayEquals(new double[] { 0, 15 }, centroids[1].getData(), 1e-12);
		DenseVector[] softCentroids = ClusterUtils.buildCentroids(ClusterUtils.toSoftClustering(hard));
		assertArrayEquals(new double[] { 2, 0 }, softCentroids[0].getData(), 1e-12);
		assertArrayEquals(new double[] { 0, 15 }, softCentroids[1].getData(), 1e-12);

		// confusion table: clusters by classes
		data.setNaturalClasses(new HardClustering(data, 2, new int[] { 1, 1, 0, 0, 0 }));
		// Rows are clusters and columns are classes. Cluster 0 (objects 0, 1, 2) meets class 1
		// twice and class 0 once; cluster 1 (objects 3, 4) meets class 0 twice.
		assertArrayEquals(new int[][] { { 1, 2 }, { 2, 0 } }, ClusterUtils.buildConfusionTable(hard));
	}
}
