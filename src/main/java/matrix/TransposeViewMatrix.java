/*
 * Presents another matrix transposed without copying it: reads, writes, row and column views and
 * products forward to the wrapped matrix with the two indices, or the transpose flag, swapped.
 */
package matrix;

/**
 * A live transposed view of another matrix: entry (i,j) is entry (j,i) of the matrix it wraps.
 */
public class TransposeViewMatrix implements DoubleMatrix {

	protected final DoubleMatrix A;

	public TransposeViewMatrix(DoubleMatrix A) {
		this.A = A;
	}

	@Override
	public int rows() {
		return A.columns();
	}

	@Override
	public int columns() {
		return A.rows();
	}

	@Override
	public double getQuick(int r, int c) {
		return A.getQuick(c, r);
	}

	@Override
	public void setQuick(int r, int c, double v) {
		A.setQuick(c, r, v);
	}

	@Override
	public DoubleVector viewRow(int r) {
		return A.viewColumn(r);
	}

	@Override
	public DoubleVector viewColumn(int c) {
		return A.viewRow(c);
	}

	@Override
	public TransposeViewMatrix clone() {
		return new TransposeViewMatrix(A.clone());
	}

	@Override
	public DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		// op(A') is op(A) with the flag flipped, so the wrapped matrix's own product runs.
		return A.mult(B, C, !transA, transB);
	}
}
