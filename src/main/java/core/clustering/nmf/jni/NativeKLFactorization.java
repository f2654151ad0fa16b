/*
 * Runs a factorisation in native code. factor picks the dense or the sparse native routine by the
 * runtime type of A, and turns any other matrix type into a DenseMatrix first. The factor count k
 * is read from U's column count. U and V are handed to native code only as the arrays their
 * getData calls return, and the call returns the native iteration count.
 */
package core.clustering.nmf.jni;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;

public class NativeKLFactorization {

	static {
		// The native library is loaded once, when the class is initialised. If it is not on the
		// library path, the first use of this class fails with UnsatisfiedLinkError and
		// later uses with NoClassDefFoundError.
		System.loadLibrary("jni_nmf");
	}

	/**
	 * Settings passed unchanged to every native call.
	 */
	protected int minIterations;
	protected int maxIterations;
	protected double convergenceThreshold;

	public NativeKLFactorization(int minIterations, int maxIterations, double threshold) {
		this.minIterations = minIterations;
		this.maxIterations = maxIterations;
		this.convergenceThreshold = threshold;
	}

	public int factor(DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
		final int k = U.columns();

		final double[] dataU = U.getData();
		final double[] dataV = V.getData();
		int iteration;

		if (A instanceof DenseMatrix) {
			DenseMatrix DA = (DenseMatrix) A;
			iteration = factorDense(k, A.rows(), A.columns(), DA.getData(), dataU, dataV, minIterations, maxIterations, convergenceThreshold);
		} else if (A instanceof SparseRowMatrix) {
			SparseRowMatrix SA = (SparseRowMatrix) A;

			iteration = factorSparse(k, A.rows(), A.columns(), SA.getData(), SA.getRowPointers(), SA.getUsed(), SA.getColumnIndices(), dataU, dataV,
					minIterations, maxIterations, convergenceThreshold);
		} else {
			// Any other matrix type goes through the DenseMatrix constructor so that the dense
			// native routine can take a plain data array.
			DenseMatrix DA = new DenseMatrix(A);
			iteration = factorDense(k, A.rows(), A.columns(), DA.getData(), dataU, dataV, minIterations, maxIterations, convergenceThreshold);
		}

		return iteration;
	}

	private native int factorDense(int k, int rows, int columns, double[] a, double[] u, double[] v, int minIterations, int maxIterations,
			double threshold);

	private native int factorSparse(int k, int rows, int columns, double[] values, int[] rowPointers, int[] used, int[] columnIndices, double[] u,
			double[] v, int minIterations, int maxIterations, double threshold);

}
