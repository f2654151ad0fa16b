package matrix.sparse;

import java.util.Arrays;

import matrix.DoubleMatrix;

/**
 * A sparse matrix in compressed row storage: row r holds the entries rowPointers[r] up to
 * rowPointers[r+1] (exclusive) of columnIndices and data, in ascending column order. The arrays
 * are compact, so getUsed()[r] is the full width of row r. Entries that are not stored are zero
 * and cannot be set.
 */
public class SparseRowMatrix implements DoubleMatrix {

	protected final int rows;
	protected final int columns;
	protected final int[] rowPointers;
	protected final int[] used;
	protected final int[] columnIndices;
	protected final double[] data;

	/**
	 * Copies the non-zero entries of A.
	 */
	public SparseRowMatrix(DoubleMatrix A) {
		this.rows = A.rows();
		this.columns = A.columns();
		this.rowPointers = new int[rows + 1];
		this.used = new int[rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				if (A.getQuick(r, c) != 0) {
					used[r]++;
				}
			}
			rowPointers[r + 1] = rowPointers[r] + used[r];
		}
		this.columnIndices = new int[rowPointers[rows]];
		this.data = new double[rowPointers[rows]];
		int j = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				double v = A.getQuick(r, c);
				if (v != 0) {
					columnIndices[j] = c;
					data[j++] = v;
				}
			}
		}
	}

	public int[] getRowPointers() {
		return rowPointers;
	}

	public int[] getUsed() {
		return used;
	}

	public int[] getColumnIndices() {
		return columnIndices;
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

	private int find(int r, int c) {
		return Arrays.binarySearch(columnIndices, rowPointers[r], rowPointers[r + 1], c);
	}

	@Override
	public double getQuick(int r, int c) {
		int j = find(r, c);
		return j >= 0 ? data[j] : 0;
	}

	@Override
	public void setQuick(int r, int c, double v) {
		int j = find(r, c);
		if (j >= 0) {
			data[j] = v;
		} else if (v != 0) {
			throw new UnsupportedOperationException("No stored entry at (" + r + "," + c + ")");
		}
	}

	@Override
	public SparseRowMatrix clone() {
		return new SparseRowMatrix(this);
	}

	@Override
	public DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		DoubleMatrix.checkProduct(this, B, C, transA, transB);
		int n = C.columns();
		for (int i = 0; i < C.rows(); i++) {
			for (int k = 0; k < n; k++) {
				C.setQuick(i, k, 0);
			}
		}
		for (int r = 0; r < rows; r++) {
			for (int j = rowPointers[r]; j < rowPointers[r + 1]; j++) {
				int c = columnIndices[j];
				// entry (r,c) of A is entry (c,r) of A'; it meets row c of op(B), or row r of op(B)
				int row = transA ? c : r, l = transA ? r : c;
				for (int k = 0; k < n; k++) {
					double b = transB ? B.getQuick(k, l) : B.getQuick(l, k);
					C.setQuick(row, k, C.getQuick(row, k) + data[j] * b);
				}
			}
		}
		return C;
	}
}
