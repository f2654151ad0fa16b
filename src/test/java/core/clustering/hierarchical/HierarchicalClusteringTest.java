/*
 * Tests the hierarchical clusterers on small point sets whose right answer is known. A
 * one-dimensional chain tests the linkages, a line tests agglomerating from merged tree nodes, and
 * nearly orthogonal axis groups test buckshot, bisecting k-means and the kernel agglomerative
 * clusterer. Datasets come from points(), one object per row, or from axes(). assertGroups
 * compares memberships pair by pair, so the numbering of the clusters does not matter.
 */
package core.clustering.hierarchical;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.cluster.InterClusterDistance;
import core.metrics.cluster.InterClusterSimilarity;
import core.metrics.cluster.Linkage;
import core.metrics.kernel.LinearKernel;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.EuclideanDistance;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;

class HierarchicalClusteringTest {

	/** Object i has coordinates rows[i]. */
	static Dataset points(double[]... rows) {
		// Every row is taken to have the length of the first.
		DenseMatrix A = new DenseMatrix(rows.length, rows[0].length);
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length; j++)
				A.setQuick(i, j, rows[i][j]);
		return new RowDataset(A);
	}

	/**
	 * groups x perGroup objects; object i lies near axis i % groups (10 + i/10 on it, sqrt(i)/3 on
	 * the next axis), so the groups are far apart and nearly orthogonal.
	 */
	static Dataset axes(int groups, int perGroup) {
		double[][] rows = new double[groups * perGroup][groups];
		for (int i = 0; i < rows.length; i++) {
			// With two groups, object 5 gets 10.5 on axis 1 and sqrt(5)/3, about 0.75, on axis 0.
			rows[i][i % groups] = 10 + i / 10.0;
			rows[i][(i + 1) % groups] = Math.sqrt(i) / 3;
		}
		return points(rows);
	}

	/** Same partition as object i in group i % groups, up to the numbering of the clusters. */
	static void assertGroups(int groups, int[] membership) {
		for (int i = 0; i < membership.length; i++) {
			// Every object must be assigned, so a -1 fails before any pair is compared.
			assertNotEquals(-1, membership[i]);
			for (int j = 0; j < i; j++)
				assertEquals(i % groups == j % groups, membership[i] == membership[j], Arrays.toString(membership));
		}
	}

	@Test
	void agglomerativeClustererFollowsItsLinkage() throws ClusteringException {
		// 1-D chain 0, 1, 2.1, 3.3, 4.6 with 6.0 after the widest gap: single linkage cuts the
		// widest gap; complete and average linkage keep clusters compact and cut at 3.3 | 4.6
		double[] x = { 0, 1, 2.1, 3.3, 4.6, 6.0 };
		double[][] rows = new double[x.length][];
		for (int i = 0; i < x.length; i++)
			rows[i] = new double[] { x[i] };
		Dataset chain = points(rows);
		SymMatrix D = new EuclideanDistance().buildDistanceMatrix(chain);
		// S = exp(-d) falls as distance grows, so merging by highest similarity should follow the
		// same order as merging by lowest distance. The loop sets only entries with j <= i.
		SymMatrix S = new SymMatrix(x.length);
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j <= i; j++)
				S.setQuick(i, j, Math.exp(-D.getQuick(i, j)));

		// Every linkage other than SINGLE is expected to give the compact split.
		for (Linkage linkage : Linkage.values()) {
			// The gaps along the chain are 1, 1.1, 1.2, 1.3 and 1.4, so the widest lies between
			// 4.6 and 6.0.
			int[] expected = linkage == Linkage.SINGLE ? new int[] { 0, 0, 0, 0, 0, 1 } : new int[] { 0, 0, 0, 0, 1, 1 };
			HardClustering byDistance = new AgglomerativeClusterer(new InterClusterDistance(D, linkage), 2).findClusters(chain);
			assertArrayEquals(expected, byDistance.getMembership(), linkage + " distance");
			HardClustering bySimilarity = new AgglomerativeClusterer(new InterClusterSimilarity(S, linkage), 2).findClusters(chain);
			assertArrayEquals(expected, bySimilarity.getMembership(), linkage + " similarity");
		}

		// masked-out objects stay unassigned
		AgglomerativeClusterer masked = new AgglomerativeClusterer(new InterClusterDistance(D, Linkage.SINGLE), 2);
		// With 4.6 masked out, 3.3 and 6.0 become neighbours with a gap of 2.7, still the widest.
		// So 6.0 alone forms cluster 1 and object 4 stays -1.
		masked.setMask(new boolean[] { true, true, true, true, false, true });
		assertArrayEquals(new int[] { 0, 0, 0, 0, -1, 1 }, masked.findClusters(chain).getMembership());
	}

	@Test
	void agglomerationKeepsMergedNodesTogether() {
		// start from nodes {0, 3} (a merged node of the cluster tree), {1}, {2}: 0 and 3 stay
		// together although 3 is far from 0
		Dataset line = points(new double[] { 0 }, new double[] { 0.5 }, new double[] { 9 }, new double[] { 10 });
		ClusterNode first = new ClusterNode(0);
		first.add(0);
		ClusterNode far = new ClusterNode(3);
		far.add(3);
		first.merge(far);
		ArrayList<ClusterNode> nodes = new ArrayList<>();
		nodes.add(first);
		for (int i = 1; i <= 2; i++) {
			ClusterNode node = new ClusterNode(i);
			node.add(i);
			nodes.add(node);
		}
		SymMatrix D = new EuclideanDistance().buildDistanceMatrix(line);
		// The single-linkage distances between the starting nodes are {0,3}-{1}: min(0.5, 9.5) =
		// 0.5; {0,3}-{2}: min(9, 1) = 1; and {1}-{2}: 8.5. So {0,3} absorbs {1}, and {2} stays
		// alone.
		HardClustering c = new AgglomerativeClusterer(new InterClusterDistance(D, Linkage.SINGLE), 2).agglomerate(line, nodes);
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, c.getMembership());
	}

	@Test
	void buckshotAndBisectingFindTheGroups() throws ClusteringException {
		// Ten repetitions, each with fresh datasets and clusterers, make a result that depends on
		// chance more likely to show.
		for (int run = 0; run < 10; run++) {
			Dataset two = axes(2, 8);
			SymMatrix S = new CosineSimilarity().buildSimilarityMatrix(two);
			assertGroups(2, new BuckshotClusterer(S, 2).findClusters(two).getMembership());

			Dataset three = axes(3, 4);
			BisectingKMeans bisecting = new BisectingKMeans(3);
			assertGroups(3, bisecting.findClusters(three).getMembership());
			// The same bisecting instance is run again after its cluster selection is switched to
			// SIZE, so both selection rules are checked.
			bisecting.setClusterSelection(BisectingKMeans.ClusterSelection.SIZE);
			assertGroups(3, bisecting.findClusters(three).getMembership());
		}
	}

	@Test
	void kernelAgglomerativeClustererFindsTheGroups() throws ClusteringException {
		Dataset two = axes(2, 4);
		// The kernel is built from the cosine similarities of the 8 objects, under which the two
		// nearly orthogonal groups lie far apart.
		LinearKernel kernel = new LinearKernel(two, new CosineSimilarity().buildSimilarityMatrix(two));
		assertGroups(2, new KernelAgglomerativeClusterer(kernel, 2).findClusters(two).getMembership());
	}
}
