package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.ensemble.IntegrationException;
import core.clustering.hierarchical.AgglomerativeClusterer;
import core.metrics.cluster.InterClusterMinMax;

import matrix.SymMatrix;

/**
 * MinMaxCoAssociation integrator
 * <p>
 * Proceeds by agglomerative clustering of the co-association matrix induced by
 * the base clusterings, using the min-max inter-cluster similarity.
 * 
 * 
 */
public class MinMaxCoAssociationIntegrator extends CoAssociationIntegrator {
	/** Default number of consensus clusters */
	final static int DEFAULT_K = 2;

	/** Number of consensus clusters */
	protected int k;

	/**
	 * Common constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 */
	public MinMaxCoAssociationIntegrator(int k) {
		// k is read only in findClusters, so it can be changed after clusterings were added.
		this.k = k;
	}

	/**
	 * Constructor
	 */
	public MinMaxCoAssociationIntegrator() {
		this(DEFAULT_K);
	}

	/**
	 * Agglomerates the dataset objects with the min-max similarity over the co-association matrix
	 * until k clusters remain. Failures are rethrown as IntegrationException.
	 */
	@Override
	public Clustering findClusters() throws IntegrationException {
		// get co-association matrix
		SymMatrix K = intermediate.buildMatrix();

		// determine candidate clustering in current ensemble
		InterClusterMinMax interMetric = new InterClusterMinMax(K);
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
		// Takes effect on the next findClusters call without resetting the accumulated
		// co-association data.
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
