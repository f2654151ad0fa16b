package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.ensemble.IntegrationException;
import core.clustering.hierarchical.AgglomerativeClusterer;
import core.metrics.cluster.InterClusterSimilarity;
import core.metrics.cluster.Linkage;

import matrix.SymMatrix;

/**
 * Hierarchical CoAssociation integrator
 * <p>
 * Proceeds by agglomerative clustering of the co-association similarity matrix
 * induced by the base clusterings and returning a flat partition The default
 * strategy is single linkage.
 * <p>
 * 
 */
public class HierCoAssociationIntegrator extends CoAssociationIntegrator {
	/** Default number of consensus clusters */
	final static int DEFAULT_K = 2;

	/** Default value for linkage */
	final static Linkage DEFAULT_LINKAGE = Linkage.SINGLE;

	/** Number of consensus clusters */
	protected int k;

	/** Linkage */
	protected Linkage linkage;

	/**
	 * Common constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 * @param linkage
	 *            hierarchical linkage
	 */
	public HierCoAssociationIntegrator(int k, Linkage linkage) {
		// k and linkage are read only in findClusters, so changing them after clusterings were
		// added affects the next result.
		this.k = k;
		this.linkage = linkage;
	}

	/**
	 * Constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 */
	public HierCoAssociationIntegrator(int k) {
		this(k, DEFAULT_LINKAGE);
	}

	/**
	 * Constructor
	 */
	public HierCoAssociationIntegrator() {
		this(DEFAULT_K);
	}

	/**
	 * Clusters the dataset objects agglomeratively with the co-association matrix as similarity
	 * under the chosen linkage, stopping at k clusters. Failures are rethrown as
	 * IntegrationException.
	 */
	@Override
	public Clustering findClusters() throws IntegrationException {
		// get co-association matrix
		SymMatrix K = intermediate.buildMatrix();

		// determine candidate clustering in current ensemble
		InterClusterSimilarity interMetric = new InterClusterSimilarity(K, linkage);
		AgglomerativeClusterer finalClusterer = new AgglomerativeClusterer(interMetric, k);

		Clustering metaClustering;
		try {
			// retrieve final clustering
			metaClustering = finalClusterer.findClusters(dataset);
		} catch (ClusteringException e) {
			throw new IntegrationException("Final clustering failed:"
					+ e.getMessage());
		}
		return metaClustering;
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
		// Unlike in CorrespondenceIntegrator, this does not reset the accumulated co-association
		// data.
		if (k < 2)
			throw new IllegalArgumentException(
					"Invalid value for k: " + k
							+ ". Number of clusters should be greater than one.");
		this.k = k;
	}

	/**
	 * Returns the linkage
	 * 
	 * @return linkage
	 */
	public Linkage getLinkage() {
		return linkage;
	}

	/**
	 * Sets the value of linkage
	 * 
	 * @param linkage
	 *            the value of linkage
	 */
	public void setLinkage(Linkage linkage) {
		this.linkage = linkage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + "k=" + k + " linkage="
				+ linkage.toString().toLowerCase() + ")";
	}
}
