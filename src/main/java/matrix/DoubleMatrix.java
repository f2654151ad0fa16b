package matrix;

/**
 * A matrix of doubles. get/set check their indices, getQuick/setQuick do not. Row and column
 * views are live.
 */
public interface DoubleMatrix {

	int rows();

	int columns();

	double getQuick(int r, int c);

	void setQuick(int r, int c, double v);

	/**
	 * @return a deep copy
	 */
	DoubleMatrix clone();

	default double get(int r, int c) {
		checkIndex(this, r, c);
		return getQuick(r, c);
	}

	default void set(int r, int c, double v) {
		checkIndex(this, r, c);
		setQuick(r, c, v);
	}

	/**
	 * @return a live view of row r
	 */
	default DoubleVector viewRow(final int r) {
		return new DoubleVector() {
			public int size() {
				return columns();
			}

			public double getQuick(int c) {
				return DoubleMatrix.this.getQuick(r, c);
			}
		};
	}

	/**
	 * @return a live view of column c
	 */
	default DoubleVector viewColumn(final int c) {
		return new DoubleVector() {
			public int size() {
				return rows();
			}

			public double getQuick(int r) {
				return DoubleMatrix.this.getQuick(r, c);
			}
		};
	}

	/**
	 * C = this * B, overwriting C.
	 */
	default DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C) {
		return mult(B, C, false, false);
	}

	/**
	 * C = op(this) * op(B), overwriting C, where op transposes when the flag is set. C must not be
	 * this or B.
	 */
	default DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		int m = checkProduct(this, B, C, transA, transB);
		int inner = transA ? rows() : columns();
		int n = C.columns();
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				double sum = 0;
				for (int l = 0; l < inner; l++) {
					double a = transA ? getQuick(l, i) : getQuick(i, l);
					double b = transB ? B.getQuick(j, l) : B.getQuick(l, j);
					sum += a * b;
				}
				C.setQuick(i, j, sum);
			}
		}
		return C;
	}

	private static void checkIndex(DoubleMatrix A, int r, int c) {
		if (r < 0 || r >= A.rows() || c < 0 || c >= A.columns()) {
			throw new IndexOutOfBoundsException("Index (" + r + "," + c + ") outside " + A.rows() + "x" + A.columns() + " matrix");
		}
	}

	/**
	 * Checks the shapes of C = op(A) * op(B).
	 * @return the row count of op(A)
	 */
	static int checkProduct(DoubleMatrix A, DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		int m = transA ? A.columns() : A.rows();
		int innerA = transA ? A.rows() : A.columns();
		int innerB = transB ? B.columns() : B.rows();
		int n = transB ? B.rows() : B.columns();
		if (innerA != innerB || C.rows() != m || C.columns() != n) {
			throw new IllegalArgumentException("Cannot multiply " + m + "x" + innerA + " by " + innerB + "x" + n + " into " + C.rows() + "x"
					+ C.columns());
		}
		return m;
	}
}
