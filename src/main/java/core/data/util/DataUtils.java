/*
 * Static helpers that average a dataset's objects into a centroid, pick the object nearest that
 * centroid, rank objects by a symmetric similarity matrix, and tell how a dataset is stored.
 * getMedianIndex builds on getCentroid, and the all-objects getNearestNeighbors runs the
 * single-object form once per row of the matrix.
 */
package core.data.util;

import core.data.ColDataset;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.EuclideanDistance;
import core.metrics.similarity.SimilarityMetric;

import java.util.Arrays;
import java.util.Comparator;

import matrix.DoubleVector;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;
import matrix.util.math.Functions;

public final class DataUtils {

	private DataUtils() {
	}
	
	/*
	 * Returns the dataset centroid
	 */
	public static DenseVector getCentroid(Dataset dataset) {
		int n = dataset.size();
		int m = dataset.features();
		DenseVector dataCentroid = new DenseVector(m);
		double[] centroidData = dataCentroid.getData();

		// Sparse path: row featureIndex of the feature-object matrix holds that feature's stored
		// values for all objects, and absent entries are zeros that add nothing. Walking back from
		// the row end to rowPointer[featureIndex] sums them; for example, stored values 2 and 6
		// over 4 objects sum to 8, then become 2.0 after the division below.
		if (DataUtils.isSparse(dataset)) {
			SparseRowMatrix A = (SparseRowMatrix) dataset
					.getFeatureObjectMatrix();
			double[] data = A.getData();
			int[] rowPointer = A.getRowPointers();

			for (int featureIndex = 0; featureIndex < m; featureIndex++) {
				int low = rowPointer[featureIndex];
				int valueIndex = rowPointer[featureIndex + 1];

				while (--valueIndex >= low) {
					centroidData[featureIndex] += data[valueIndex];
				}
			}
		} else {
			for (int obIndex = 0; obIndex < n; obIndex++) {
				DoubleVector el = dataset.getObject(obIndex);

				for (int featureIndex = 0; featureIndex < m; featureIndex++) {
					dataCentroid.add(featureIndex, el.getQuick(featureIndex));
				}
			}
		}

		// Both paths leave raw sums, so one division by the object count n turns each feature's
		// sum into its mean.
		dataCentroid.assign(Functions.div(n));

		return dataCentroid;
	}

	/*
	 * Returns the index of the object most similar to the dataset centroid
	 * according to the given metric
	 */
	public static int getMedianIndex(Dataset dataset, SimilarityMetric metric) {
		int n = dataset.size();
		DoubleVector centroid = DataUtils.getCentroid(dataset);
		// Starts below any finite score. The strict > keeps the first of tied objects, and an
		// empty dataset returns index 0.
		double simMax = -Double.MAX_VALUE;
		int medianIndex = 0;

		for (int obIndex = 0; obIndex < n; obIndex++) {
			DoubleVector object = dataset.getObject(obIndex);
			double sim = metric.similarity(object, centroid);

			if (sim > simMax) {
				simMax = sim;
				medianIndex = obIndex;
			}
		}

		return medianIndex;
	}
	
	/*
	 * Ranks all the objects according to some similarity function and returns
	 * its k nearest neighbors
	 */
	public static int[] getNearestNeighbors(int objectIndex, int k, final SymMatrix S) {
		Integer[] list = new Integer[S.rows()];

		for (int i = 0; i < list.length; i++) {
			list[i] = new Integer(i);
		}
		
		// Orders every row index by its similarity to objectIndex, highest first, so the nearest
		// neighbours lead the list.
		Arrays.sort(list, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				double d1 = S.getQuick(objectIndex, o1); 
				double d2 = S.getQuick(objectIndex, o2); 
				return Double.compare(d2, d1);	            
			}
		});
	
		int[] neighborIndices = new int[k];
		int count = 0;
		int listIndex = 0;

		// Takes the first k indices other than objectIndex itself, wherever the sort placed it. k
		// must be at most S.rows() - 1, or listIndex runs past the end of the list.
		while (count < k) {
			int index = list[listIndex];

			if (index != objectIndex) {
				neighborIndices[count++] = index;
			}

			listIndex++;
		}

		return neighborIndices;
	}
	
	/*
	 * Returns the k nearest neighbors for the all objects in the dataset
	 */
	public static int[][] getNearestNeighbors(int k, SymMatrix S) {
		int n = S.rows();
		int[][] neighborLists = new int[n][];

		// Calculates each objects nearest neighbors according to the similarity
		// matrix
		for (int objectIndex = 0; objectIndex < n; objectIndex++) {
			neighborLists[objectIndex] = getNearestNeighbors(objectIndex, k, S);
		}

		return neighborLists;
	}
	
	/*
	 * Returns true if the dataset is represented by a sparse feature-object
	 * matrix, false otherwise
	 */
	public static boolean isSparse(Dataset dataset) {
		// Only a ColDataset backed by a SparseRowMatrix counts as sparse, and the sparse paths
		// that cast to SparseRowMatrix rely on that.
		if (dataset instanceof ColDataset
				&& dataset.getFeatureObjectMatrix() instanceof SparseRowMatrix) {
			return true;
		}

		return false;
	}

	/**
	 * Checks the matrix the dataset is stored in: the object-feature matrix for a RowDataset, and
	 * the feature-object matrix for any other dataset.
	 */
	public static boolean isDense(Dataset dataset) {
		if (dataset instanceof RowDataset) {
			return (dataset.getObjectFeatureMatrix() instanceof DenseMatrix);
		}
		
		return (dataset.getFeatureObjectMatrix() instanceof DenseMatrix);
	}
	
	public static SimilarityMetric getDefaultSimilarityMetric() {
		return new CosineSimilarity();
	}

	public static SimilarityMetric getDefaultDistanceMetric() {
		return new EuclideanDistance();
	}

}
