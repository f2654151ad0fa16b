package core.validation.external;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.HardClustering;
import core.data.RowDataset;
import core.validation.external.util.HungarianAssignment;
import matrix.dense.DenseMatrix;

/**
 * Six objects, classes {0,1,2} {3,4,5}, clusters {0,1} {2,3,4,5}. Of the 15 pairs, a = 4 share
 * class and cluster, b = 2 share only the class, c = 3 only the cluster and d = 6 neither; the
 * confusion table (cluster x class) is {2,0} {1,3}.
 */
class ExternalIndicesTest {

	static final double EPS = 1e-12;

	static HardClustering clustering() {
		RowDataset d = new RowDataset(new DenseMatrix(6, 1));
		d.setNaturalClasses(new HardClustering(d, 2, new int[] {0, 0, 0, 1, 1, 1}));
		return new HardClustering(d, 2, new int[] {0, 0, 1, 1, 1, 1});
	}

	static double validate(ExternalValidationIndex index) throws Exception {
		return index.validate(clustering());
	}

	@Test
	void randIndex() throws Exception {
		assertEquals(10 / 15., validate(new RandIndex()), EPS);
	}

	@Test
	void correctedRandIndex() throws Exception {
		// (4 - 7*6/15) / ((7+6)/2 - 7*6/15) from the table's pair counts
		assertEquals(12 / 37., validate(new CorrectedRandIndex()), EPS);
	}

	@Test
	void jaccardIndex() throws Exception {
		assertEquals(4 / 9., validate(new JaccardIndex()), EPS);
	}

	@Test
	void fowlkesMallowsIndex() throws Exception {
		assertEquals(Math.sqrt(4 / 6. * 4 / 7.), validate(new FowlkesMallowsIndex()), EPS);
	}

	@Test
	void pairwiseFMeasure() throws Exception {
		// precision 4/7, recall 4/6
		assertEquals(8 / 13., validate(new PairwiseFMeasure()), EPS);
	}

	@Test
	void fMeasure() throws Exception {
		// class 0 best matched by cluster 0 (F 0.8), class 1 by cluster 1 (F 6/7)
		assertEquals(0.5 * 0.8 + 0.5 * 6 / 7., validate(new FMeasure()), EPS);
	}

	@Test
	void nmiMeasure() throws Exception {
		double mi = Math.log(2) / 6 + Math.log(1.5) / 2;
		double hClusters = -(Math.log(1 / 3.) / 3 + 2 * Math.log(2 / 3.) / 3);
		assertEquals(mi / Math.sqrt(hClusters * Math.log(2)), validate(new NMIMeasure()), EPS);
		// halves of 50000 objects, whose product of sizes is beyond int range
		int[] halves = new int[100000];
		java.util.Arrays.fill(halves, 50000, 100000, 1);
		assertEquals(1, new NMIMeasure().compare(2, halves, 2, halves), EPS);
	}

	@Test
	void purityIndex() throws Exception {
		assertEquals(5 / 6., validate(new PurityIndex()), EPS);
	}

	@Test
	void entropyIndex() throws Exception {
		// only cluster 1 (weight 4/6) is mixed, 1:3, normalised by ln 2
		double h = -(0.25 * Math.log(0.25) + 0.75 * Math.log(0.75)) / Math.log(2);
		assertEquals(4 / 6. * h, validate(new EntropyIndex()), EPS);
	}

	@Test
	void classAccuracy() throws Exception {
		assertEquals(5 / 6., validate(new ClassAccuracy()), EPS);
	}

	@Test
	void partitionDistanceAndSimilarity() throws Exception {
		// the best one-to-one match covers 5 of 6 objects
		assertEquals(1 / 5., validate(new PartitionDistance()), EPS);
		assertEquals(4 / 5., validate(new PartitionSimilarity()), EPS);
	}

	@Test
	void predictionStrength() throws Exception {
		// cluster 1 keeps 3 of its 6 pairs within a class
		assertEquals(0.5, validate(new PredictionStrength()), EPS);
		// objects 2 and 3 have no class: cluster 0 keeps only the pair (0, 1), of two classes
		RowDataset d = new RowDataset(new DenseMatrix(8, 1));
		d.setNaturalClasses(new HardClustering(d, 3, new int[] {0, 1, -1, -1, 2, 2, 2, 2}));
		assertEquals(0, new PredictionStrength().validate(new HardClustering(d, 2, new int[] {0, 0, 0, 0, 1, 1, 1, 1})), EPS);
	}

	@Test
	void partitionMatchingReadsTheMatchedClassOfEachCluster() throws Exception {
		int[] classes = {0, 0, 0, 1, 1, 1, 2, 2, 2, 2};
		int[] rotated = {1, 1, 1, 2, 2, 2, 0, 0, 0, 0};
		assertEquals(0, new PartitionDistance().compare(3, rotated, 3, classes), EPS);
		assertEquals(1, new PartitionSimilarity().compare(3, rotated, 3, classes), EPS);
		assertEquals(1, new PartitionSimilarity().compare(3, classes, 3, classes), EPS);
		// class 2 split over clusters 2 and 3: one of them is unmatched, 8 of 10 objects match
		int[] four = {0, 0, 0, 1, 1, 1, 2, 2, 3, 3};
		assertEquals(2 / 9., new PartitionDistance().compare(4, four, 3, classes), EPS);
		assertEquals(7 / 9., new PartitionSimilarity().compare(4, four, 3, classes), EPS);
		assertEquals(2 / 9., new PartitionDistance().compare(3, classes, 4, four), EPS);
		// fractional costs: the cheapest assignment 0.3 + 0.5 + 0.1 matches columns to rows 0, 2, 1
		double[][] costs = {{0.3, 0.8, 0.8}, {0.1, 0.3, 0.1}, {0.1, 0.5, 0.6}};
		DenseMatrix C = new DenseMatrix(3, 3);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				C.setQuick(r, c, costs[r][c]);
		assertArrayEquals(new int[] {0, 2, 1}, new HungarianAssignment().match(C));
	}
}
