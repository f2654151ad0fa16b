/*
 * Buckshot clustering: it agglomerates a random sample of about the square root of the active
 * objects down to k clusters with the inherited agglomerate. That partial clustering then becomes
 * the initial state of a K-Means run over the whole dataset. The final K-Means always uses cosine
 * similarity, so the inter-cluster metric given here only drives the sampling stage.
 */
package core.clustering.hierarchical;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.init.InitPrior;
import core.clustering.partitional.KMeans;
import core.data.Dataset;
import core.metrics.cluster.InterClusterMetric;
import core.metrics.cluster.InterClusterSimilarity;
import core.metrics.cluster.Linkage;
import core.metrics.similarity.CosineSimilarity;

import java.util.ArrayList;

import matrix.SymMatrix;
import matrix.util.math.MathUtils;

import misc.util.BoolArrays;

public class BuckshotClusterer extends AgglomerativeClusterer {

	public BuckshotClusterer(InterClusterMetric interClusterMetric, int k) {
		super(interClusterMetric, k);
	}

	public BuckshotClusterer(SymMatrix similarity, int k) {
		this(new InterClusterSimilarity(similarity, Linkage.AVERAGE), k);
	}

	public BuckshotClusterer(InterClusterMetric interClusterMetric) {
		super(interClusterMetric);
	}

	public BuckshotClusterer(SymMatrix similarity) {
		this(similarity, DEFAULT_K);
	}

	@Override
	public HardClustering findClusters(Dataset dataset) throws ClusteringException {
		ClusterNode cluster;
		int objectIndex, currentClusterIndex;
		boolean selected[];
		int n = dataset.size();
		int activeCount = mask == null ? n : BoolArrays.count(mask, true);
		// The cast truncates: 100 active objects give 10 samples, and 10 give 3.
		int requiredCount = (int) Math.sqrt(activeCount);
		ArrayList<ClusterNode> clusters = new ArrayList<ClusterNode>(requiredCount);

		selected = new boolean[n];
		for (currentClusterIndex = 0; currentClusterIndex < requiredCount; currentClusterIndex++) {
			// draw a random active object not yet selected
			do {
				// Rejection sampling: indices are redrawn until they hit an active object that has
				// not been picked yet.
				objectIndex = MathUtils.randomInt(n);
			} while (selected[objectIndex] || (mask != null && !mask[objectIndex]));
			selected[objectIndex] = true;
			// Sample clusters get global indices 0..requiredCount-1, matching the cache size in
			// agglomerate.
			cluster = new ClusterNode(currentClusterIndex);
			cluster.add(objectIndex);
			clusters.add(cluster);
		}
		// Objects that were not sampled get -1 in this clustering.
		HardClustering initClustering = agglomerate(dataset, clusters);

		// The new KMeans receives no mask from this clusterer.
		KMeans kmeans = new KMeans(new CosineSimilarity(), this.k);
		kmeans.setInitStrategy(new InitPrior(initClustering));
		return kmeans.findClusters(dataset);
	}

}
