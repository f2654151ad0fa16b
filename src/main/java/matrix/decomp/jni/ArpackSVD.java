package matrix.decomp.jni;

import matrix.DoubleMatrix;
import matrix.decomp.SVD;
import matrix.dense.DenseMatrix;

/**
 * The largest singular triplets of any m x n matrix A from ARPACK's eigenpairs of the smaller
 * Gram matrix: A'A (n x n) gives V and then U = A V / sigma when n &lt;= m, else AA' (m x m) gives
 * U and then V = A' U / sigma. The Gram matrix is never formed, only products with A and A'.
 */
public class ArpackSVD {

	public ArpackSVD() {

	}

	/**
	 * @param A an m x n matrix; only read
	 * @param k the number of singular triplets, 0 &lt; k &lt; min(m, n)
	 * @return U (m x k) and V (n x k), in descending singular value order; where a singular value
	 *         is zero, the column derived from the other side is left zero
	 */
	public SVD factorSelected(DoubleMatrix A, int k) throws ArpackException {
		// columnGram: the Gram matrix is A'A and its eigenvectors are V
		boolean columnGram = A.columns() <= A.rows();
		int size = columnGram ? A.columns() : A.rows();
		int other = columnGram ? A.rows() : A.columns();
		ArpackEVD.checkCount(k, size);
		DenseMatrix x = new DenseMatrix(size, 1), t = new DenseMatrix(other, 1), y = new DenseMatrix(size, 1);
		ArpackEVD.Operator op = (in, inOffset, out, outOffset) -> {
			System.arraycopy(in, inOffset, x.getData(), 0, size);
			A.mult(x, t, !columnGram, false);
			A.mult(t, y, columnGram, false);
			System.arraycopy(y.getData(), 0, out, outOffset, size);
		};
		double[] values = new double[k];
		DenseMatrix W = ArpackEVD.eigs(op, size, k, "LA", values);
		DenseMatrix O = new DenseMatrix(other, k);
		A.mult(W, O, !columnGram, false);
		double[] o = O.getData();
		for (int j = 0; j < k; j++) {
			double sigma = Math.sqrt(Math.max(values[j], 0));
			for (int i = j * other; i < (j + 1) * other; i++) {
				o[i] = sigma > 0 ? o[i] / sigma : 0;
			}
		}
		return columnGram ? new SVD(O, W) : new SVD(W, O);
	}
}
