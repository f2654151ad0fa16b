package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.ensemble.Integrator;
import core.clustering.init.InitOrthogonal;
import core.clustering.partitional.KMeans;
import core.clustering.spectral.NJWClusterer;
import core.clustering.spectral.SpectralClusterer;
import core.clustering.spectral.util.BipartiteDecomposition;
import core.clustering.util.ClusterUtils;
import core.data.ColDataset;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.LinearKernel;

import java.util.ArrayList;

import matrix.SymMatrix;
import matrix.dense.DenseMatrix;

/**
 * Bipartite integrator <br>
 * <p>
 * Proceeds by spectral clustering of the bipartite graph representing each
 * object as a vertex, and each cluster of base clusterings as a vertex (dual
 * representation). By default ({@code applyCoclustering = false}) the full
 * bipartite graph is clustered with the NJW algorithm. Alternatively, the
 * bipartite graph may be first co-clustered to generate object clusters
 * before applying kmeans.
 * 
 */
public class BipartiteIntegrator implements Integrator {
	/** Default number of consensus clusters */
	final static int DEFAULT_K = 2;

	/** Default value for applyCoclustering */
	final static boolean DEFAULT_APPLY_COCLUSTERING = false;

	/** Number of consensus clusters */
	protected int k;

	/** If set, perform bipartite-graph co-clustering at the first step */
	protected boolean applyCoclustering;

	/** current dataset */
	protected Dataset dataset;

	/** Array of cluster memberships */
	protected ArrayList<int[]> clusters;

	/**
	 * Common constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 * @param applyCoclustering
	 *            apply co-clustering at first step
	 */
	public BipartiteIntegrator(int k, boolean applyCoclustering) {
		setK(k);
		setApplyCoclustering(applyCoclustering);
	}

	/**
	 * Constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 */
	public BipartiteIntegrator(int k) {
		this(k, DEFAULT_APPLY_COCLUSTERING);
	}

	/**
	 * Constructor
	 */
	public BipartiteIntegrator() {
		this(DEFAULT_K);
	}

	/**
	 * Must run before addClustering, since the cluster list is only created here. Calling it again
	 * discards every cluster gathered so far.
	 */
	public void init(Dataset dataset) {
		this.dataset = dataset;
		clusters = new ArrayList<int[]>(100); // initial guess
	}

	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		// skip empty clusters
		HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		// Empty clusters are dropped, so positions in the list do not line up with base-clustering
		// labels. A base clustering whose clusters are all empty adds nothing.
		int[][] nextClusters = ClusterUtils.toArrays(hardClustering);
		for (int nextClusterIndex = 0; nextClusterIndex < nextClusters.length; nextClusterIndex++) {
			if (nextClusters[nextClusterIndex].length > 0) {
				clusters.add(nextClusters[nextClusterIndex]);
			}
		}
	}

	/**
	 * Every object index stored in a cluster must be below dataset.size(). Both branches use those
	 * indices directly as matrix positions.
	 */
	public HardClustering findClusters() throws IntegrationException {
		int clusterCount = clusters.size(); // total number of clusters
		int n = dataset.size(); // total number of objects
		int[] membership;

		// optionally apply bipartite coclustering
		if (applyCoclustering) {

			// Build cardinality matrix B
			DenseMatrix B = new DenseMatrix(clusterCount, n);
			// B has one row per kept cluster and one column per object, with 1.0 where the object
			// belongs to the cluster. Clusters from different base clusterings get separate rows
			// even if they hold the same objects.
			for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				int[] clusterArray = clusters.get(clusterIndex);
				for (int obIndex : clusterArray) {
					B.set(clusterIndex, obIndex, 1.0);
				}
			}
			// Create dataset
			ColDataset graphDataset = new ColDataset(B);

			// KMeans clustering of resulting k-dimentional points
			KMeans kmeans = new KMeans(k);
			kmeans.setInitStrategy(new InitOrthogonal());

			// embed
			SpectralClusterer finalClusterer = new SpectralClusterer(
					new BipartiteDecomposition(k), kmeans);
			try {
				membership = ClusterUtils.toHardClustering(
						finalClusterer.findClusters(graphDataset))
						.getMembership();
			} catch (ClusteringException e) {
				throw new IntegrationException(
						"Failed to generate consensus clustering: "
								+ e.getMessage());
			}

		} else { // use full bipartite graph data to compute affinity

			// Build similarity matrix W
			SymMatrix W = new SymMatrix(n + clusterCount);
			// Objects take indices 0..n-1 and clusters take n..n+clusterCount-1. For example, with
			// n = 5 and 3 clusters, W is 8x8 and cluster 1 sits at index 6. Only object-to-cluster
			// entries are set, so object-object and cluster-cluster entries stay zero.
			for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
				int[] clusterArray = clusters.get(clusterIndex);
				for (int obIndex : clusterArray) {
					W.set(obIndex, n + clusterIndex, 1);
				}
			}
			// Create dataset
			RowDataset graphDataset = new RowDataset(W);
			LinearKernel kernel = new LinearKernel(graphDataset, W);

			// generate NJW affinity matrix
			NJWClusterer clusterer = new NJWClusterer(kernel, k);
			clusterer.getClusterer().setInitStrategy(new InitOrthogonal());
			try {

				// cluster objects
				int[] bipartiteMembership = clusterer.findClusters(graphDataset)
						.getMembership();
				// keep membership of object vertices only
				membership = new int[n];
				// Because objects come first in the vertex layout, the first n labels belong to
				// objects. The labels of the cluster vertices are dropped.
				System.arraycopy(bipartiteMembership, 0, membership, 0, n);
			} catch (ClusteringException e) {
				throw new IntegrationException(
						"Failed to generate consensus clustering: "
								+ e.getMessage());
			}
		}

		// The consensus always declares k clusters, whichever branch produced the membership.
		return new HardClustering(dataset, k, membership);
	}

	/**
	 * Returns number of clusters
	 * 
	 * @return number of clusters
	 */
	public int getK() {
		return k;
	}

	/**
	 * Sets number of clusters
	 * <p>
	 * 
	 * @param k
	 *            number of clusters. Should be greater than one. Default value
	 *            is 2.
	 */
	public void setK(int k) {
		// The constructors go through this setter, so k below 2 is rejected at construction too.
		if (k < 2)
			throw new IllegalArgumentException(
					"Invalid value for k: " + k
							+ ". Number of clusters should be greater than one.");
		this.k = k;
	}

	/**
	 * Returns the value of applyCoclustering
	 * 
	 * @return applyCoclustering
	 */
	public boolean isApplyCoclustering() {
		return applyCoclustering;
	}

	/**
	 * Determines whether the bipartite graph is co-clustered at the first
	 * step
	 * 
	 * @param applyCoclustering
	 *            the value of applyCoclustering
	 */
	public void setApplyCoclustering(boolean applyCoclustering) {
		this.applyCoclustering = applyCoclustering;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ " (cocluster=" + applyCoclustering + " k=" + k + ")";
	}
}
