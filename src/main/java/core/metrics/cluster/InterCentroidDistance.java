/*
 * Measures how far apart two clusters are by building each cluster's mean vector from the dataset
 * and passing both to the configured metric's distance. A sparse column dataset is summed one
 * feature row at a time through a membership table, and any other dataset is summed one object at
 * a time. The result is a distance, so isSimilarity reports false.
 */
package core.metrics.cluster;

import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import java.util.ArrayList;

import matrix.DoubleVector;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

import misc.util.IntArrays;

public class InterCentroidDistance implements InterClusterMetric {

	protected Dataset dataset;
	protected SimilarityMetric metric;

	// Instantiates a new centroid distance measure using the given metric.
	public InterCentroidDistance(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	// Evaluates the distance between two clusters.
	@Override
	public double evaluate(ArrayList<Integer> cluster1,
			ArrayList<Integer> cluster2) {
		int n = dataset.size();
		int featureCount = dataset.features();
		double[][] centroidData = new double[2][featureCount];
		int[] clusterSizes = { cluster1.size(), cluster2.size() };

		if (DataUtils.isSparse(dataset)) {
			SparseRowMatrix A = (SparseRowMatrix) dataset
					.getFeatureObjectMatrix();
			double data[] = A.getData();
			int[] columnIndex = A.getColumnIndices();
			int[] rowPointer = A.getRowPointers();
			// Maps each object to 0 for cluster1, 1 for cluster2 or -1 for neither. A single pass
			// over a feature row can then credit each stored value to the right cluster's
			// centroid.
			int[] membership = IntArrays.create(n, -1);

			for (int objectIndex : cluster1) {
				membership[objectIndex] = 0;
			}

			for (int objectIndex : cluster2) {
				membership[objectIndex] = 1;
			}

			for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
				int low = rowPointer[featureIndex];
				int valueIndex = rowPointer[featureIndex + 1];
				
				while (--valueIndex >= low) {
					int objectIndex = columnIndex[valueIndex];

					if (membership[objectIndex] != -1) {
						centroidData[membership[objectIndex]][featureIndex] += data[valueIndex];
					}
				}

				// Dividing right after each feature row is summed gives that feature's mean; for
				// example, values 4 and 2 in a cluster of size 2 give 3.0. An empty cluster's
				// centroid stays all zeros.
				for (int clusterIndex = 0; clusterIndex < 2; clusterIndex++) {
					if (clusterSizes[clusterIndex] != 0) {
						centroidData[clusterIndex][featureIndex] /= clusterSizes[clusterIndex];
					}
				}
			}
		} else {
			for (int objectIndex : cluster1) {
				DoubleVector el = dataset.getObject(objectIndex);

				for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
					centroidData[0][featureIndex] += el.getQuick(featureIndex);
				}
			}

			for (int objectIndex : cluster2) {
				DoubleVector el = dataset.getObject(objectIndex);

				for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
					centroidData[1][featureIndex] += el.getQuick(featureIndex);
				}
			}

			// Same per-cluster mean as the sparse path, taken once all objects are summed. The
			// size check leaves an empty cluster at the zero vector instead of dividing by zero.
			for (int clusterIndex = 0; clusterIndex < 2; clusterIndex++) {
				if (clusterSizes[clusterIndex] > 0) {
					for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
						centroidData[clusterIndex][featureIndex] /= clusterSizes[clusterIndex];
					}
				}
			}
		}

		return metric.distance(new DenseVector(centroidData[0]),
				new DenseVector(centroidData[1]));
	}

	// Returns true if the measure is a similarity measure.
	@Override
	public boolean isSimilarity() {
		return false;
	}
	
	public SimilarityMetric getMetric() {
		return metric;
	}

	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(metric="
				+ this.metric.toString().toLowerCase() + ")";
	}

}
