package core.clustering.util;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.init.ClusterInitialization;
import core.clustering.init.InitRandomClusters;
import core.data.Dataset;

/**
 * Abstract superclass for iterative clustering algorithms with a fixed number
 * of clusters <i>k</i>. By default, clusters are initialized using the
 * <code>InitRandomClusters</code> strategy.
 */
public abstract class IterativeClusterer implements FixedKClusterer {
	/**
	 * Two is also the smallest value setK accepts.
	 */
	public static final int DEFAULT_K = 2;
	public static final int DEFAULT_MAX_ITERATIONS = 500;
	protected int k;
	protected int maxIterations;
	protected ClusterInitialization initStrategy;
	protected int lastIterationCount;

	/**
	 * Creates a <code>IterativeClusterer</code> instance with a predefined number
	 * of clusters.
	 * 
	 * @param k the (maximum) number of clusters to find.
	 */
	public IterativeClusterer(int k) {
		// The default iteration limit applies until setMaxIterations is called.
		this.k = k;
		this.maxIterations = DEFAULT_MAX_ITERATIONS;
	}

	/**
	 * Creates a <code>IterativeClusterer</code> instance with a default number
	 * of clusters (<code>k = DEFAULT_K</code>).
	 */
	public IterativeClusterer() {
		this(DEFAULT_K);
	}

	@Override
	public Clustering findClusters(Dataset dataset) throws ClusteringException {
		int n = dataset.size();
		// Checked before the iteration count is reset, so a call that throws here leaves
		// getLastIterationCount reporting the previous run.
		if (this.k > n) {
			throw new ClusteringException("Unable to cluster. Number of clusters k=" + this.k
					+ " is greater than number of instances n=" + n);
		}
		this.lastIterationCount = 0;

		// select initial clusters
		if (this.initStrategy == null) {
			// default: random selection
			return new InitRandomClusters().selectClusters(dataset, this.k);
		} else {
			return this.initStrategy.selectClusters(dataset, this.k);
		}
	}

	/**
	 * Gets the maximum number of clusters to find.
	 * 
	 * @return the maximum number of clusters to find.
	 */
	@Override
	public int getK() {
		return this.k;
	}

	/**
	 * Sets the maximum number of clusters to find.
	 * 
	 * @param k the maximum number of clusters to find.
	 */
	@Override
	public void setK(int k) {
		// Only this setter rejects values below 2; the constructors store k as given.
		if (k < 2) {
			throw new IllegalArgumentException(
					"Invalid value for k: " + k + ". Number of clusters should be greater than one.");
		}
		this.k = k;
	}

	/**
	 * Gets the maximum number of iterations for this clusterer.
	 * 
	 * @return the maximum number of iterations.
	 */
	public int getMaxIterations() {
		return this.maxIterations;
	}

	/**
	 * Sets the maximum number of iterations for this clusterer.
	 * 
	 * @param maxIterations the maximum number of iterations.
	 */
	public void setMaxIterations(int maxIterations) {
		// Any value below 1 means no practical limit; for example, setMaxIterations(0) stores
		// Integer.MAX_VALUE, which is 2147483647.
		if (maxIterations < 1) {
			this.maxIterations = Integer.MAX_VALUE;
		} else {
			this.maxIterations = maxIterations;
		}
	}

	/**
	 * Gets the iteration count for the last call to the
	 * <code>findClusters</code> method.
	 * 
	 * @return the iteration count for the last clustering process.
	 */
	public int getLastIterationCount() {
		return this.lastIterationCount;
	}

	/**
	 * Gets the initialization strategy for this clustering algorithm.
	 * 
	 * @return the initialization strategy for this clusterer, or <code>null</code>
	 *         if the default strategy is used.
	 */
	public ClusterInitialization getInitStrategy() {
		return this.initStrategy;
	}

	/**
	 * Sets the initialization strategy for this clustering algorithm.
	 * 
	 * @param initStrategy the initialization strategy for this clustering
	 *                     algorithm. If this is <code>null</code> the default
	 *                     clustering strategy is used.
	 */
	public void setInitStrategy(ClusterInitialization initStrategy) {
		this.initStrategy = initStrategy;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " (k=" + this.k + ")";
	}
}
