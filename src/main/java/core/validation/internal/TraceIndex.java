package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.EuclideanDistance;
import core.metrics.similarity.SimilarityMetric;
import core.validation.ValidationException;

import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

/**
 * Implements several functions used for the Trace measures.
 * 
 */
abstract class TraceIndex implements InternalValidationIndex {

	protected SimilarityMetric metric;

	/**
	 * Constructor.
	 * 
	 * @param metric similarity metric
	 */
	public TraceIndex(SimilarityMetric metric) {
		this.metric = metric;
	}

	/**
	 * Constructor (defaults to Euclidean distance).
	 */
	public TraceIndex() {
		this(new EuclideanDistance());
	}

	/**
	 * Returns {trace(W), trace(B)}. W sums squared distances from each assigned object to its own
	 * cluster centroid. B sums squared distances from each centroid to the data centroid, weighted
	 * by cluster size. Objects with membership -1 add nothing to W.
	 */
	protected double[] calculateTrace(Clustering clustering) throws ValidationException {
		HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
		int[] clusterSizes = hardClustering.getClusterSizes();
		int[] membership = hardClustering.getMembership();
		Dataset dataset = hardClustering.getDataset();

		int n = membership.length;
		int k = clusterSizes.length;

		DenseVector[] centroids = ClusterUtils.buildCentroids(clustering);
		DenseVector dataCentroid = DataUtils.getCentroid(dataset);

		// calculate trace(W) (pooled within-group SSCPD)
		double traceW = 0.0d;

		if(!DataUtils.isSparse(dataset)) {
			// definition for all dense data

			for(int obIndex=0; obIndex<n; obIndex++) {
				int clusterIndex = membership[obIndex];

				if(clusterIndex == -1) {
					continue;
				}

				double diff = metric.distance(centroids[clusterIndex], dataset.getObject(obIndex));
				traceW += diff*diff;
			}
		} else {
			// array-valued definition for sparse data

			// for speed sparse rows are looped over, where the 
			// document vector for each term is retrieved

			SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();
			// The sparse branch uses 1 - cosine similarity to the centroid as the distance,
			// whatever metric is set. Rows of the feature-object matrix are features and column
			// indices are object indices.
			double[] data = A.getData();
			int[] columnIndex = A.getColumnIndices();
			int[] rowPointer = A.getRowPointers();
			int m = A.rows();

			double[] sim = new double[n];
			double[] elementLengths = new double[n];

			// elementLengths[obIndex] is the squared norm of each object, the sum of its squared
			// feature values.
			for(int i=0; i<data.length; i++) {
				elementLengths[columnIndex[i]] += data[i]*data[i];
			}

			double[][] centroidData = new double[k][];
			for(int clusterIndex=0; clusterIndex<k; clusterIndex++) {
				centroidData[clusterIndex] = centroids[clusterIndex].getData();
			}

			for(int featureIndex=0; featureIndex<m; featureIndex++) {
				// Walks the stored entries of row featureIndex backwards, from
				// rowPointer[featureIndex+1] - 1 down to rowPointer[featureIndex]. rowPointer
				// therefore needs m + 1 entries.
				for(int low=rowPointer[featureIndex], valueIndex=rowPointer[featureIndex+1]; --valueIndex>=low;) {
					int obIndex = columnIndex[valueIndex];
					int clusterIndex = membership[obIndex];

					if(clusterIndex == -1) {
						continue;
					}

					// sim[obIndex] accumulates the dot product of the object with its own cluster
					// centroid.
					sim[obIndex] += data[valueIndex]*centroidData[clusterIndex][featureIndex];
				}
			}

			double[] centroidLengths = new double[k];
			for(int clusterIndex=0; clusterIndex<k; clusterIndex++) {
				for(int featureIndex=0; featureIndex<m; featureIndex++) {
					centroidLengths[clusterIndex] += centroidData[clusterIndex][featureIndex] * centroidData[clusterIndex][featureIndex];
				}
			}

			for(int obIndex=0; obIndex<n; obIndex++) {
				int clusterIndex = membership[obIndex];

				if(clusterIndex == -1) {
					continue;
				}

				// cosine = dot / sqrt(|c|^2 * |x|^2). Example: dot 3 with squared lengths 4 and 9
				// gives cosine 0.5, diff 0.5, and 0.25 added to trace(W).
				double denom = (centroidLengths[clusterIndex] * elementLengths[obIndex]);

				// A zero-length object or centroid has no defined cosine and adds nothing.
				if(denom != 0.0d) {
					double diff = 1-sim[obIndex]/Math.sqrt(denom);
					traceW += diff*diff;
				}
			}
		}

		// calculate trace(B) (overall between-cluster SSCPD)
		double traceB = 0.0;

		for(int clusterIndex=0; clusterIndex<k; clusterIndex++) {
			// Empty clusters are skipped, so their centroid is never passed to the metric.
			if(clusterSizes[clusterIndex] == 0) {
				continue;
			}

			double diff = metric.distance(centroids[clusterIndex], dataCentroid);
			traceB += clusterSizes[clusterIndex] * diff*diff;
		}

		// store in array of length two
		// warning: do not change ordering of returned values
		return new double[]{traceW, traceB};
	}

	/**
	 * Getter for metric.
	 * 
	 * @return similarity metric
	 */
	public SimilarityMetric getMetric() {
		return metric;
	}

	/**
	 * Setter for metric.
	 * 
	 * @param metric similarity metric
	 */
	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String toString() {
		return new StringBuilder()
		.append(getClass().getSimpleName())
		.append(" (metric=").append(metric)
		.append(")")
		.toString();
	}

}
