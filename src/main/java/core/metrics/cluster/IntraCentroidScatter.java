package core.metrics.cluster;

import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import java.util.ArrayList;

import matrix.DoubleVector;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

import misc.util.IntArrays;

/*
 * Average Dispersion evaluates a cluster by determining how far the typical member is from the cluster centroid
 * 
 * S(k) = 1/N(k) * sum (d(i)) 
 * where d(i) is the distance between the object i to the cluster centroid
 */
public class IntraCentroidScatter implements IntraClusterMetric {

	protected Dataset dataset;
	protected SimilarityMetric metric;

	// Instantiates a new centroid scatter measure using the given metric.
	public IntraCentroidScatter(Dataset dataset, SimilarityMetric metric) {
		this.dataset = dataset;
		this.metric = metric;
	}

	// Evaluates the scatter of the objects in a cluster
	@Override
	public double evaluate(ArrayList<Integer> cluster) {
		int n = dataset.size();
		int featureCount = dataset.features();
		double[] centroidData = new double[featureCount];
		int clusterSize = cluster.size();

		// An empty cluster gets the worst possible scatter
		if (clusterSize == 0) {
			return Double.MAX_VALUE;
		}

		if (DataUtils.isSparse(dataset)) {
			SparseRowMatrix A = (SparseRowMatrix) dataset
					.getFeatureObjectMatrix();
			double[] data = A.getData();
			int[] columnIndex = A.getColumnIndices();
			int[] rowPointer = A.getRowPointers();
			// -1 marks non-members, so the sparse feature rows can be filtered without looking up
			// each object's cluster.
			int[] membership = IntArrays.create(n, -1);

			for (int objectIndex : cluster) {
				membership[objectIndex] = 0;
			}

			for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
				int low = rowPointer[featureIndex];
				int valueIndex = rowPointer[featureIndex + 1];

				while (--valueIndex >= low) {
					int objectIndex = columnIndex[valueIndex];

					if (membership[objectIndex] != -1) {
						centroidData[featureIndex] += data[valueIndex];
					}
				}
			}
		} else {
			for (int objectIndex : cluster) {
				DoubleVector el = dataset.getObject(objectIndex);

				for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
					centroidData[featureIndex] += el.getQuick(featureIndex);
				}
			}
		}

		// Both branches leave raw sums, so this single division produces the centroid for either
		// path.
		for (int featureIndex = 0; featureIndex < featureCount; featureIndex++) {
			centroidData[featureIndex] /= clusterSize;
		}

		double distance = 0;
		DenseVector centroid = new DenseVector(centroidData);
		
		// The centroid is passed as the first argument to the metric.
		for (int objectIndex: cluster)
			distance += metric.distance(centroid, dataset.getObject(objectIndex));
		
		// This averages the member distances. For example, distances 1, 2 and 3 give 2.
		distance /= clusterSize; 
		return distance;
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
