/*
 * Fuzzy c-means soft clustering. findClusters takes the parent's hard result as the starting
 * memberships and rescales each object's weights to sum 1. It then repeats two steps: recompute
 * the centroids from the memberships, then recompute every membership from the object's squared
 * distances to all centroids. The loop ends when the averaged absolute change of the membership
 * matrix drops below convergenceThreshold, or after maxIterations rounds, and the round reached
 * goes into lastIterationCount. Sparse datasets with cosine similarity take a path that builds all
 * object-centroid cosines from the sparse feature-by-object matrix at once; everything else asks
 * the metric for each distance.
 */
package core.clustering.partitional;

import core.clustering.ClusteringException;
import core.clustering.SoftClustering;
import core.clustering.partitional.util.FuzzyCentroidCalculator;
import core.clustering.partitional.util.SparseFuzzyCentroidCalculator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.IterativeClusterer;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;

import java.util.Arrays;

import matrix.DoubleVector;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;
import matrix.util.Normalization;

import misc.util.DoubleArrays;

/**
 * 模糊C均值聚类
 * 
 */
public class FuzzyCMeans extends IterativeClusterer {

	/**
	 * With the default 2 the membership exponent 1 / (2 - 1) is 1, so memberships follow plain
	 * ratios of squared distances.
	 */
	static final double DEFAULT_FUZZIFICATION = 2;

	static final double DEFAULT_CONVERGENCE_THRESHOLD = 1e-6;

	/**
	 * Starting value of every membership denominator, so the denominator is never zero even when
	 * all squared distances are zero.
	 */
	static final double EPSILON = 1e-14;

	protected double fuzzification;
	protected double convergenceThreshold = DEFAULT_CONVERGENCE_THRESHOLD;
	protected SimilarityMetric metric;

	/**
	 * 对模糊C均值算法的一个新的实例初始化
	 * @param metric 相似性度量
	 * @param k 分区的数量
	 * @param fuzzification 模糊程度
	 */
	public FuzzyCMeans(SimilarityMetric metric, int k, double fuzzification) {
		super(k);
		this.metric = metric;
		// Stored as given; only setFuzzification rejects levels of 1 or less.
		this.fuzzification = fuzzification;
	}

	/**
	 * 对模糊C均值算法的一个新的实例初始化
	 * @param metric 相似性度量
	 * @param k 分区的数量
	 */
	public FuzzyCMeans(SimilarityMetric metric, int k) {
		this(metric, k, DEFAULT_FUZZIFICATION);
	}

	/**
	 * 对模糊C均值算法的一个新的实例初始化
	 * @param metric 相似性度量
	 */
	public FuzzyCMeans(SimilarityMetric metric) {
		this(metric, DEFAULT_K, DEFAULT_FUZZIFICATION);
	}

	/**
	 * 对模糊C均值算法的一个新的实例初始化
	 * @param k 分区的数量
	 */
	public FuzzyCMeans(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}

	/**
	 * 对模糊C均值算法的一个新的实例初始化
	 */
	public FuzzyCMeans() {
		this(DEFAULT_K);
	}

	/**
	 * 处理数据集
	 */
	@Override
	public SoftClustering findClusters(Dataset dataset) throws ClusteringException {

		// 以父类的聚类结果作为初始成员
		SoftClustering clustering = ClusterUtils.toSoftClustering(super.findClusters(dataset));
		// Rows must sum to 1 so the starting weights are memberships before the first round.
		Normalization.normalizeRowL1(clustering.getWeights());

		// The cast holds only when a sparse dataset's feature-object matrix is a SparseRowMatrix;
		// any other type throws ClassCastException here.
		if (DataUtils.isSparse(dataset) && metric instanceof CosineSimilarity) {
			SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();
			sparseCosineIterativeAssignment(A, clustering);
		} else {
			denseIterativeAssignment(dataset, clustering);
		}

		return clustering;
	}

