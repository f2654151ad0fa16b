package core.metrics.kernel;

import core.data.Dataset;

import matrix.SymMatrix;

/**
 * A kernel over the objects of a dataset, held as a symmetric kernel matrix that is built on
 * first use.
 */
public abstract class KernelFunction {

	protected Dataset dataset;

	/**
	 * The kernel matrix, null until built.
	 */
	protected SymMatrix K;

	/**
	 * Only stores the dataset; the matrix is built by the first call to {@link #getMatrix()}.
	 * @param dataset the dataset whose objects the kernel compares
	 */
	public KernelFunction(Dataset dataset) {
		this.dataset = dataset;
	}

	/**
	 * @return the kernel matrix, built first if needed
	 */
	public SymMatrix getMatrix() {
		if (K == null) {
			buildMatrix();
		}
		return K;
	}

	public Dataset getDataset() {
		return dataset;
	}

	/**
	 * Fills {@link #K}.
	 */
	protected abstract void buildMatrix();

	/**
	 * Drops the matrix, so that it is built anew on next use.
	 */
	public void reset() {
		K = null;
	}
}
