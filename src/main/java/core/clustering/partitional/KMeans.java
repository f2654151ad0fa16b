/*
 * Hard k-means clustering. The override of iterativeAssignment runs rounds that recompute the
 * centroids and then move each taking-part object to its best cluster. It stops when a round moves
 * nothing or after maxIterations rounds. Objects take part when mask is null or their mask entry
 * is true. Sparse datasets with cosine similarity rank clusters by cosine, built from the sparse
 * feature-by-object matrix; otherwise the metric's distance decides. When predict is set and a
 * mask exists, each object outside the mask then gets a cluster chosen from the final centroids,
 * and in-mask objects get -1.
 */
package core.clustering.partitional;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.partitional.util.CentroidCalculator;
import core.clustering.partitional.util.SparseHardCentroidCalculator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;

import java.util.Arrays;

import matrix.DoubleVector;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

/**
 * KMeans 聚类算法
 */
public class KMeans extends DefaultSamplingClusterer {
	/**
	 * 相似性度量
	 */
	protected SimilarityMetric metric;

	/**
	 * 使用指定的相似性度量和分区数量构造实例。
	 * @param metric 相似性度量
	 * @param k 分区的数量
	 */
	public KMeans(SimilarityMetric metric, int k) {
		super(k);
		this.metric = metric;
	}

	/**
	 * 使用指定的相似性度量构造实例，分区数量默认为2
	 * @param metric
	 */
	public KMeans(SimilarityMetric metric) {
		this(metric, DEFAULT_K);
	}

	/**
	 * 根据默认相似性度量，构造新实例
	 * @param k 分区的数量
	 */
	public KMeans(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}

	/**
	 * 使用默认的设定构造一个K均值实例
	 */
	public KMeans() {
		this(DEFAULT_K);
	}

	/**
	 * 迭代分配对象到簇。
	 * @param dataset 需要执行的数据集
	 * @param clustering 一个传递在迭代中的集群实例
	 */
	@Override
	protected void iterativeAssignment(Dataset dataset, HardClustering clustering) throws ClusteringException {

		if (DataUtils.isSparse(dataset) && metric instanceof CosineSimilarity) {
			SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();
			sparseCosineIterativeAssignment(A, clustering);
		} else {
			denseIterativeAssignment(dataset, clustering);
		}

	}

	/**
	 * 处理密集型数据集
	 * @param dataset
	 * @param clustering
	 * @throws ClusteringException
	 */
	protected void denseIterativeAssignment(Dataset dataset, HardClustering clustering) throws ClusteringException {

		final int n = dataset.size();
		final int k = clustering.size();

		// 簇的大小的数组减少调用次数。
		final int[] clusterSizes = clustering.getClusterSizes();
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);
		DenseVector[] centroids = calc.getCentroids();

