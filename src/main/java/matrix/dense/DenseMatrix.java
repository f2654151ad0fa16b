package matrix.dense;

import java.util.Arrays;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

import matrix.DoubleMatrix;
import matrix.DoubleVector;

/**
 * A matrix stored column-major in one double array: entry (r,c) is at r + c*rows. getData returns
 * that array live, and it is never reallocated.
 */
public class DenseMatrix implements DoubleMatrix {

	protected final int rows;
	protected final int columns;
	protected final double[] data;

	public DenseMatrix(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		this.data = new double[rows * columns];
	}

	/**
	 * Deep copy of any matrix.
	 */
	public DenseMatrix(DoubleMatrix A) {
		this(A.rows(), A.columns());
		if (A instanceof DenseMatrix) {
			System.arraycopy(((DenseMatrix) A).data, 0, data, 0, data.length);
		} else {
			assign(A);
		}
	}

	public double[] getData() {
		return data;
	}

	@Override
	public int rows() {
		return rows;
	}

	@Override
	public int columns() {
		return columns;
	}

	@Override
	public double getQuick(int r, int c) {
		return data[r + c * rows];
	}

	@Override
	public void setQuick(int r, int c, double v) {
		data[r + c * rows] = v;
	}

	public void add(int r, int c, double v) {
		data[r + c * rows] += v;
	}

	/**
	 * Adds v to every entry.
	 */
	public void add(double v) {
		for (int i = 0; i < data.length; i++) {
			data[i] += v;
		}
	}

	public void assign(double v) {
		Arrays.fill(data, v);
	}

	/**
	 * Copies the values of y, which has the same shape.
	 */
	public void assign(DoubleMatrix y) {
		checkShape(y);
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				data[r + c * rows] = y.getQuick(r, c);
			}
		}
	}

	/**
	 * Each entry becomes f(this(r,c), y(r,c)).
	 */
	public void assign(DoubleMatrix y, DoubleBinaryOperator f) {
		checkShape(y);
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				data[r + c * rows] = f.applyAsDouble(data[r + c * rows], y.getQuick(r, c));
			}
		}
	}

	public void assign(DoubleUnaryOperator f) {
		for (int i = 0; i < data.length; i++) {
			data[i] = f.applyAsDouble(data[i]);
		}
	}

	/**
	 * @return a new zero matrix of the same shape
	 */
	public DenseMatrix like() {
		return new DenseMatrix(rows, columns);
	}

	@Override
	public DenseMatrix clone() {
		return new DenseMatrix(this);
	}

	@Override
	public DoubleVector viewColumn(int c) {
		return new DoubleVector() {
			public int size() {
				return rows;
			}

			public double getQuick(int r) {
				return data[r + c * rows];
			}
		};
	}

	/**
	 * @return a live view of the nRows x nCols block whose top left entry is (row0, col0)
	 */
	public DoubleMatrix viewSubmatrix(final int row0, final int col0, final int nRows, final int nCols) {
		if (row0 < 0 || col0 < 0 || nRows < 0 || nCols < 0 || row0 + nRows > rows || col0 + nCols > columns) {
			throw new IndexOutOfBoundsException("Block outside " + rows + "x" + columns + " matrix");
		}
		return new DoubleMatrix() {
			public int rows() {
				return nRows;
			}

			public int columns() {
				return nCols;
			}

			public double getQuick(int r, int c) {
				return data[row0 + r + (col0 + c) * rows];
			}

			public void setQuick(int r, int c, double v) {
				data[row0 + r + (col0 + c) * rows] = v;
			}

			public DoubleMatrix clone() {
				return new DenseMatrix(this);
			}
		};
	}

	@Override
	public DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		if (!(B instanceof DenseMatrix) || !(C instanceof DenseMatrix)) {
			return DoubleMatrix.super.mult(B, C, transA, transB);
		}
		int m = DoubleMatrix.checkProduct(this, B, C, transA, transB);
		int inner = transA ? rows : columns;
		int n = C.columns();
		double[] b = ((DenseMatrix) B).data, c = ((DenseMatrix) C).data;
		int bRows = B.rows();
		// strides of op(A)(i,l) and op(B)(l,j) in the column-major arrays
		int ai = transA ? rows : 1, al = transA ? 1 : rows;
		int bl = transB ? bRows : 1, bj = transB ? 1 : bRows;
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < m; i++) {
				double sum = 0;
				for (int l = 0; l < inner; l++) {
					sum += data[i * ai + l * al] * b[l * bl + j * bj];
				}
				c[i + j * m] = sum;
			}
		}
		return C;
	}

	private void checkShape(DoubleMatrix y) {
		if (y.rows() != rows || y.columns() != columns) {
			throw new IllegalArgumentException("Expected a " + rows + "x" + columns + " matrix, got " + y.rows() + "x" + y.columns());
		}
	}
}
