/*
 * Extends the Forgy random seeding with one MacQueen-style assignment pass. Each object in index
 * order goes to its most similar centroid, and that cluster's centroid is refreshed right away.
 * Later objects are therefore compared against centroids that already reflect earlier assignments.
 * Sparse data under cosine similarity takes a separate path that computes the cosine from the
 * sparse feature-by-object matrix directly.
 */
package core.clustering.init;

import core.clustering.HardClustering;
import core.clustering.partitional.util.CentroidCalculator;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;

import java.util.Arrays;

import matrix.DoubleVector;
import matrix.sparse.SparseRowMatrix;

public class InitMacQueen extends InitForgy {

	public InitMacQueen(SimilarityMetric metric) {
		super(metric);
	}

	/**
	 * Implicitly calls InitForgy's no-argument constructor, which installs the default similarity
	 * metric.
	 */
	public InitMacQueen() {}

	/**
	 * Selects clusters by first selecting centroids by InitForgy
	 * and then assigning each object to the most similar centroid.
	 * The centroid is updated after each assignment.
	 */
	@Override
	public HardClustering selectClusters(Dataset dataset, int k) {
		DoubleVector[] centroids = selectCentroids(dataset, k);
		
		// This path relies on the feature-object matrix being a SparseRowMatrix whenever DataUtils
		// reports the data as sparse.
		if (DataUtils.isSparse(dataset) && metric instanceof CosineSimilarity) {
			SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();
			return selectClusters(dataset, A, centroids);			
		}

		HardClustering clustering = new HardClustering(dataset, k);
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);
		
		int n = dataset.size();
		for (int obIndex = 0; obIndex < n; ++obIndex) {
			DoubleVector element = dataset.getObject(obIndex);
			int bestClusterIndex = 0;
			double maxSim = -Double.MAX_VALUE;
			
			for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
				double sim = metric.similarity(element, centroids[clusterIndex]);
				// The strict comparison means ties go to the lowest cluster index.
				if (sim > maxSim) {
					maxSim = sim;
					bestClusterIndex = clusterIndex;
				}
			}
			clustering.assignQuick(obIndex, bestClusterIndex);
			
			// Refreshes the chosen cluster's centroid through the calculator and stores it, so the
			// next object sees the moved centroid.
			calc.update(bestClusterIndex);
			centroids[bestClusterIndex] = calc.getCentroid(bestClusterIndex);
		}
		return clustering;
	}
	
	/**
	 * A is laid out as features by objects in compressed row form: row f holds the nonzero values
	 * of feature f, columnIndex gives the object of each value, and rowPointer marks where each
	 * row starts.
	 */
	protected HardClustering selectClusters(Dataset dataset, SparseRowMatrix A, DoubleVector[] centroids) {
		double[] data = A.getData();
		int[] columnIndex = A.getColumnIndices();
		int[] rowPointer = A.getRowPointers();
		int n = A.columns();
		int m = A.rows();
		int k = centroids.length;
		
		HardClustering clustering = new HardClustering(dataset, k);
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);
		
		// Squared L2 length of each object, summed from that object's nonzeros in every feature
		// row.
		double[] elementLengths = new double[n];
		for (int i = 0; i < data.length; ++i) {
			elementLengths[columnIndex[i]] += data[i] * data[i];
		}
		
		// Holds the dot product of object j with centroid c at index j + c*n.
		double[] sData = new double[n*k];
		double[] centroidLengths = new double[k];
		
		for (int obIndex = 0; obIndex < n; ++obIndex) {

			// Both dot products and centroid lengths are recomputed for each object, because the
			// previous assignment may have moved a centroid.
			Arrays.fill(sData, 0.);
			for (int featureIndex = 0; featureIndex < m; ++featureIndex) {
				// Walks the nonzeros of feature row f from last to first, adding each value times
				// the centroid's feature weight to the matching object's dot product.
				for (int valueIndex = rowPointer[featureIndex + 1], low = rowPointer[featureIndex]; --valueIndex >= low;) {
					int obIndex2 = columnIndex[valueIndex];
					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						sData[obIndex2 + clusterIndex*n] += data[valueIndex] * centroids[clusterIndex].getQuick(featureIndex);
					}
				}
			}

			for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
				centroidLengths[clusterIndex] = 0;
				for (int featureIndex = 0; featureIndex < m; featureIndex++) {
					centroidLengths[clusterIndex] += centroids[clusterIndex].getQuick(featureIndex) * centroids[clusterIndex].getQuick(featureIndex);
				}
			}

			double maxSim = -Double.MAX_VALUE, denom;
			int bestClusterIndex = 0;
			for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
				// Cosine similarity is dot / sqrt(|centroid|² · |object|²). Example: dot 3 with
				// squared lengths 4 and 9 gives 3 / 6 = 0.5.
				denom = centroidLengths[clusterIndex] * elementLengths[obIndex];
				// A zero-length object or centroid is skipped; if every cluster is skipped, the
				// object falls to cluster 0.
				if (denom != 0) {
					double sim = (sData[obIndex + clusterIndex*n]) / Math.sqrt(denom);
					if (sim > maxSim) {
						maxSim = sim;
						bestClusterIndex = clusterIndex;
					}
				}
			}
			clustering.assignQuick(obIndex, bestClusterIndex);

			calc.update(bestClusterIndex);
			centroids[bestClusterIndex] = calc.getCentroid(bestClusterIndex);

		}
		return clustering;
	}
}
