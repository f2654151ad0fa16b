/*
 * Provides the stopping rule shared by the iterative factorizations. A loop calls initConvergence
 * once on the matrix it watches, then calls isConverged on it periodically. isConverged compares
 * the matrix with a stored snapshot and refreshes the snapshot whenever the change is still too
 * large. The change is the Frobenius norm of the difference divided by the row count. The
 * constants set the default iteration limits and threshold, the check interval, and the small
 * EPSILON that subclasses add to denominators.
 */
package core.clustering.nmf;

import core.clustering.ClusteringException;
import core.clustering.SoftClustering;
import core.clustering.util.IterativeClusterer;
import core.data.Dataset;

import matrix.dense.DenseMatrix;

public abstract class AbstractNMFClusterer extends IterativeClusterer {
	protected static final double EPSILON = 1.0E-14;
	protected static final int DEFAULT_MAX_ITERATIONS = 200;
	protected static final int DEFAULT_MIN_ITERATIONS = 10;
	protected static final double DEFAULT_CONVERGENCE_THRESHOLD = 1.0E-4;
	protected static final int CONVERGENCE_CHECK_COUNT = 5;

	protected int minIterations = DEFAULT_MIN_ITERATIONS;
	protected double convergenceThreshold = DEFAULT_CONVERGENCE_THRESHOLD;
	protected DenseMatrix lastX;
	protected double lastChange;

	public AbstractNMFClusterer(int k) {
		super(k);
		maxIterations = DEFAULT_MAX_ITERATIONS;
	}

	public AbstractNMFClusterer() {
		this(DEFAULT_K);
	}

	@Override
	public abstract SoftClustering findClusters(Dataset dataset) throws ClusteringException;

	/**
	 * Must run before the first isConverged, since that method reads the clone kept here.
	 */
	protected void initConvergence(DenseMatrix X) {
		lastX = X.clone();
		lastChange = 0;
		lastIterationCount = 0;
	}

	/**
	 * Example: with 100 rows and a difference norm of 0.005, change is 0.00005, below the default
	 * 0.0001, so true is returned. On true the snapshot is left unchanged, so a caller that keeps
	 * iterating compares against the older state.
	 */
	protected boolean isConverged(DenseMatrix X) {
		double change = calculateChange(X, lastX) / X.rows();
		if (change <= convergenceThreshold)
			return true;

		lastX.assign(X);
		lastChange = change;
		return false;
	}

	protected double calculateChange(DenseMatrix X, DenseMatrix Y) {
		int rows = X.rows();
		int cols = X.columns();
		double fnorm = 0;
		double[] dataX = X.getData();
		double[] dataY = Y.getData();

		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				// Both matrices are read from their flat column-major arrays, where entry (r, c)
				// sits at r + c * rows; Y must have the same shape as X.
				double d = dataX[r + c * rows] - dataY[r + c * rows];
				fnorm += d * d;
			}

		fnorm = Math.sqrt(fnorm);
		return fnorm;
	}

	public int getMinIterations() {
		return minIterations;
	}

	public void setMinIterations(int minIterations) {
		this.minIterations = minIterations;
	}

	public double getConvergenceThreshold() {
		return convergenceThreshold;
	}

	/**
	 * Zero is allowed, and then only a change of exactly zero stops the loop early.
	 */
	public void setConvergenceThreshold(double convergenceThreshold) {
		if (convergenceThreshold < 0)
			throw new IllegalArgumentException(
					"Invalid convergence threshold " + convergenceThreshold + ". Threshold should be non-negative.");
		this.convergenceThreshold = convergenceThreshold;
	}

	@Override
	public String toString() {
		return String.format("%s (k=%d init=%s minIterations=%d maxIterations=%d threshold=%s)",
				getClass().getSimpleName(), k, initStrategy, minIterations, maxIterations, convergenceThreshold);
	}

}
