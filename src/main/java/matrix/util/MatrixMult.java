package matrix.util;

import matrix.DiagMatrix;
import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;

/**
 * Matrix products. C is allocated by the caller, overwritten, and must not be A or B.
 */
public class MatrixMult {

	private MatrixMult() {

	}

	/**
	 * C = A * B
	 */
	public static DoubleMatrix mult(DoubleMatrix A, DoubleMatrix B, DoubleMatrix C) {
		return A.mult(B, C);
	}

	/**
	 * C = op(A) * op(B), where op transposes when the flag is set
	 */
	public static DoubleMatrix mult(DoubleMatrix A, DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		return A.mult(B, C, transA, transB);
	}

	/**
	 * In place, A becomes D * A: row i is scaled by d_i.
	 */
	public static void preMult(DiagMatrix D, DenseMatrix A) {
		double[] d = D.getData(), a = A.getData();
		int rows = A.rows();
		for (int i = 0; i < a.length; i++) {
			a[i] *= d[i % rows];
		}
	}

	/**
	 * In place, A becomes A * D: column j is scaled by d_j.
	 */
	public static void postMult(DenseMatrix A, DiagMatrix D) {
		double[] d = D.getData(), a = A.getData();
		int rows = A.rows();
		for (int i = 0; i < a.length; i++) {
			a[i] *= d[i / rows];
		}
	}
}
