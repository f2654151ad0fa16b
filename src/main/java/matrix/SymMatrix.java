package matrix;

import java.util.Arrays;

import matrix.util.MatrixFunction;

/**
 * A symmetric n x n matrix stored packed: entry (i,j) with i &lt;= j is at i + j*(j+1)/2, in an
 * array of length n(n+1)/2 that getData returns live. Either index order reaches the same cell.
 */
public class SymMatrix implements DoubleMatrix {

	protected final int n;
	protected final double[] data;

	public SymMatrix(int n) {
		this.n = n;
		this.data = new double[n * (n + 1) / 2];
	}

	/**
	 * Copies the upper triangle of the symmetric matrix A.
	 */
	public SymMatrix(DoubleMatrix A) {
		this(A.rows());
		if (A.columns() != n) {
			throw new IllegalArgumentException("A symmetric matrix must be square, got " + A.rows() + "x" + A.columns());
		}
		for (int j = 0; j < n; j++) {
			for (int i = 0; i <= j; i++) {
				data[i + j * (j + 1) / 2] = A.getQuick(i, j);
			}
		}
	}

	private static int index(int i, int j) {
		return i <= j ? i + j * (j + 1) / 2 : j + i * (i + 1) / 2;
	}

	public double[] getData() {
		return data;
	}

	@Override
	public int rows() {
		return n;
	}

	@Override
	public int columns() {
		return n;
	}

	@Override
	public double getQuick(int i, int j) {
		return data[index(i, j)];
	}

	@Override
	public void setQuick(int i, int j, double v) {
		data[index(i, j)] = v;
	}

	public void add(int i, int j, double v) {
		data[index(i, j)] += v;
	}

	/**
	 * Fills every cell, the diagonal included.
	 */
	public void assign(double v) {
		Arrays.fill(data, v);
	}

	/**
	 * In place, each cell (i,j) with i &lt;= j becomes f.apply(i, j, value).
	 */
	public void assign(MatrixFunction f) {
		for (int j = 0; j < n; j++) {
			for (int i = 0; i <= j; i++) {
				int index = i + j * (j + 1) / 2;
				data[index] = f.apply(i, j, data[index]);
			}
		}
	}

	@Override
	public SymMatrix clone() {
		SymMatrix copy = new SymMatrix(n);
		System.arraycopy(data, 0, copy.data, 0, data.length);
		return copy;
	}
}
