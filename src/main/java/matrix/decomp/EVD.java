package matrix.decomp;

import matrix.dense.DenseMatrix;

/**
 * The eigenvectors found by a partial eigendecomposition of a symmetric matrix.
 */
public class EVD {

	private final DenseMatrix eigenvectors;

	/**
	 * @param eigenvectors n x k, one eigenvector per column, in descending eigenvalue order
	 */
	public EVD(DenseMatrix eigenvectors) {
		this.eigenvectors = eigenvectors;
	}

	/**
	 * @return the n x k eigenvectors as columns, in descending eigenvalue order, live
	 */
	public DenseMatrix getEigenvectors() {
		return eigenvectors;
	}
}
