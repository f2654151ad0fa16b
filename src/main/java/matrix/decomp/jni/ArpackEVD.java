package matrix.decomp.jni;

import java.util.Arrays;

import org.netlib.util.doubleW;
import org.netlib.util.intW;

import dev.ludovic.netlib.arpack.ARPACK;
import matrix.decomp.EVD;
import matrix.dense.DenseMatrix;

/**
 * Selected eigenpairs of a symmetric matrix by ARPACK's implicitly restarted Lanczos method
 * (dsaupd/dseupd in regular mode), the products y = A x being computed in Java.
 */
public class ArpackEVD {

	public ArpackEVD() {

	}

	/**
	 * @param A a symmetric n x n matrix; only read
	 * @param k the number of eigenpairs, 0 &lt; k &lt; n
	 * @param largest true for the k algebraically largest eigenvalues, false for the k smallest
	 * @return the n x k eigenvectors as columns, in descending eigenvalue order
	 */
	public EVD factorSelected(DenseMatrix A, int k, boolean largest) throws ArpackException {
		int n = A.rows();
		if (A.columns() != n) {
			throw new IllegalArgumentException("A symmetric matrix must be square, got " + n + "x" + A.columns());
		}
		double[] a = A.getData();
		Operator op = (x, xOffset, y, yOffset) -> {
			Arrays.fill(y, yOffset, yOffset + n, 0);
			for (int c = 0; c < n; c++) {
				double xc = x[xOffset + c];
				for (int r = 0, i = c * n; r < n; r++, i++) {
					y[yOffset + r] += a[i] * xc;
				}
			}
		};
		return new EVD(eigs(op, n, k, largest ? "LA" : "SA", null));
	}

	/**
	 * y = Op x for a symmetric n x n operator, x and y being the n entries from the offsets on.
	 */
	interface Operator {
		void apply(double[] x, int xOffset, double[] y, int yOffset);
	}

	/**
	 * @throws ArpackException unless 0 &lt; k &lt; n
	 */
	static void checkCount(int k, int n) throws ArpackException {
		if (k <= 0 || k >= n) {
			throw new ArpackException("k must be positive and below n for ARPACK, got k=" + k + ", n=" + n);
		}
	}

	/**
	 * Runs dsaupd/dseupd on op.
	 * @param which "LA" for the k largest eigenvalues, "SA" for the k smallest
	 * @param values null, or an array of length k that receives the eigenvalues in descending
	 *        order
	 * @return the n x k eigenvectors as columns, in descending eigenvalue order
	 */
	static DenseMatrix eigs(Operator op, int n, int k, String which, double[] values) throws ArpackException {
		checkCount(k, n);
		ARPACK arpack = ARPACK.getInstance();
		int ncv = Math.min(n, Math.max(2 * k + 1, 20));
		int lworkl = ncv * (ncv + 8);
		double[] resid = new double[n], v = new double[n * ncv], workd = new double[3 * n], workl = new double[lworkl];
		// iparam[0]: exact shifts, iparam[2]: maximum iterations, iparam[6]: mode 1 (A x = lambda x)
		int[] iparam = new int[11], ipntr = new int[11];
		iparam[0] = 1;
		iparam[2] = Math.max(300, n * 10);
		iparam[6] = 1;
		intW ido = new intW(0), info = new intW(0);
		doubleW tol = new doubleW(0);
		while (true) {
			arpack.dsaupd(ido, "I", n, which, k, tol, resid, ncv, v, n, iparam, ipntr, workd, workl, lworkl, info);
			if (ido.val != -1 && ido.val != 1) {
				break;
			}
			// ipntr holds 1-based positions of x and y in workd
			op.apply(workd, ipntr[0] - 1, workd, ipntr[1] - 1);
		}
		if (info.val != 0) {
			throw new ArpackException("ARPACK dsaupd failed with info=" + info.val + " (" + iparam[4] + " of " + k + " eigenvalues converged)");
		}
		double[] d = new double[k], z = new double[n * k];
		arpack.dseupd(true, "A", new boolean[ncv], d, z, n, 0, "I", n, which, new intW(k), tol.val, resid, ncv, v, n, iparam, ipntr,
				workd, workl, lworkl, info);
		if (info.val != 0) {
			throw new ArpackException("ARPACK dseupd failed with info=" + info.val);
		}
		Integer[] order = new Integer[k];
		for (int j = 0; j < k; j++) {
			order[j] = j;
		}
		Arrays.sort(order, (i, j) -> Double.compare(d[j], d[i]));
		DenseMatrix vectors = new DenseMatrix(n, k);
		for (int j = 0; j < k; j++) {
			System.arraycopy(z, order[j] * n, vectors.getData(), j * n, n);
			if (values != null) {
				values[j] = d[order[j]];
			}
		}
		return vectors;
	}
}
