package matrix;

import java.util.function.DoubleUnaryOperator;

/**
 * An n x n diagonal matrix. Entries off the diagonal are zero and cannot be set.
 */
public class DiagMatrix implements DoubleMatrix {

	protected final double[] diag;

	public DiagMatrix(int n) {
		this.diag = new double[n];
	}

	/**
	 * Wraps the array of diagonal entries without copying it.
	 */
	public DiagMatrix(double[] diag) {
		this.diag = diag;
	}

	/**
	 * @return the live diagonal
	 */
	public double[] getData() {
		return diag;
	}

	@Override
	public int rows() {
		return diag.length;
	}

	@Override
	public int columns() {
		return diag.length;
	}

	@Override
	public double getQuick(int r, int c) {
		return r == c ? diag[r] : 0;
	}

	@Override
	public void setQuick(int r, int c, double v) {
		if (r != c) {
			throw new UnsupportedOperationException("Cannot set (" + r + "," + c + ") off the diagonal");
		}
		diag[r] = v;
	}

	/**
	 * In place, each diagonal entry d becomes f(d).
	 */
	public void assign(DoubleUnaryOperator f) {
		for (int i = 0; i < diag.length; i++) {
			diag[i] = f.applyAsDouble(diag[i]);
		}
	}

	@Override
	public DiagMatrix clone() {
		return new DiagMatrix(diag.clone());
	}

	@Override
	public DoubleMatrix mult(DoubleMatrix B, DoubleMatrix C, boolean transA, boolean transB) {
		int m = DoubleMatrix.checkProduct(this, B, C, transA, transB);
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < C.columns(); j++) {
				C.setQuick(i, j, diag[i] * (transB ? B.getQuick(j, i) : B.getQuick(i, j)));
			}
		}
		return C;
	}
}
