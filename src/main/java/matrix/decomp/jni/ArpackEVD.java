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
	 * Finds the eigenpairs of op one at a time, each as the largest eigenpair of op deflated by the
	 * pairs already found, which are shifted below the rest of the spectrum. Single-vector Lanczos
	 * finds the further copies of a repeated eigenvalue only through rounding, so asking ARPACK for
	 * all k at once can miss them.
	 * @param which "LA" for the k largest eigenvalues, "SA" for the k smallest
	 * @param values null, or an array of length k that receives the eigenvalues in descending
	 *        order
	 * @return the n x k eigenvectors as columns, in descending eigenvalue order
	 */
	static DenseMatrix eigs(Operator op, int n, int k, String which, double[] values) throws ArpackException {
		checkCount(k, n);
		// the k smallest eigenpairs of op are the k largest of -op
		double sign = "LA".equals(which) ? 1 : -1;
		double[] found = new double[k], value = new double[1];
		DenseMatrix vectors = new DenseMatrix(n, k);
		double[] v = vectors.getData();
		int[] count = new int[1];
		// low[0]: the eigenvalue given to the found pairs, set once the largest is known
		double[] low = new double[1];
		Operator deflated = (x, xOffset, y, yOffset) -> {
			op.apply(x, xOffset, y, yOffset);
			for (int i = yOffset; i < yOffset + n; i++) {
				y[i] *= sign;
			}
			for (int j = 0; j < count[0]; j++) {
				double dot = 0;
				for (int i = 0; i < n; i++) {
					dot += v[j * n + i] * x[xOffset + i];
				}
				dot *= found[j] - low[0];
				for (int i = 0; i < n; i++) {
					y[yOffset + i] -= dot * v[j * n + i];
				}
			}
		};
		for (; count[0] < k; count[0]++) {
			DenseMatrix pair = lanczos(deflated, n, 1, "LA", value);
			System.arraycopy(pair.getData(), 0, v, count[0] * n, n);
			found[count[0]] = value[0];
			if (count[0] == 0) {
				// the smallest eigenvalue, as the largest of the negated operator
				lanczos((x, xOffset, y, yOffset) -> {
					deflated.apply(x, xOffset, y, yOffset);
					for (int i = yOffset; i < yOffset + n; i++) {
						y[i] = -y[i];
					}
				}, n, 1, "LA", value);
				double smallest = -value[0];
				// as far below the smallest as the spectrum is wide, and below it even where all
				// eigenvalues are equal
				low[0] = smallest - Math.max(found[0] - smallest, 1e-3 * Math.abs(found[0]) + Double.MIN_NORMAL);
			}
		}
		DenseMatrix ordered = new DenseMatrix(n, k);
		for (int j = 0; j < k; j++) {
			// the smallest eigenpairs were found in ascending eigenvalue order
			int from = sign > 0 ? j : k - 1 - j;
			System.arraycopy(v, from * n, ordered.getData(), j * n, n);
			if (values != null) {
				values[j] = sign * found[from];
			}
		}
		return ordered;
	}

	/**
	 * Runs dsaupd/dseupd on op.
	 * @param which "LA" for the k largest eigenvalues, "SA" for the k smallest
	 * @param values null, or an array of length k that receives the eigenvalues in descending
	 *        order
	 * @return the n x k eigenvectors as columns, in descending eigenvalue order
	 */
	private static DenseMatrix lanczos(Operator op, int n, int k, String which, double[] values) throws ArpackException {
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
