/*
 * Checks internal validity indices against hand-worked values, mostly on the 1-D dataset D with a
 * GOOD clustering that follows its two groups and a BAD one that mixes them. The helpers line and
 * data build a RowDataset from literal rows, setting each value with setData. Each test builds an
 * index from a dataset and metric, or from cluster-level measures, calls validate and, where the
 * index exposes them, compares its object and cluster scores too.
 */
package core.validation.internal;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.HardClustering;
import core.data.RowDataset;
import core.metrics.cluster.InterCentroidDistance;
import core.metrics.cluster.InterClusterDistance;
import core.metrics.cluster.IntraCentroidScatter;
import core.metrics.cluster.IntraClusterDistance;
import core.metrics.cluster.Linkage;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.EuclideanDistance;

/**
 * Mostly on the 1-D points {0, 1} and {10, 11}, clustered as the two groups (good) or across
 * them (bad).
 */
class InternalIndicesTest {

	/**
	 * Shared tolerance; tests whose expected values sum exp or log terms pass looser bounds of
	 * their own.
	 */
	static final double EPS = 1e-9;
	static final EuclideanDistance EUCLID = new EuclideanDistance();

	static RowDataset data(double[]... rows) {
		// The width comes from the first row, so at least one row must be given and all rows must
		// be as long.
		RowDataset d = new RowDataset(rows.length, rows[0].length);
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < rows[i].length; j++)
				d.setData(i, j, rows[i][j]);
		return d;
	}

	static RowDataset line(double... x) {
		double[][] rows = new double[x.length][];
		for (int i = 0; i < x.length; i++)
			rows[i] = new double[] {x[i]};
		return data(rows);
	}

	static final RowDataset D = line(0, 1, 10, 11);
	/**
	 * GOOD puts {0,1} and {10,11} together.
	 */
	static final HardClustering GOOD = new HardClustering(D, 2, new int[] {0, 0, 1, 1});
	/**
	 * BAD pairs 0 with 10 and 1 with 11.
	 */
	static final HardClustering BAD = new HardClustering(D, 2, new int[] {0, 1, 0, 1});

	@Test
	void silhouetteIndex() throws Exception {
		SilhouetteIndex index = new SilhouetteIndex(D, EUCLID);
		// a = 1 for every object; b = 10.5 for the outer points, 9.5 for the inner ones
		double outer = 1 - 1 / 10.5, inner = 1 - 1 / 9.5;
		// For object 0: a = 1, b = (10 + 11) / 2 = 10.5, score 1 - a/b; the four scores average as
		// two outer and two inner.
		assertEquals((outer + inner) / 2, index.validate(GOOD), EPS);
		assertArrayEquals(new double[] {outer, inner, inner, outer}, index.getObjectScores(), EPS);
		assertArrayEquals(new double[] {(outer + inner) / 2, (outer + inner) / 2}, index.getClusterScores(), EPS);
	}

	@Test
	void simSilhouetteIndex() throws Exception {
		SimSilhouetteIndex index = new SimSilhouetteIndex(D, EUCLID);
		// similarity exp(-d): a to the other member, b the mean to the other pair; (a-b)/(a+b)
		double a = Math.exp(-1), bOuter = (Math.exp(-10) + Math.exp(-11)) / 2, bInner = (Math.exp(-9) + Math.exp(-10)) / 2;
		double outer = (a - bOuter) / (a + bOuter), inner = (a - bInner) / (a + bInner);
		assertEquals((outer + inner) / 2, index.validate(GOOD), EPS);
		assertArrayEquals(new double[] {outer, inner, inner, outer}, index.getObjectScores(), EPS);
		assertArrayEquals(new double[] {(outer + inner) / 2, (outer + inner) / 2}, index.getClusterScores(), EPS);
		// Under BAD each object's partner is 10 away while a point 1 away sits in the other
		// cluster, so a < b and the scores turn negative.
		assertTrue(index.validate(BAD) < 0);
		// Two points near the x axis and two near the y axis, so cosine separates them by
		// direction.
		RowDataset angles = data(new double[] {1, 0}, new double[] {1, 0.1}, new double[] {0, 1}, new double[] {0.1, 1});
		index = new SimSilhouetteIndex(angles, new CosineSimilarity());
		assertTrue(index.validate(new HardClustering(angles, 2, new int[] {0, 0, 1, 1})) > 0.8);
		assertTrue(index.validate(new HardClustering(angles, 2, new int[] {0, 1, 0, 1})) < 0);
	}

	/**
	 * Centroids 0.5 and 10.5 lie 5 from the mean 5.5, giving B = 100 and W = 1; with k - 1 = 1 and
	 * n - k = 2 the index is 100 / 0.5 = 200.
	 */
	@Test
	void chIndex() throws Exception {
		// trace W = 4 * 0.25, trace B = 4 * 5^2; (B / (k-1)) / (W / (n-k))
		assertEquals(100 / (1 / 2.), new CHIndex(EUCLID).validate(GOOD), EPS);
	}

	@Test
	void hartiganIndex() throws Exception {
		// The expected value is log(W / B) with the W = 1 and B = 100 of the CH case.
		assertEquals(Math.log(1 / 100.), new HartiganIndex(EUCLID).validate(GOOD), 1e-6);
	}

	@Test
	void cIndex() throws Exception {
		// distances 1,1,9,10,10,11: two within-cluster pairs, bounds 1+1 and 10+11
		CIndex index = new CIndex(D, EUCLID);
		// GOOD's two within-cluster distances sum to 2, equal to the lower bound, so the index is
		// 0.
		assertEquals(0, index.validate(GOOD), EPS);
		// BAD's within pairs (0,10) and (1,11) sum to 20; with bounds 2 and 21 the index is (20 -
		// 2) / (21 - 2).
		assertEquals((20 - 2) / 19., index.validate(BAD), EPS);
		// the unassigned object 11 joins no pair: distances 1, 9, 10, the within-cluster one 9
		assertEquals(8 / 9., index.validate(new HardClustering(D, 2, new int[] {0, 1, 1, -1})), EPS);
	}

	@Test
	void bicIndex() throws Exception {
		// per cluster: size 2, distortion 0.5, variance 0.5, m = 1; 5 parameters, n = 4
		double cluster = -Math.log(2 * Math.PI) - Math.log(0.5) - 0.5 + 2 * Math.log(2);
		// Two cluster terms, minus n log n with n = 4, minus half the 5 parameters times log n.
		double expected = 2 * cluster - 4 * Math.log(4) - 2.5 * Math.log(4);
		assertEquals(expected, new BICIndex().validate(GOOD), EPS);
	}

	@Test
	void dunnIndex() throws Exception {
		// Clusters {0,1}, {10,11} and {30,32}: the nearest gap, from 1 to 10, is 9 and the widest
		// diameter is 2, so 9 / 2 = 4.5.
		RowDataset d = line(0, 1, 10, 11, 30, 32);
		DunnIndex index = new DunnIndex(new IntraClusterDistance(EUCLID.buildDistanceMatrix(d), Linkage.COMPLETE),
				new InterClusterDistance(EUCLID.buildDistanceMatrix(d), Linkage.SINGLE));
		// closest clusters 9 apart, widest diameter 2
		assertEquals(4.5, index.validate(new HardClustering(d, 3, new int[] {0, 0, 1, 1, 2, 2})), EPS);
	}

	@Test
	void dbIndex() throws Exception {
		RowDataset d = line(0, 1, 10, 11, 30, 32);
		DBIndex index = new DBIndex(new IntraCentroidScatter(d, EUCLID), new InterCentroidDistance(d, EUCLID));
		// scatters 0.5, 0.5, 1 around centroids 0.5, 10.5, 31
		double expected = (1 / 10. + 1 / 10. + 1.5 / 20.5) / 3;
		// Each cluster takes its largest (s_i + s_j) / centroid distance: 1/10 for the first two
		// and 1.5/20.5 for the third against the middle one; the mean of the three is expected.
		assertEquals(expected, index.validate(new HardClustering(d, 3, new int[] {0, 0, 1, 1, 2, 2})), 1e-8);
	}

	@Test
	void hybridClusteringIndex() throws Exception {
		RowDataset d = line(0, 1, 3, 4);
		// within: one pair of similarity exp(-1) per cluster of 2, over 4 objects; between: mean
		double within = 2 * (Math.exp(-1) / 2) / 4;
		// Cross-cluster distances are 3, 4, 2 and 3.
		double between = (Math.exp(-3) + Math.exp(-4) + Math.exp(-2) + Math.exp(-3)) / 4;
		double value = new HybridClusteringIndex(d, EUCLID).validate(new HardClustering(d, 2, new int[] {0, 0, 1, 1}));
		// The tolerance is relative to the value, as the expected ratio is built from
		// exponentials.
		assertEquals(within / between, value, 1e-5 * value);
	}
}
