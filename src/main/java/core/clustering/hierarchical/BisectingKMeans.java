/*
 * Bisecting K-Means: it repeatedly picks one current cluster, held as a boolean mask over the
 * dataset, and splits it in two with the inherited K-Means, keeping the best of several trials.
 * During findClusters it overwrites the inherited k and mask fields, setting k to 2 and mask to
 * the cluster being split, so the parent's iterativeAssignment works on that cluster only. Both
 * fields are restored before the final clustering is built. The masks, sizes and scores lists are
 * indexed alike, and splitting stops once k masks exist.
 */
package core.clustering.hierarchical;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.partitional.KMeans;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import java.util.ArrayList;

import matrix.SymMatrix;
import matrix.util.math.MathUtils;

import misc.util.BoolArrays;
import misc.util.DoubleArrays;
import misc.util.IntArrays;

/**
 * Bisecting K-Means clustering algorithm.
 */
public class BisectingKMeans extends KMeans {

	/**
	 * SIZE splits the largest cluster; any other value splits the cluster with the lowest
	 * average-similarity score.
	 */
	public enum ClusterSelection {
		SIZE, AVGSIM
	}

	public final static ClusterSelection DEFAULT_CLUSTER_SELECTION = ClusterSelection.AVGSIM;
	public static final int DEFAULT_TRIALS = 20;

	protected ClusterSelection clusterSelection = DEFAULT_CLUSTER_SELECTION;
	protected int trials = DEFAULT_TRIALS;

	public BisectingKMeans(SimilarityMetric metric, int k,
			ClusterSelection clusterSelection) {
		super(metric, k);
		this.clusterSelection = clusterSelection;
		predict = false;
	}

	public BisectingKMeans(SimilarityMetric metric, int k) {
		this(metric, k, DEFAULT_CLUSTER_SELECTION);
	}

	public BisectingKMeans(SimilarityMetric metric) {
		this(metric, DEFAULT_K);
	}

	public BisectingKMeans(int k) {
		this(DataUtils.getDefaultSimilarityMetric(), k);
	}

	public BisectingKMeans() {
		this(DEFAULT_K);
	}