	/**
	 * 密集数据计算
	 * @param dataset
	 * @param clustering
	 * @throws ClusteringException
	 */
	protected void denseIterativeAssignment(Dataset dataset, SoftClustering clustering) throws ClusteringException {
		final int n = dataset.size();
		final int k = clustering.size();

		DenseMatrix V = clustering.getWeights();
		// Separate copy so each round can measure its change against the memberships it started
		// from.
		DenseMatrix lastV = V.clone();

		double[] vData = V.getData();
		double[] lastVData = lastV.getData();

		FuzzyCentroidCalculator calc = new FuzzyCentroidCalculator(clustering, fuzzification);
		DenseVector[] centroids = calc.getCentroids();

		// 实际上使用的模糊参数
		final double powerFuzz = 1 / (fuzzification - 1);

		int iteration = 1;
		for (; iteration <= maxIterations; ++iteration) {

			// 更新中心
			calc.updateAll();

			// 保存上一轮的成员矩阵
			if (iteration > 1) {
				System.arraycopy(vData, 0, lastVData, 0, vData.length);
			}

			double[] squareDistance = new double[k];

			for (int obIndex = 0; obIndex < n; ++obIndex) {
				final DoubleVector obj = dataset.getObject(obIndex);

				// 查找到簇的距离
				for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
					double dist = metric.distance(obj, centroids[clusterIndex]);
					squareDistance[clusterIndex] = dist * dist;
				}

				// 计算成员
				for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
					double denom = EPSILON;
					for (int otherClusterIndex = 0; otherClusterIndex < k; ++otherClusterIndex) {
						if (squareDistance[otherClusterIndex] != 0) { // 跳过距离为0的簇
							// Membership of cluster i is 1 / (EPSILON + sum over l of (d_i /
							// d_l)^powerFuzz), with d the squared distances. Example with
							// powerFuzz 1 and squared distances 1 and 4: cluster 0 gets 1 / (1 +
							// 0.25) = 0.8, and cluster 1 gets 1 / (4 + 1) = 0.2.
							denom += Math.pow(squareDistance[clusterIndex] / squareDistance[otherClusterIndex], powerFuzz);
						}
					}

					V.setQuick(obIndex, clusterIndex, 1 / denom);
				}

			}

			// An object lying on a centroid gets 1 / EPSILON there; rescaling each row to sum 1
			// makes that its full membership.
			Normalization.normalizeRowL1(V);