		// 使用k-均值算法聚类
		int iteration = 1;
		for (; iteration <= maxIterations; ++iteration) {

			calc.updateAll();

			int reassignments = 0;
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (mask == null || mask[obIndex]) {
					DoubleVector object = dataset.getObject(obIndex);

					int bestClusterIndex = 0;
					// Starts above any distance. The strict comparison keeps the lower cluster
					// index on ties, and if every cluster is skipped the object goes to cluster 0.
					double minDistance = Double.MAX_VALUE;
					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						if (clusterSizes[clusterIndex] != 0) {
							double distance = metric.distance(object, centroids[clusterIndex]);
							if (distance < minDistance) {
								minDistance = distance;
								bestClusterIndex = clusterIndex;
							}
						}
					}

					// Only a true return from assignQuick counts toward reassignments, which
					// drives the stopping test below.
					if (clustering.assignQuick(obIndex, bestClusterIndex)) {
						++reassignments;
					}
				}
			}

			if (reassignments == 0) {
				break;
			}
		}

		// Reached only without a break, so lastIterationCount then becomes maxIterations + 1.
		if (iteration > maxIterations) {
			// 如果达到了最大迭代次数，输出警告
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		lastIterationCount = iteration;

		// 处理预测成员
		if (!predict || mask == null) {
			// Without predict or without a mask there are no held-out objects to predict.
			predictedMembership = null;
		} else {
			predictedMembership = new int[n];

			for (int obIndex = 0; obIndex < n; ++obIndex) {
				// Objects left out of the mask get the nearest non-empty cluster by the final
				// centroids; if every cluster is empty they stay at 0 from the new array.
				if (mask[obIndex] == false) {
					DoubleVector object = dataset.getObject(obIndex);

					double minDistance = Double.MAX_VALUE;
					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						if (clusterSizes[clusterIndex] != 0) {
							double distance = metric.distance(object, centroids[clusterIndex]);
							if (distance < minDistance) {
								minDistance = distance;
								predictedMembership[obIndex] = clusterIndex;
							}
						}
					}
				} else {
					// -1 marks objects that took part in the clustering.
					predictedMembership[obIndex] = -1;
				}
			}
		}
	}

	/**
	 * 使用稀疏余弦相似性迭代分配对象到簇。
	 * 
	 * @param A
	 * @param clustering
	 * @throws ClusteringException
	 */
	protected void sparseCosineIterativeAssignment(SparseRowMatrix A, HardClustering clustering) throws ClusteringException {
		final double[] data = A.getData();
		final int[] columnIndex = A.getColumnIndices();
		final int[] rowPointer = A.getRowPointers();

		// Objects are the columns of A and features are its rows.
		final int n = A.columns();
		final int m = A.rows();
		final int k = clustering.size();

		SparseHardCentroidCalculator calc = new SparseHardCentroidCalculator(clustering);
		DenseVector[] centroids = calc.getCentroids();

		// 访问个体中心对象
		final double[][] centroidData = new double[k][];
		for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
			centroidData[clusterIndex] = centroids[clusterIndex].getData();
		}

		// The dot product of object o with centroid c sits at o + c * n; it is refilled every
		// round.
		final double[] sData = new double[n * k];

		// 计算字段长度矢量
		final double[] elementLengths = new double[n];
		// Squared length of each object, summed per column index once because the data does not
		// change.
		for (int i = 0; i < data.length; ++i) {
			elementLengths[columnIndex[i]] += data[i] * data[i];
		}

		// 集群簇的计算长度
		final double[] centroidLengths = new double[k];

		// 使用k-均值算法聚类
		int iteration = 1;
		for (; iteration <= maxIterations; ++iteration) {

			// 计算中心
			calc.updateAll();

			// 重置相似性
			Arrays.fill(sData, 0);

			// 计算行乘积
			for (int featureIndex = 0; featureIndex < m; ++featureIndex) {
				// Walks the stored entries of row featureIndex from the end down to
				// rowPointer[featureIndex]. Each value is multiplied by the centroid's feature
				// value and added into every cluster's dot product for the entry's object.
				for (int valueIndex = rowPointer[featureIndex + 1], low = rowPointer[featureIndex]; --valueIndex >= low;) {
					int obIndex = columnIndex[valueIndex];
					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						sData[obIndex + clusterIndex * n] += data[valueIndex] * centroidData[clusterIndex][featureIndex];
					}
				}
			}

			// 计算每个中心的长度
			for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
				centroidLengths[clusterIndex] = 0;
				for (int featureIndex = 0; featureIndex < m; ++featureIndex) {
					// Squared centroid length; one square root of its product with the object's
					// squared length gives the cosine denominator.
					centroidLengths[clusterIndex] += centroidData[clusterIndex][featureIndex] * centroidData[clusterIndex][featureIndex];
				}
			}

			// 使用新的中心重新分配
			int reassignments = 0;
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (mask == null || mask[obIndex]) {

					// If every cluster has a zero denominator the object goes to cluster 0; ties
					// keep the lower index because the comparison is strict.
					double maxSim = -Double.MAX_VALUE;
					int bestClusterIndex = 0;

					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						double denom = centroidLengths[clusterIndex] * elementLengths[obIndex];

						// 跳过长度为0的中心或对象
						if (denom != 0) {
							// Cosine similarity: for example, dot product 3 with squared lengths 9
							// and 4 gives 3 / sqrt(36) = 0.5.
							double sim = sData[obIndex + clusterIndex * n] / Math.sqrt(denom);
							if (sim > maxSim) {
								maxSim = sim;
								bestClusterIndex = clusterIndex;
							}
						}
					}

					if (clustering.assignQuick(obIndex, bestClusterIndex)) {
						++reassignments;
					}
				}
			}

			if (reassignments == 0) {
				break;
			}
		}

		// 如果达到了最大迭代次数，输出警告
		if (iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}
		// As in the dense path, this is maxIterations + 1 when every round moved some object.
		lastIterationCount = iteration;

		// 只处理预测的成员
		if (!predict || mask == null) {
			predictedMembership = null;
		} else {
			predictedMembership = new int[n];
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (mask[obIndex] == false) {
					// Reuses the similarities from the last round, which were computed right after
					// that round's centroid update, so they match the final centroids.
					double maxSim = -Double.MAX_VALUE;
					predictedMembership[obIndex] = 0; // 默认的第一个

					for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
						double denom = centroidLengths[clusterIndex] * elementLengths[obIndex];

						// 跳过长度为0的中心或对象
						if (denom != 0) {
							double sim = sData[obIndex + clusterIndex * n] / Math.sqrt(denom);
							if (sim > maxSim) {
								maxSim = sim;
								predictedMembership[obIndex] = clusterIndex;
							}
						}
					}
				} else {
					predictedMembership[obIndex] = -1;
				}
			}
		}
	}

	public SimilarityMetric getMetric() {
		return metric;
	}

	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (" + "k=" + k + " metric=" + metric + " init=" + initStrategy + ")";
	}

}
