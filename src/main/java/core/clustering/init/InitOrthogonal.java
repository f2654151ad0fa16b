package core.clustering.init;

import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;

import java.util.Random;

import matrix.DoubleVector;
import matrix.dense.DenseVector;

public class InitOrthogonal implements ClusterInitialization {

	public enum FirstSeedType {
		RANDOM, MEDIAN, CENTROID
	};
	
	static final FirstSeedType DEFAULT_FIRST_CENTROID = FirstSeedType.MEDIAN;
	
	/**
	 * Always cosine. No setter exists, so seeding and assignment both use it.
	 */
	protected SimilarityMetric metric = new CosineSimilarity();
	protected FirstSeedType firstSeedType;
	
	public InitOrthogonal(FirstSeedType firstSeedType) {
		this.firstSeedType = firstSeedType;
	}
	
	public InitOrthogonal() {
		this(DEFAULT_FIRST_CENTROID);
	}
	
	@Override
	public HardClustering selectClusters(Dataset dataset, int k) {
		int n = dataset.size();
		
		DoubleVector[] seeds = new DoubleVector[k];
		boolean[] selected = new boolean[n];
		
		switch (firstSeedType) {
		case RANDOM:
			// A new unseeded Random on each call, so seeds differ between runs.
			int selectedIndex = new Random().nextInt(n);
			selected[selectedIndex] = true;
			seeds[0] = new DenseVector(dataset.getObject(selectedIndex));
			break;
		case MEDIAN:
			selectedIndex = DataUtils.getMedianIndex(dataset, metric);
			selected[selectedIndex] = true;
			seeds[0] = new DenseVector(dataset.getObject(selectedIndex));
			break;
		case CENTROID:
			// The centroid is not a data object, so nothing is marked selected, and any object may
			// still become a later seed.
			seeds[0] = DataUtils.getCentroid(dataset);
			break;			
		}
		
		// Each later seed is the unselected object whose largest absolute similarity to the
		// earlier seeds is smallest. Example: absolute similarities 0.8 and 0.1 give a score of
		// 0.8. The lowest score wins.
		for (int centerIndex = 1; centerIndex < k; ++centerIndex) {
			double simMin = Double.MAX_VALUE;
			int selectedIndex = -1;
			
			for (int obIndex = 0; obIndex < n; ++obIndex) {
				if (!selected[obIndex]) {
					
					DoubleVector current = dataset.getObject(obIndex);
					double sim = 0;
					
					for (int previousIndex = 0; previousIndex < centerIndex; ++previousIndex) {
						// The absolute value treats strong negative similarity like strong
						// positive similarity.
						double candidateSim = Math.abs(metric.similarity(seeds[previousIndex], current));
						sim = Math.max(sim, candidateSim);
					}
					
					if (sim < simMin) {
						simMin = sim;
						selectedIndex = obIndex;
					}
				}
			}

			seeds[centerIndex] = new DenseVector(dataset.getObject(selectedIndex));
			selected[selectedIndex] = true;
		}
		
		return ClusterUtils.buildHardClustering(dataset, seeds, metric);
	}
	
	public FirstSeedType getFirstSeedType() {
		return firstSeedType;
	}

	public void setFirstSeedType(FirstSeedType firstCentroidType) {
		this.firstSeedType = firstCentroidType;
	}

	public String toString() {
		return getClass().getSimpleName() + " (first=" + firstSeedType.toString().toLowerCase() + ")";
	}
}
