/*
 * Tests the data layer: row- and column-oriented datasets over the same values, embeddings, the
 * tab and ARFF readers and writers, and the DataUtils helpers. Each dataset test builds its values
 * in the test and checks sizes, ids, values and natural classes after reading, copying or writing;
 * the DataUtils checks repeat on dense and sparse storage.
 */
package core.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import core.clustering.HardClustering;
import core.clustering.spectral.util.Embedding;
import core.data.io.ARFFDataStorage;
import core.data.io.TabDataStorage;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.EuclideanDistance;
import matrix.DoubleVector;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

class DataTest {

	/** 3 objects x 2 features: (1,2), (3,4), (5,9). */
	private static DenseMatrix objectByFeature() {
		DenseMatrix A = new DenseMatrix(3, 2);
		double[][] rows = { { 1, 2 }, { 3, 4 }, { 5, 9 } };
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				A.setQuick(i, j, rows[i][j]);
			}
		}
		return A;
	}

	private static DenseMatrix transpose(DenseMatrix A) {
		// ColDataset reads a feature x object matrix, so the object x feature rows are copied into
		// a 2 x 3 transpose.
		DenseMatrix T = new DenseMatrix(A.columns(), A.rows());
		for (int i = 0; i < A.rows(); i++) {
			for (int j = 0; j < A.columns(); j++) {
				T.setQuick(j, i, A.getQuick(i, j));
			}
		}
		return T;
	}

	@Test
	void rowAndColumnDatasetsInMemory() {
		DenseMatrix A = objectByFeature();
		Dataset[] sets = { new RowDataset("r", A, new String[] { "a", "b", "c" }, new String[] { "f", "g" }),
				new ColDataset("c", transpose(A), new String[] { "a", "b", "c" }, new String[] { "f", "g" }) };
		for (Dataset d : sets) {
			assertEquals(3, d.size());
			assertEquals(2, d.features());
			// getData takes the object, then the feature, in both layouts: object 2, feature 1 is
			// 9.
			assertEquals(9, d.getData(2, 1));
			assertEquals(2, d.indexOfObject("c"));
			assertEquals(1, d.indexOfFeature("g"));
			assertEquals(-1, d.indexOfObject("z"));
			d.setNaturalClasses(new HardClustering(d, 2, new int[] { 0, 0, 1 }));
			assertEquals(1, d.getNaturalClasses().getClusterIndex(2));

			DoubleVector ob = d.getObject(1);
			DoubleVector feature = d.getFeature(1);
			assertEquals(4, ob.getQuick(1));
			assertEquals(9, feature.getQuick(2));
			Dataset copy = d.clone();
			// Changes to the clone's values and ids leave the original unchanged.
			copy.setData(1, 1, -1);
			copy.setObjectId(0, "changed");
			assertEquals(4, d.getData(1, 1));
			assertEquals("a", d.getObjectId(0));
			assertEquals(-1, copy.getData(1, 1));
			// views are live
			d.setData(1, 1, 40);
			d.setData(2, 1, 90);
			// Vectors fetched before the writes see the new values.
			assertEquals(40, ob.getQuick(1));
			assertEquals(90, feature.getQuick(2));
		}
		// a RowDataset and a ColDataset share object (0,1) as row and column
		assertEquals(2, new RowDataset(A).getObject(0).getQuick(1));
		assertEquals(2, new ColDataset(A).getObject(1).getQuick(0));
	}

	@Test
	void embeddingIsUnipartiteOrBipartite() {
		RowDataset d = new RowDataset(objectByFeature());
		// With 3 objects and 2 features, 3 rows means objects only and 5 rows means objects then
		// features, so size is 5; 4 rows fits neither and is rejected.
		assertFalse(new Embedding(d, new DenseMatrix(3, 4)).isBipartite());
		Embedding both = new Embedding(d, new DenseMatrix(5, 2));
		assertTrue(both.isBipartite());
		assertSame(d, both.getOriginalDataset());
		assertEquals(5, both.size());
		assertThrows(IllegalArgumentException.class, () -> new Embedding(d, new DenseMatrix(4, 2)));
	}

	@Test
	void tabRoundTripKeepsNaturalClasses() throws IOException {
		// The header gives the object and feature counts and the feature names; each line then
		// gives object id, class label and values.
		String file = "3\t2\tf\tg\nx\ta\t1.5\t2\ny\tb\t3\t4\nz\ta\t5\t6\n";
		TabDataStorage storage = new TabDataStorage();
		RowDataset first = storage.readData(new StringReader(file), "t");
		StringWriter out = new StringWriter();
		storage.writeData(out, first);
		RowDataset second = storage.readData(new StringReader(out.toString()), "t");
		assertEquals(3, second.size());
		assertEquals("g", second.getFeatureId(1));
		assertEquals("y", second.getObjectId(1));
		assertEquals(1.5, second.getData(0, 0));
		assertEquals(6, second.getData(2, 1));
		HardClustering classes = second.getNaturalClasses();
		assertNotNull(classes);
		// Classes are numbered by first appearance, a then b, and keep the labels as cluster
		// names.
		assertArrayEquals(new int[] { 0, 1, 0 }, classes.getMembership());
		assertEquals("a", classes.getClusterName(0));
		assertEquals("b", classes.getClusterName(1));

		// classes without names are written under generated names
		first.setNaturalClasses(new HardClustering(first, 2, new int[] { 1, 0, 1 }));
		out = new StringWriter();
		storage.writeData(out, first);
		classes = storage.readData(new StringReader(out.toString()), "t").getNaturalClasses();
		assertNotNull(classes);
		// The unnamed classes {1, 0, 1} come back as {0, 1, 0}, renumbered by first appearance.
		assertArrayEquals(new int[] { 0, 1, 0 }, classes.getMembership());

		// a header that promises more objects than the file holds
		assertThrows(IOException.class, () -> storage.readData(new StringReader("4\t2\tf\tg\nx\ta\t1\t2\n"), "t"));
	}

	@Test
	void arffWithClassAttribute() throws IOException {
		// The relation name becomes the dataset id, the numeric and real attributes become
		// features, and the nominal class {yes, no} becomes the natural classes in declared order,
		// so no is 1; the spaces after the commas of the last row are accepted.
		String arff = "% comment\n@relation toy\n@attribute width numeric\n@attribute height real\n"
				+ "@attribute class {yes,no}\n@data\n1,2,no\n3.5,4,yes\n5, 6, no\n";
		RowDataset d = new ARFFDataStorage().readData(new StringReader(arff));
		assertEquals("toy", d.getDatasetId());
		assertEquals(3, d.size());
		assertEquals(1, d.indexOfFeature("height"));
		assertEquals(3.5, d.getData(1, 0));
		assertEquals(6, d.getData(2, 1));
		HardClustering classes = d.getNaturalClasses();
		assertArrayEquals(new int[] { 1, 0, 1 }, classes.getMembership());
		assertEquals("no", classes.getClusterName(1));
	}

	@Test
	void dataUtilsOnDenseAndSparse() {
		// objects (0,0), (2,0), (0,2), (2,2), (1,1): centroid (1,1), median object 4
		DenseMatrix A = new DenseMatrix(2, 5);
		double[][] obs = { { 0, 0 }, { 2, 0 }, { 0, 2 }, { 2, 2 }, { 1, 1 } };
		for (int o = 0; o < 5; o++) {
			A.setQuick(0, o, obs[o][0]);
			A.setQuick(1, o, obs[o][1]);
		}
		Dataset dense = new ColDataset(A);
		Dataset sparse = new ColDataset(new SparseRowMatrix(A));
		for (Dataset d : new Dataset[] { dense, sparse }) {
			DoubleVector c = DataUtils.getCentroid(d);
			assertEquals(1, c.getQuick(0), 1e-12);
			assertEquals(1, c.getQuick(1), 1e-12);
			// Object 4 at (1, 1) is sqrt 2 from each corner, about 5.66 in total, while corner (0,
			// 0) sums 2 + 2 + 2.83 + 1.41, about 8.24.
			assertEquals(4, DataUtils.getMedianIndex(d, new EuclideanDistance()));
		}
		assertTrue(DataUtils.isSparse(sparse));
		assertFalse(DataUtils.isDense(sparse));
		assertFalse(DataUtils.isSparse(dense));
		assertTrue(DataUtils.isDense(dense));
		// A RowDataset over the same dense A counts as dense too.
		assertTrue(DataUtils.isDense(new RowDataset(A)));
		assertTrue(DataUtils.getDefaultSimilarityMetric() instanceof CosineSimilarity);
		assertTrue(DataUtils.getDefaultDistanceMetric() instanceof EuclideanDistance);

		// neighbours by similarity exp(-distance): object 4 is nearest to every corner
		var S = new EuclideanDistance().buildSimilarityMatrix(dense);
		// Objects 1 and 2 are both at distance 2 from object 0, and the lower index comes first.
		assertArrayEquals(new int[] { 4, 1 }, DataUtils.getNearestNeighbors(0, 2, S));
		int[][] all = DataUtils.getNearestNeighbors(1, S);
		for (int o = 0; o < 4; o++) {
			assertArrayEquals(new int[] { 4 }, all[o]);
		}
		// An object is not its own neighbour; object 4 is equally near all four corners and gets
		// the lowest index, 0.
		assertArrayEquals(new int[] { 0 }, all[4]);
	}
}
