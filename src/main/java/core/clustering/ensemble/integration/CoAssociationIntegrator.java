package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.ensemble.Integrator;
import core.clustering.ensemble.util.CoAssociationMatrix;
import core.data.Dataset;

/**
 * Abstract class for an Integrator strategy that proceeds by clustering a host
 * co-association matrix
 * <p>
 * Common intermediate functionality for this class of methods is implemented by
 * method {@link #addClustering(Clustering) addClustering}.
 */
public abstract class CoAssociationIntegrator implements Integrator {
	/** current dataset */
	protected Dataset dataset;

	/** Adapter for efficient building of co-association matrix */
	protected CoAssociationMatrix intermediate;

	/**
	 * Must run before addClustering. Calling it again replaces the co-association adapter, which
	 * discards all clusterings added before.
	 */
	public void init(Dataset dataset) {
		intermediate = new CoAssociationMatrix(dataset);
		this.dataset = dataset;
	}

	public void addClustering(Clustering baseClustering) throws IntegrationException {
		intermediate.add(baseClustering);
	}

	/**
	 * Subclasses build the consensus from the co-association matrix accumulated in intermediate.
	 */
	public abstract Clustering findClusters() throws IntegrationException;

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
