package matrix.util;

import matrix.DiagMatrix;
import matrix.DoubleMatrix;
import matrix.dense.DenseVector;

/**
 * In-place normalisations of vectors and matrices. Zero vectors, rows and columns stay zero.
 */
public class Normalization {

	private Normalization() {

	}

	/**
	 * Scales v to unit Euclidean length.
	 */
	public static void normalizeL2(DenseVector v) {
		double[] data = v.getData();
		double norm = VectorUtils.normL2(v);
		if (norm > 0) {
			for (int i = 0; i < data.length; i++) {
				data[i] /= norm;
			}
		}
	}

	/**
	 * Scales each row of A to sum to 1.
	 */
	public static void normalizeRowL1(DoubleMatrix A) {
		scaleRows(A, false);
	}

	/**
	 * Scales each row of A to unit Euclidean length.
	 */
	public static void normalizeRowL2(DoubleMatrix A) {
		scaleRows(A, true);
	}

	private static void scaleRows(DoubleMatrix A, boolean l2) {
		for (int r = 0; r < A.rows(); r++) {
			double norm = 0;
			for (int c = 0; c < A.columns(); c++) {
				double v = A.getQuick(r, c);
				norm += l2 ? v * v : v;
			}
			norm = l2 ? Math.sqrt(norm) : norm;
			if (norm != 0) {
				for (int c = 0; c < A.columns(); c++) {
					A.setQuick(r, c, A.getQuick(r, c) / norm);
				}
			}
		}
	}

	/**
	 * Scales each column of A to sum to 1.
	 */
	public static void normalizeColumnL1(DoubleMatrix A) {
		for (int c = 0; c < A.columns(); c++) {
			double sum = 0;
			for (int r = 0; r < A.rows(); r++) {
				sum += A.getQuick(r, c);
			}
			if (sum != 0) {
				for (int r = 0; r < A.rows(); r++) {
					A.setQuick(r, c, A.getQuick(r, c) / sum);
				}
			}
		}
	}

	/**
	 * Degree normalisation of a bipartite graph: B = D1 * A * D2, where D1 holds the row sums of A
	 * and D2 its column sums, each to the power -1/2 (0 for a zero sum).
	 * @param D1 filled with the scaling of the rows (size A.rows())
	 * @param D2 filled with the scaling of the columns (size A.columns())
	 * @param copy whether to scale a copy of A rather than A itself
	 * @return B
	 */
	public static DoubleMatrix scaleInverseDegreeSquares(DoubleMatrix A, DiagMatrix D1, DiagMatrix D2, boolean copy) {
		double[] d1 = D1.getData(), d2 = D2.getData();
		for (int r = 0; r < A.rows(); r++) {
			for (int c = 0; c < A.columns(); c++) {
				d1[r] += A.getQuick(r, c);
				d2[c] += A.getQuick(r, c);
			}
		}
		D1.assign(d -> d == 0 ? 0 : 1 / Math.sqrt(d));
		D2.assign(d -> d == 0 ? 0 : 1 / Math.sqrt(d));
		DoubleMatrix B = copy ? A.clone() : A;
		for (int r = 0; r < B.rows(); r++) {
			for (int c = 0; c < B.columns(); c++) {
				B.setQuick(r, c, B.getQuick(r, c) * d1[r] * d2[c]);
			}
		}
		return B;
	}
}