	@Override
	public HardClustering findClusters(Dataset dataset)
			throws ClusteringException {
		int obIndex, clusterIndex, size = dataset.size(), selectedIndex, bestIterationCount, totalIterations;
		int[] membership;
		double sum, bestSum;
		HardClustering clustering, bestClustering;
		double[] trialSims, clusterSims = null;
		// Built once for the whole dataset and reused to score every trial of every split.
		SymMatrix similarityMatrix = metric.buildSimilarityMatrix(dataset);
		ArrayList<boolean[]> masks = new ArrayList<boolean[]>(k);
		ArrayList<Integer> sizes = new ArrayList<Integer>(k);
		ArrayList<Double> scores = new ArrayList<Double>(k);
		// save settings
		int k = this.k;
		boolean[] mask = this.mask;
		totalIterations = 0;

		this.k = 2;

		if (this.mask != null) {
			masks.add(BoolArrays.copy(this.mask));
			sizes.add(BoolArrays.count(this.mask, true));
		} else {
			masks.add(BoolArrays.create(size, true));
			sizes.add(size);
		}
		// Each pass removes one mask and adds two, so k - 1 passes produce k clusters.
		while (masks.size() < k) {
			if (masks.size() > 1) {
				switch (clusterSelection) {
				case SIZE:
					selectedIndex = IntArrays.maxIndex(IntArrays.toArray(sizes));
					break;
				default:
					selectedIndex = DoubleArrays.minIndex(DoubleArrays
							.toArray(scores));
					break;
				}
			} else {
				// only one element to select from
				selectedIndex = 0;
			}
			this.mask = masks.remove(selectedIndex);
			sizes.remove(selectedIndex);
			// scores is empty only on the first pass, when the single starting mask has no score.
			if (scores.size() > 0) {
				scores.remove(selectedIndex); // first iteration initial mask is
				// selected
			}
			bestSum = -Double.MAX_VALUE;
			bestClustering = null;
			clusterSims = null;
			bestIterationCount = 0;
			for (int trial = 0; trial < trials; trial++) {
				if (initStrategy == null) {
					// if no strategy is given then create random splits
					membership = new int[size];
					for (obIndex = 0; obIndex < size; obIndex++) {
						membership[obIndex] = this.mask[obIndex] ? MathUtils
								.randomInt(2)
								: -1;
					}
					clustering = new HardClustering(dataset, 2, membership);
				} else {
					// compute initial centroids by a given initStrategy
					Clustering initialClusters = initStrategy.selectClusters(
							dataset, 2);
					clustering = ClusterUtils
							.toHardClustering(initialClusters);
					// The strategy picks clusters over the whole dataset, so objects outside the
					// current mask are stripped afterwards.
					ClusterUtils.removeMasked(this.mask, clustering);
				}
				// Resetting here makes lastIterationCount count this trial only, so the winning
				// trial's count can be kept.
				lastIterationCount = 0; // to setup iteration count
				iterativeAssignment(dataset, clustering);
				trialSims = evaluateAverageSim(similarityMatrix, clustering);
				// An empty half scores MAX_VALUE, which must not make the split win: such a trial
				// ranks below every real split.
				sum = clustering.hasEmpty() ? -Double.MAX_VALUE / 2 : DoubleArrays.sum(trialSims);
				// The comparison is strict, so among trials with equal sums the first one wins.
				if (sum > bestSum) {
					bestSum = sum;
					bestClustering = clustering;
					clusterSims = trialSims;
					bestIterationCount = lastIterationCount; // keep iteration
						// count of this trial
				}
			}
			// After return, lastIterationCount holds the sum of the winning trials' iteration
			// counts over all splits.
			totalIterations += bestIterationCount;

			// copy out the mask of the two clusters
			boolean[][] split = new boolean[2][size];
			membership = bestClustering.getMembership();
			for (obIndex = 0; obIndex < size; obIndex++) {
				if (membership[obIndex] != -1) {
					split[membership[obIndex]][obIndex] = true;
				}
			}
			masks.add(split[0]);
			masks.add(split[1]);
			sizes.add(bestClustering.getClusterSize(0));
			sizes.add(bestClustering.getClusterSize(1));
			// Appended in the same order as the two masks, which keeps the scores aligned with
			// masks for later selection.
			scores.add(clusterSims[0]);
			scores.add(clusterSims[1]);
		}

		// reset settings
		this.k = k;
		this.mask = mask;
		lastIterationCount = totalIterations;

		// The surviving masks become clusters 0..k-1 in list order; an object in no mask gets no
		// assign call.
		clustering = new HardClustering(dataset, this.k);
		for (clusterIndex = 0; clusterIndex < this.k; clusterIndex++) {
			boolean[] members = masks.get(clusterIndex);
			for (obIndex = 0; obIndex < size; obIndex++) {
				if (members[obIndex]) {
					clustering.assign(obIndex, clusterIndex);
				}
			}
		}
		return clustering;
	}

	/**
	 * For each half, sums the similarities of unordered pairs i < j inside it and divides by size
	 * squared. For example, a half of 3 objects with pair similarities 0.9, 0.6 and 0.3 gives 1.8
	 * / 9 = 0.2. An empty half scores Double.MAX_VALUE.
	 */
	protected double[] evaluateAverageSim(SymMatrix similarityMatrix,
			HardClustering clustering) {
		int[] membership = clustering.getMembership(), clusterSizes = clustering
				.getClusterSizes();
		int length = membership.length;
		double[] sums = new double[2];
		for (int obIndex1 = 0; obIndex1 < length; obIndex1++) {
			if (membership[obIndex1] != -1) {
				for (int obIndex2 = obIndex1 + 1; obIndex2 < length; obIndex2++) {
					if (membership[obIndex2] == membership[obIndex1]) {
						sums[membership[obIndex2]] += similarityMatrix
								.getQuick(obIndex1, obIndex2); // add
						// similarity
					}
				}
			}
		}
		// compute actual average from sum of similarity
		sums[0] = clusterSizes[0] != 0 ? sums[0]
				/ (clusterSizes[0] * clusterSizes[0]) : Double.MAX_VALUE;
		sums[1] = clusterSizes[1] != 0 ? sums[1]
				/ (clusterSizes[1] * clusterSizes[1]) : Double.MAX_VALUE;
		return sums;
	}

	public ClusterSelection getClusterSelection() {
		return clusterSelection;
	}

	public void setClusterSelection(ClusterSelection clusterSelection) {
		this.clusterSelection = clusterSelection;
	}

	public int getTrials() {
		return trials;
	}

	public void setTrials(int trials) {
		this.trials = trials;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " (k=" + k + " trials="
				+ trials + " split=" + clusterSelection.toString().toLowerCase()
				+ ")";
	}

}
