package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.ensemble.Integrator;
import core.clustering.spectral.SpectralKernelKMeans;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.LinearKernel;

import java.util.ArrayList;

import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;

import misc.util.IntArrays;

/**
 * MetaClustering integrator.
 * <p>
 * Proceeds by spectral clustering of the similarity matrix between all clusters
 * in the ensemble, where clusters are viewed as objects and the cluster
 * relations are expressed by their Jaccard coefficients
 * <p>
 * 
 */
public class MetaClusteringIntegrator implements Integrator {
	/** Default number of consensus clusters */
	final static int DEFAULT_K = 2;

	/** Number of consensus clusters */
	protected int k;

	/** current dataset */
	protected Dataset dataset;

	/** Array of cluster memberships */
	protected ArrayList<int[]> clusters;

	/**
	 * Common constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 */
	public MetaClusteringIntegrator(int k) {
		this.k = k;
	}

	/**
	 * Constructor
	 */
	public MetaClusteringIntegrator() {
		this(DEFAULT_K);
	}

	/**
	 * Must run before addClustering, since the cluster list is only created here. Calling it again
	 * discards all earlier clusters.
	 */
	public void init(Dataset dataset) {
		this.dataset = dataset;
		clusters = new ArrayList<int[]>(100); // initial guess
	}

	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		// skip empty clusters
		HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		int[][] nextClusters = ClusterUtils.toArrays(hardClustering);
		for (int nextClusterIndex = 0; nextClusterIndex < nextClusters.length; nextClusterIndex++) {
			// Empty clusters are never stored, so list positions do not match base-clustering
			// labels.
			if (nextClusters[nextClusterIndex].length > 0) {
				clusters.add(nextClusters[nextClusterIndex]);
			}
		}
	}

	/**
	 * Clusters are the items being clustered here. Each object then joins the meta-cluster that
	 * holds most of the clusters it belongs to.
	 */
	public Clustering findClusters() throws IntegrationException {

		// get cluster similarity matrix
		SymMatrix S = buildClusterSimilarityMatrix();

		// define the matrix S as dataset over the index space
		RowDataset clusterDataset = new RowDataset(S);
		LinearKernel kernel = new LinearKernel(clusterDataset, S);

		// cluster over the index space
		SpectralKernelKMeans finalClusterer = new SpectralKernelKMeans(kernel, k, true);
		finalClusterer.setK(k);
		HardClustering metaClustering;
		try {
			metaClustering = finalClusterer.findClusters(clusterDataset);
		} catch (ClusteringException e) {
			throw new IntegrationException("Final clustering failed:"
					+ e.getMessage());
		}

		// construct cluster responsibility matrix
		int n = dataset.size();
		int clusterCount = clusters.size();
		DenseMatrix V = new DenseMatrix(n, k);
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			// Meta-clustering positions match the positions in the clusters list, because
			// clusterDataset is built from S in that order.
			int metaClusterIndex = metaClustering.getClusterIndex(clusterIndex);
			// Clusters left unassigned (-1) give no votes to their objects.
			if (metaClusterIndex != -1) { // is clustered?
				for (int obIndex : clusters.get(clusterIndex)) {
					V.add(obIndex, metaClusterIndex, 1.0);
				}
			}
		}

		// recopile memberships from responsibility matrix
		int[] objectMembership = MatrixUtils.rowMaxIndices(V);
		return new HardClustering(dataset, k, objectMembership);
	}

	/* build Jaccard similarity matrix between all clusters */
	protected SymMatrix buildClusterSimilarityMatrix() throws IntegrationException {
		// total number of clusters
		int clusterCount = clusters.size();
		// allocate memory for logical upper triangular matrix
		SymMatrix S = new SymMatrix(clusterCount);

		// for each cluster i
		for (int clusterIndex1 = 0; clusterIndex1 < clusterCount; clusterIndex1++) {
			// current cluster
			int[] cluster1 = clusters.get(clusterIndex1);
			// Starting at clusterIndex1 fills only the upper triangle, including the diagonal. For
			// example, {0,1,2} and {1,2,3} give total 6, intersection 2, union 4, and Jaccard 0.5.
			// This assumes no object appears twice within one cluster.
			for (int clusterIndex2 = clusterIndex1; clusterIndex2 < clusterCount; clusterIndex2++) {
				int[] cluster2 = clusters.get(clusterIndex2);
				// total number of objects
				double total = cluster1.length + cluster2.length;

				// can jaccard coefficient be computed?
				if (total != 0) {
					// intersection cardinality
					double intersection = 0;
					// test cluster1
					for (int i = 0; i < cluster1.length; i++) {
						// test whether object in cluster2
						if (IntArrays.contains(cluster2, cluster1[i])) {
							intersection++;
						}
					}
					// union cardinality
					double union = total - intersection;
					// Jaccard coefficient
					S.set(clusterIndex1, clusterIndex2, intersection / union);
				}
			}
		}
		return S;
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
		if (k < 2)
			throw new IllegalArgumentException(
					"Invalid value for k: " + k
							+ ". Number of clusters should be greater than one.");
		this.k = k;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + "k=" + k + ")";
	}
}
