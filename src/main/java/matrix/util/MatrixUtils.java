package matrix.util;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import misc.util.DoubleArrays;

/**
 * Static helpers for whole matrices.
 */
public class MatrixUtils {

	private MatrixUtils() {

	}

	/**
	 * @return a new array of the diagonal entries A(i,i)
	 */
	public static double[] getDiagonalVaues(DoubleMatrix A) {
		double[] v = new double[Math.min(A.rows(), A.columns())];
		for (int i = 0; i < v.length; i++) {
			v[i] = A.getQuick(i, i);
		}
		return v;
	}

	/**
	 * A(i,i) becomes v[i].
	 */
	public static void setDiagonal(DoubleMatrix A, double[] v) {
		for (int i = 0; i < v.length; i++) {
			A.setQuick(i, i, v[i]);
		}
	}

	/**
	 * Every A(i,i) becomes v.
	 */
	public static void setDiagonal(DoubleMatrix A, double v) {
		for (int i = Math.min(A.rows(), A.columns()); --i >= 0;) {
			A.setQuick(i, i, v);
		}
	}

	public static boolean isSameDimensions(DoubleMatrix A, DoubleMatrix B) {
		return A.rows() == B.rows() && A.columns() == B.columns();
	}

	/**
	 * @return per row, the column of its largest entry (the lowest such column on ties)
	 */
	public static int[] rowMaxIndices(DoubleMatrix A) {
		int[] indices = new int[A.rows()];
		for (int r = 0; r < indices.length; r++) {
			for (int c = 1; c < A.columns(); c++) {
				if (A.getQuick(r, c) > A.getQuick(r, indices[r])) {
					indices[r] = c;
				}
			}
		}
		return indices;
	}

	/**
	 * @return per row, the mean over all columns
	 */
	public static double[] rowMeans(DoubleMatrix A) {
		double[] means = rowSums(A);
		for (int r = 0; r < means.length; r++) {
			means[r] /= A.columns();
		}
		return means;
	}

	public static double[] rowSums(DoubleMatrix A) {
		double[] sums = new double[A.rows()];
		for (int r = 0; r < sums.length; r++) {
			for (int c = 0; c < A.columns(); c++) {
				sums[r] += A.getQuick(r, c);
			}
		}
		return sums;
	}

	/**
	 * @return per column, its Euclidean length
	 */
	public static double[] columnL2Norm(DoubleMatrix A) {
		double[] norms = new double[A.columns()];
		for (int c = 0; c < norms.length; c++) {
			for (int r = 0; r < A.rows(); r++) {
				norms[c] += A.getQuick(r, c) * A.getQuick(r, c);
			}
			norms[c] = Math.sqrt(norms[c]);
		}
		return norms;
	}

	/**
	 * @return a matrix of uniform random entries in [0,1)
	 */
	public static DenseMatrix createRandom(int rows, int columns) {
		DenseMatrix A = new DenseMatrix(rows, columns);
		DoubleArrays.fillRandom(A.getData());
		return A;
	}

	/**
	 * @return the blocks stacked top to bottom; all have the same column count
	 */
	public static DenseMatrix stackVertical(DenseMatrix[] blocks) {
		int rows = 0;
		for (DenseMatrix block : blocks) {
			rows += block.rows();
		}
		DenseMatrix S = new DenseMatrix(rows, blocks[0].columns());
		int row0 = 0;
		for (DenseMatrix block : blocks) {
			for (int c = 0; c < S.columns(); c++) {
				System.arraycopy(block.getData(), c * block.rows(), S.getData(), row0 + c * rows, block.rows());
			}
			row0 += block.rows();
		}
		return S;
	}
}
