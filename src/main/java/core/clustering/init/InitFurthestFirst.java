/*
 * Chooses k seed objects greedily from a precomputed similarity matrix and builds a hard
 * clustering from their indices. The first seed is chosen by FirstSeedType: a random object, the
 * object with the largest L2 norm, or DataUtils's median index. Each later seed is the
 * still-available object whose highest similarity to the seeds already chosen is lowest, so it is
 * the least similar to all of them. Optional sampling marks a random subset of objects unavailable
 * up front, and chosen seeds are marked unavailable as the loop proceeds.
 */
package core.clustering.init;

import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.SimilarityMetric;

import matrix.SymMatrix;
import matrix.util.VectorUtils;
import matrix.util.math.MathUtils;

import misc.util.BoolArrays;

public class InitFurthestFirst implements ClusterInitialization {

	public enum FirstSeedType {
		RANDOM, MAX_NORM, MEDIAN
	};

	static final FirstSeedType DEFAULT_FIRST_CENTROID = FirstSeedType.RANDOM;
	static final boolean DEFAULT_APPLY_SAMPLING = false;
	/**
	 * Passed to BoolArrays.createRandom when sampling is enabled.
	 */
	static final double DEFAULT_SAMPLING_RATIO = 0.7;

	protected SimilarityMetric metric;
	protected FirstSeedType firstSeedType;
	protected boolean applySampling;

	public InitFurthestFirst(SimilarityMetric metric, FirstSeedType firstSeedType, boolean applySampling) {
		this.metric = metric;
		this.firstSeedType = firstSeedType;
		this.applySampling = applySampling;
	}

	public InitFurthestFirst(SimilarityMetric metric, FirstSeedType firstSeedType) {
		this(metric, firstSeedType, DEFAULT_APPLY_SAMPLING);
	}

	public InitFurthestFirst(SimilarityMetric metric) {
		this(metric, DEFAULT_FIRST_CENTROID);
	}

	public InitFurthestFirst() {
		this(DataUtils.getDefaultSimilarityMetric());
	}

	@Override
	public HardClustering selectClusters(Dataset dataset, int k) {
		int n = dataset.size();
		int[] seedIndices = new int[k];
		// An object marked true here can no longer be picked as a seed.
		boolean[] unavailable = new boolean[n];

		if (applySampling) {
			// Replaces the all-false array with a random mask, so some objects are excluded from
			// seeding from the start.
			unavailable = BoolArrays.createRandom(n, DEFAULT_SAMPLING_RATIO);
		}

		// Builds the matrix once, so each later candidate-to-seed lookup reads a stored value
		// instead of recomputing the metric.
		SymMatrix S = metric.buildSimilarityMatrix(dataset);

		switch (firstSeedType) {
		case RANDOM:
			// Keeps drawing until the index is not excluded by sampling.
			do {
				seedIndices[0] = MathUtils.randomInt(n);
			} while (unavailable[seedIndices[0]]);
			break;
		case MAX_NORM:
			double normMax = Double.MIN_VALUE;
			// Scans only available objects and keeps the one with the largest Euclidean norm as
			// the first seed.
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (!unavailable[obIndex]) {
					double norm = VectorUtils.normL2(dataset.getObject(obIndex));
					if (norm > normMax) {
						normMax = norm;
						seedIndices[0] = obIndex;
					}
				}
			}
			break;
		case MEDIAN:
			seedIndices[0] = DataUtils.getMedianIndex(dataset, metric);
			break;
		}
		// Marks the first seed taken so the loop below cannot choose it again.
		unavailable[seedIndices[0]] = true;

		for (int seedIndex = 1; seedIndex < k; ++seedIndex) {
			double simMin = Double.MAX_VALUE;
			seedIndices[seedIndex] = 0;

			// Example: a candidate with similarities 0.9 and 0.2 to the current seeds scores 0.9,
			// and one with 0.5 and 0.4 scores 0.5, so the second wins as the lower score.
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (!unavailable[obIndex]) {
					double simElMax = -Double.MAX_VALUE; // want to find element with minimum maximum similarity to selected centroids
					for (int existingSeedIndex = 0; existingSeedIndex < seedIndex; ++existingSeedIndex) {
						if (S.getQuick(obIndex, seedIndices[existingSeedIndex]) > simElMax) {
							simElMax = S.getQuick(obIndex, seedIndices[existingSeedIndex]);
						}
					}
					if (simElMax < simMin) {
						simMin = simElMax;
						seedIndices[seedIndex] = obIndex;
					}
				}
			}
			// Marks the new seed taken before the next seed is chosen.
			unavailable[seedIndices[seedIndex]] = true;
		}

		// Passes the seeds as row indices into S, so the clustering is built from stored
		// similarities rather than seed vectors.
		return ClusterUtils.buildHardClustering(dataset, S, seedIndices);
	}

	public void setMetric(SimilarityMetric metric) {
		this.metric = metric;
	}

	public SimilarityMetric getMetric() {
		return metric;
	}

	public FirstSeedType getFirstSeedType() {
		return firstSeedType;
	}

	public void setFirstSeedType(FirstSeedType firstSeedType) {
		this.firstSeedType = firstSeedType;
	}

	public boolean isApplySampling() {
		return applySampling;
	}

	public void setApplySampling(boolean applySampling) {
		this.applySampling = applySampling;
	}

	public String toString() {
		return getClass().getSimpleName() + "(sampling=" + applySampling + " first=" + firstSeedType.toString().toLowerCase() + ")";
	}
}
