package matrix.decomp;

import matrix.dense.DenseMatrix;

/**
 * The singular vectors found by a partial singular value decomposition A ~ U S V' of an m x n
 * matrix A, column i of U and of V belonging to the i-th largest singular value.
 */
public class SVD {

	private final DenseMatrix U;
	private final DenseMatrix V;

	/**
	 * @param U m x k left singular vectors as columns
	 * @param V n x k right singular vectors as columns
	 */
	public SVD(DenseMatrix U, DenseMatrix V) {
		this.U = U;
		this.V = V;
	}

	/**
	 * @return the m x k left singular vectors, the same live instance on every call
	 */
	public DenseMatrix getU() {
		return U;
	}

	/**
	 * @return the n x k right singular vectors, the same live instance on every call
	 */
	public DenseMatrix getV() {
		return V;
	}
}
