package core.metrics.kernel;

import core.data.Dataset;
import core.metrics.similarity.DotProduct;

import matrix.SymMatrix;

/**
 * The linear kernel: the dot products of the objects of a dataset, or a matrix of such
 * similarities computed beforehand.
 */
public class LinearKernel extends KernelFunction {

	/**
	 * @param dataset the dataset whose objects K compares
	 * @param K the precomputed kernel matrix
	 */
	public LinearKernel(Dataset dataset, SymMatrix K) {
		super(dataset);
		this.K = K;
	}

	@Override
	protected void buildMatrix() {
		K = new DotProduct().buildSimilarityMatrix(dataset);
	}
}
