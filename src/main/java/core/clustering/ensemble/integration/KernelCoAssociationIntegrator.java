package core.clustering.ensemble.integration;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.spectral.SpectralKernelKMeans;
import core.metrics.kernel.LinearKernel;

/**
 * KernelCoAssociation integrator
 * <p>
 * Proceeds by spectral kernel k-means clustering of the co-association matrix
 * induced by the base clusterings, used as a linear kernel over the dataset.
 * <p>
 * 
 */
public class KernelCoAssociationIntegrator extends CoAssociationIntegrator {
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
	public KernelCoAssociationIntegrator(int k) {
		this.k = k;
	}

	/**
	 * Constructor
	 */
	public KernelCoAssociationIntegrator() {
		this(DEFAULT_K);
	}

	/**
	 * The co-association matrix serves as a precomputed linear kernel over the dataset objects. It
	 * includes every clustering added since the last init.
	 */
	@Override
	public HardClustering findClusters() throws IntegrationException {
		// determine candidate clustering in current ensemble
		LinearKernel kernel = new LinearKernel(dataset, intermediate.buildMatrix());
		SpectralKernelKMeans finalClusterer = new SpectralKernelKMeans(kernel, k, true);
		finalClusterer.setK(k);

		HardClustering metaClustering;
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
		// Takes effect on the next findClusters call. The accumulated co-association data is kept.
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