			// 计算收敛性度量
			double change = DoubleArrays.absDiff(vData, lastVData) / n;
			if (change < convergenceThreshold) {
				break;
			}
		}

		// Reached only when no round broke out, so lastIterationCount is then maxIterations + 1;
		// after a break it is the round that met the threshold.
		if (iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}

		lastIterationCount = iteration;
	}

	/**
	 * 稀疏数据处理
	 * @param A
	 * @param clustering
	 * @throws ClusteringException
	 */
	protected void sparseCosineIterativeAssignment(SparseRowMatrix A, SoftClustering clustering) throws ClusteringException {
		final double[] data = A.getData();
		final int[] columnIndex = A.getColumnIndices();
		final int[] rowPointer = A.getRowPointers();

		// Objects are the columns of A and features are its rows, so n counts objects and m counts
		// features here.
		final int n = A.columns();
		final int m = A.rows();
		final int k = clustering.size();

		DenseMatrix V = clustering.getWeights();
		DenseMatrix lastV = V.clone();

		double[] vData = V.getData();
		double[] lastVData = lastV.getData();

		SparseFuzzyCentroidCalculator calc = new SparseFuzzyCentroidCalculator(clustering, fuzzification);
		DenseVector[] centroids = calc.getCentroids();

		// 访问个体中心对象
		final double[][] centroidData = new double[k][];
		for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
			centroidData[clusterIndex] = centroids[clusterIndex].getData();
		}

		final double[] centroidLengths = new double[k];
		// Holds the dot product of object o with centroid c at index o + c * n.
		final double[] sData = new double[n * k];

		// 实际上使用的模糊参数
		final double powerFuzz = 1 / (fuzzification - 1);

		// 计算字段长度矢量
		final double[] elementLengths = new double[n];
		// Sums the squared stored values per column, giving each object's squared length; this is
		// done once, outside the loop, because the data does not change.
		for (int i = 0; i < data.length; ++i) {
			elementLengths[columnIndex[i]] += data[i] * data[i];
		}

		int iteration = 1;
		for (; iteration <= maxIterations; ++iteration) {

			// 计算中心
			calc.updateAll();

			// 重置相似性
			Arrays.fill(sData, 0);

			// 计算行乘积
			for (int featureIndex = 0; featureIndex < m; ++featureIndex) {
				// Walks the stored entries of row featureIndex from rowPointer[featureIndex + 1] -
				// 1 down to rowPointer[featureIndex]. Each value is multiplied by the centroid's
				// value for that feature and added into every cluster's dot product for the
				// entry's object.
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
					// Squared length, matching the squared object lengths, so a single square root
					// below gives the cosine denominator.
					centroidLengths[clusterIndex] += centroidData[clusterIndex][featureIndex] * centroidData[clusterIndex][featureIndex];
				}
			}

			// 保存上一轮的成员矩阵
			if (iteration > 1) {
				System.arraycopy(vData, 0, lastVData, 0, vData.length);
			}

			// 使用新的中心重新分配
			double[] squareDistance = new double[k];

			for (int obIndex = 0; obIndex < n; ++obIndex) {

				for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
					double denom = centroidLengths[clusterIndex] * elementLengths[obIndex];
					double sim = 0;
					// A zero-length centroid or object keeps similarity 0, which gives distance 2.
					if (denom != 0) {
						sim = sData[obIndex + clusterIndex * n] / Math.sqrt(denom);
					}

					// Maps cosine similarity to a distance: 1 gives 0, 0 gives 2 and -1 gives 4.
					// For example, similarity 0.5 gives distance 1 and squared distance 1.
					double dist = 2 * (1 - sim);

					squareDistance[clusterIndex] = dist * dist;
				}

				// 计算成员
				for (int clusterIndex = 0; clusterIndex < k; ++clusterIndex) {
					double denom = EPSILON;
					for (int otherClusterIndex = 0; otherClusterIndex < k; ++otherClusterIndex) {
						if (squareDistance[otherClusterIndex] != 0) { // 跳过距离为0的簇
							denom += Math.pow(squareDistance[clusterIndex] / squareDistance[otherClusterIndex], powerFuzz);
						}
					}

					V.setQuick(obIndex, clusterIndex, 1 / denom);
				}

			}

			// An object lying on a centroid gets 1 / EPSILON there; rescaling each row to sum 1
			// makes that its full membership.
			Normalization.normalizeRowL1(V);

			// 计算收敛性度量
			double change = DoubleArrays.absDiff(vData, lastVData) / (n * k);
			if (change < convergenceThreshold) {
				break;
			}
		}

		if (iteration > maxIterations) {
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		}

		lastIterationCount = iteration;
	}

	public double getFuzzification() {
		return fuzzification;
	}

	public void setFuzzification(double level) {
		// The memberships use the exponent 1 / (level - 1), so the level must be above 1.
		if (level <= 1) {
			throw new IllegalArgumentException("Invalid fuzzification level " + level);
		}

		fuzzification = level;
	}

	public double getConvergenceThreshold() {
		return convergenceThreshold;
	}

	public void setConvergenceThreshold(double convergenceThreshold) {
		this.convergenceThreshold = convergenceThreshold;
	}

	public SimilarityMetric getMetric() {
		return metric;
	}

	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	@Override
	public String toString() {
		// m here is the fuzzification level.
		return getClass().getSimpleName() + " (" + "k=" + k + " m=" + fuzzification + " metric=" + metric + " init=" + initStrategy + ")";
	}
}
