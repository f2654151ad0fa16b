package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.ensemble.Integrator;
import core.clustering.ensemble.util.ClusteringMatrix;
import core.data.Dataset;
import core.validation.ValidationException;
import core.validation.external.ExternalValidationIndex;
import core.validation.external.NMIMeasure;

import matrix.SymMatrix;
import matrix.util.MatrixUtils;

import misc.util.DoubleArrays;

/**
 * Median partition integrator
 * 
 * 
 * Proceeds by returning the Median partition. The median partition is defined
 * as the clustering in the ensemble that would lead to the highest similarity
 * on average to all other partitions. The default metric is NMI.
 * <p>
 * 
 */
public class MedianPartitionIntegrator implements Integrator {

	/** Criterion to maximize */
	protected ExternalValidationIndex index;

	/** current dataset */
	protected Dataset dataset;

	/** Adapter for building the pairwise clustering similarity matrix */
	protected ClusteringMatrix intermediate;

	/**
	 * Common constructor
	 * 
	 * @param criterion
	 *            external validation criterion used to assess a clustering
	 */
	public MedianPartitionIntegrator(ExternalValidationIndex criterion) {
		this.index = criterion;
	}

	/**
	 * Default Constructor. Defaults to NMI
	 */
	public MedianPartitionIntegrator() {
		this(new NMIMeasure());
	}

	public void init(Dataset dataset) {
		// initialize members
		this.dataset = dataset;
		// The criterion is captured here, so setIndex only affects clusterings gathered after the
		// next init.
		this.intermediate = new ClusteringMatrix(index);
	}

	public void addClustering(Clustering baseClustering)
			throws IntegrationException {
		intermediate.add(baseClustering);
	}

	/**
	 * Returns one of the input clusterings as it is, with its own cluster count, rather than a
	 * newly built partition.
	 */
	public HardClustering findClusters() throws IntegrationException {

		SymMatrix S;
		try {
			S = intermediate.buildMatrix();
		} catch (ValidationException e) {
			throw new IntegrationException(
					"Failed to assess base clustering stability: "
							+ e.getMessage());
		}

		// find partition with highest average similarity to all others
		double[] rowMeans = MatrixUtils.rowMeans(S);
		// The clustering with the largest mean similarity row wins. For example, row means {0.6,
		// 0.8, 0.7} select clustering 1.
		int medianPartitionIndex = DoubleArrays.maxIndex(rowMeans);

		// retrieve clustering
		return new HardClustering(dataset,
				intermediate.getClusteringSize(medianPartitionIndex),
				intermediate.getClusteringMembership(medianPartitionIndex));
	}

	/**
	 * Returns criterion used for optimization
	 * 
	 * @return external validation index used as criterion
	 */
	public ExternalValidationIndex getIndex() {
		return index;
	}

	/**
	 * Sets criterion used for optimization
	 * 
	 * @param criterion
	 *            external validation index used as criterion
	 */
	public void setIndex(ExternalValidationIndex criterion) {
		this.index = criterion;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ "(" + index.getClass().getSimpleName() + ")";
	}
}
