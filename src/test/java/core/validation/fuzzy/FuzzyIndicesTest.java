/*
 * Tests three fuzzy validity indices on a soft clustering whose membership matrix V has one row
 * per object and one column per cluster, each row summing to 1.
 */
package core.validation.fuzzy;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import core.clustering.SoftClustering;
import core.data.RowDataset;
import matrix.dense.DenseMatrix;

/**
 * Three objects with cluster weights (1, 0), (0.5, 0.5) and (0.8, 0.2).
 */
class FuzzyIndicesTest {

	static final double EPS = 1e-12;

	static SoftClustering clustering() {
		double[][] w = {{1, 0}, {0.5, 0.5}, {0.8, 0.2}};
		DenseMatrix V = new DenseMatrix(3, 2);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				V.setQuick(i, j, w[i][j]);
		return new SoftClustering(new RowDataset(3, 1), V);
	}

	@Test
	void fuzzySilhouetteIndex() throws Exception {
		FuzzySilhouetteIndex index = new FuzzySilhouetteIndex();
		// 2 * best / (best + next) - 1 per object
		assertEquals(1.6 / 3, index.validate(clustering()), EPS);
		// For row (0.8, 0.2): 2 * 0.8 / 1.0 - 1 = 0.6; the scores 1, 0 and 0.6 average to 1.6/3.
		assertArrayEquals(new double[] {1, 0, 0.6}, index.getObjectScores(), EPS);
		// more clusters than objects
		DenseMatrix V = new DenseMatrix(1, 3);
		V.setQuick(0, 0, 0.6);
		V.setQuick(0, 1, 0.2);
		V.setQuick(0, 2, 0.2);
		// One object, three clusters: best 0.6 and next 0.2 give 1.2 / 0.8 - 1 = 0.5.
		assertEquals(0.5, index.validate(new SoftClustering(new RowDataset(1, 1), V)), EPS);
	}

	@Test
	void partitionEntropy() throws Exception {
		// Row entropies are 0 for (1,0), ln 2 for (0.5,0.5) and the sum shown for (0.8,0.2); their
		// mean is divided by ln 2.
		double rows = Math.log(2) - (0.8 * Math.log(0.8) + 0.2 * Math.log(0.2));
		assertEquals(rows / 3 / Math.log(2), new PartitionEntropy().validate(clustering()), EPS);
	}

	@Test
	void partitionCoefficient() throws Exception {
		// Sums of squared weights per row: 1, 0.25 + 0.25 = 0.5 and 0.64 + 0.04 = 0.68, averaged.
		assertEquals((1 + 0.5 + 0.68) / 3, new PartitionCoefficient().validate(clustering()), EPS);
	}
}
