/*
 * Greedy bottom-up clustering. Every active object (all objects, or those whose mask entry is
 * true) starts as a singleton ClusterNode, and agglomerate repeatedly merges the most similar pair
 * until k clusters remain. Pair scores come from the InterClusterMetric, are turned into
 * similarities when the metric is a distance, and are cached in a symmetric matrix keyed by each
 * node's global index. After a merge, only the surviving node's cache row is cleared. Objects
 * outside the mask get -1 in the returned membership.
 */
package core.clustering.hierarchical;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.FixedKClusterer;
import core.clustering.util.SamplingClusterer;
import core.data.Dataset;
import core.metrics.cluster.InterClusterMetric;

import java.util.ArrayList;

import matrix.SymMatrix;

import misc.util.BoolArrays;
import misc.util.IntArrays;

public class AgglomerativeClusterer implements SamplingClusterer,
		FixedKClusterer {

	static final int DEFAULT_K = 2;
	static final double DEFAULT_MERGE_THRESHOLD = 0;
	/**
	 * Marks a cache entry that has not been computed yet; a real score equal to this value would
	 * simply be recomputed on each pass.
	 */
	static final double NOT_CACHED = -Double.MAX_VALUE;

	protected int k;
	/**
	 * A pair is chosen by similarity only if its score is strictly above this value.
	 */
	protected double mergeThreshold;
	protected InterClusterMetric interClusterMetric;
	protected boolean[] mask;

	public AgglomerativeClusterer(InterClusterMetric interClusterMetric, int k) {
		this.k = k;
		this.interClusterMetric = interClusterMetric;
		mergeThreshold = DEFAULT_MERGE_THRESHOLD;
	}

	public AgglomerativeClusterer(InterClusterMetric interClusterMetric) {
		this(interClusterMetric, DEFAULT_K);
	}

	public HardClustering findClusters(Dataset dataset)
			throws ClusteringException {
		ClusterNode cluster;
		int objectIndex, currentClusterIndex;
		int n = dataset.size();
		int activeCount = mask == null ? n : BoolArrays.count(mask, true);
		ArrayList<ClusterNode> clusters = new ArrayList<ClusterNode>(
				activeCount);
		currentClusterIndex = 0;

		for (objectIndex = 0; objectIndex < n; objectIndex++) {
			if (mask == null || mask[objectIndex]) {
				// Global indices run 0..activeCount-1, which matches the size of the cache built
				// in agglomerate.
				cluster = new ClusterNode(currentClusterIndex);
				cluster.add(objectIndex);
				clusters.add(cluster);
				currentClusterIndex++;
			}
		}
		return agglomerate(dataset, clusters);
	}

	protected HardClustering agglomerate(Dataset dataset,
			ArrayList<ClusterNode> clusters) {
		ClusterNode cluster1, cluster2, closest1, closest2;
		int remainingIndex1, remainingIndex2;
		double maxSim, sim;
		int currentK, globalCount, globalIndex;

		// globalCount fixes the cache size; merged nodes keep their own global index, so every
		// index stays inside the cache.
		currentK = globalCount = clusters.size();
		SymMatrix simCache = new SymMatrix(globalCount);
		simCache.assign(NOT_CACHED);

		// If the starting list already has k or fewer clusters, no merge happens and the result
		// keeps that many clusters.
		while (currentK > k) {
			closest1 = null;
			closest2 = null;
			maxSim = mergeThreshold;
			for (remainingIndex1 = 0; remainingIndex1 < currentK; remainingIndex1++) {
				cluster1 = clusters.get(remainingIndex1);
				for (remainingIndex2 = remainingIndex1 + 1; remainingIndex2 < currentK; remainingIndex2++) {
					cluster2 = clusters.get(remainingIndex2);
					sim = simCache.getQuick(cluster1.getGlobalIndex(),
							cluster2.getGlobalIndex());
					if (sim == NOT_CACHED) {
						sim = interClusterMetric.evaluate(cluster1, cluster2);
						if (!interClusterMetric.isSimilarity()) {
							// For example, a distance of 1 becomes a similarity of 0.5.
							sim = 1 / (1 + sim);
						}
						simCache.setQuick(cluster1.getGlobalIndex(),
								cluster2.getGlobalIndex(), sim);
					}
					if (sim > maxSim) {
						maxSim = sim;
						closest1 = cluster1;
						closest2 = cluster2;
					}
				}
			}
			if (closest1 == null) {
				// no pair is above the merge threshold
				// pick the pair to merge by cluster size
				int[] sizes = new int[currentK];
				for (int remainingIndex = 0; remainingIndex < currentK; remainingIndex++) {
					sizes[remainingIndex] = clusters.get(remainingIndex).size();
				}
				int[] indices = new int[currentK];
				// indices receives the list positions in the sorted order of sizes, and the first
				// two positions become the pair to merge.
				IntArrays.sort(sizes, false, indices);
				closest1 = clusters.get(indices[0]);
				closest2 = clusters.get(indices[1]);
			}
			// closest2 leaves the list and is never read again; closest1 keeps its global index,
			// so its cache row is cleared below to force fresh scores against the grown cluster.
			clusters.remove(closest2);
			closest1.merge(closest2);
			for (globalIndex = 0; globalIndex < globalCount; globalIndex++) {
				simCache.setQuick(globalIndex, closest1.getGlobalIndex(),
						NOT_CACHED);
			}
			closest2 = null;
			currentK--;
		}

		// Final cluster labels follow list order, 0..currentK-1.
		int[] membership = IntArrays.create(dataset.size(), -1);
		for (int finalClusterIndex = 0; finalClusterIndex < currentK; finalClusterIndex++) {
			cluster1 = clusters.get(finalClusterIndex);
			for (Integer objectIndex : cluster1) {
				membership[objectIndex] = finalClusterIndex;
			}
		}
		return new HardClustering(dataset, currentK, membership);
	}

	public int getK() {
		return k;
	}

	public void setK(int k) {
		if (k < 2) {
			throw new IllegalArgumentException("Invalid value for k: " + k
					+ ". Number of clusters should be greater than one.");
		}
		this.k = k;
	}

	public InterClusterMetric getInterClusterMetric() {
		return interClusterMetric;
	}

	public void setInterClusterMetric(InterClusterMetric interClusterMetric) {
		this.interClusterMetric = interClusterMetric;
	}

	public double getMergeThreshold() {
		return mergeThreshold;
	}

	public void setMergeThreshold(double mergeThreshold) {
		this.mergeThreshold = mergeThreshold;
	}

	public void setMask(boolean[] mask) {
		this.mask = mask;
	}

	public boolean[] getMask() {
		return mask;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " (k=" + k + " metric="
				+ interClusterMetric + ")";
	}

}
