/*
 * Factors A ≈ UV' by multiplicative updates of the divergence form. Each entry of V, and then of
 * U, is multiplied by a sum of A over the current reconstruction, weighted by the other factor.
 * factor first tries NativeKLFactorization, and only if linking fails does it pick a Java loop by
 * the matrix type: dense arrays, compressed sparse rows, or general matrix operations. All three
 * loops rescale U's columns to sum to one on each iteration and stop through the inherited
 * convergence check on V. Afterwards normalizeFactors moves the L2 norms of U's columns into V.
 */
package core.clustering.nmf;

import core.clustering.nmf.jni.NativeKLFactorization;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.sparse.SparseRowMatrix;
import matrix.util.MatrixUtils;
import matrix.util.Normalization;
import matrix.util.math.Functions;

public class DivergenceNMFClusterer extends AbstractNMFBiclusterer {

	public DivergenceNMFClusterer(int k) {
		super(k);
	}

	public DivergenceNMFClusterer() {
	}

	@Override
	public void factor(DoubleMatrix A, DenseMatrix U, DenseMatrix V) {

		try {
			NativeKLFactorization computer = new NativeKLFactorization(minIterations, maxIterations, convergenceThreshold);
			lastIterationCount = computer.factor(A, U, V);
		}
		catch (LinkageError e) {
			System.err.println("Warning: Native factorization unavailable. Using Java-based factorization.");
			// Whichever path runs, U and V are updated in place, and the iteration count it
			// returns is kept for callers.
			if (A instanceof DenseMatrix)
				lastIterationCount = factorDense((DenseMatrix) A, U, V);
			else if (A instanceof SparseRowMatrix)
				lastIterationCount = factorSparse((SparseRowMatrix) A, U, V);
			else
				lastIterationCount = defaultFactor(A, U, V);
		}

		// normalize factors
		normalizeFactors(U, V);
	}

	/**
	 * Normalizes the columns of U to unit L2 norm and scales the columns of V by the
	 * same norms.
	 */
	protected void normalizeFactors(DoubleMatrix U, DoubleMatrix V) {
		int n = V.rows();
		int m = U.rows();
		int k = U.columns();

		// Example: if a column of U is (3, 4), its norm is 5, so that column of V is multiplied by
		// 5 and the U column becomes (0.6, 0.8), leaving the product UV' unchanged.
		double norms[] = MatrixUtils.columnL2Norm(U);

		// scale V with norms of U
		for (int row = 0; row < n; row++)
			for (int col = 0; col < k; col++)
				V.setQuick(row, col, V.getQuick(row, col) * norms[col]);

		// normalize columns of U
		for (int col = 0; col < k; col++)
			if (norms[col] != 0)
				for (int row = 0; row < m; row++) {
					U.setQuick(row, col, U.getQuick(row, col) / norms[col]);
				}
	}

	protected int factorDense(DenseMatrix A, DenseMatrix U, DenseMatrix V) {
		int k = U.columns();
		int m = U.rows();
		int n = V.rows();

		double[] dataA = A.getData();
		double[] dataU = U.getData();
		double[] dataV = V.getData();

		// These hold the previous iterate, so each update reads the old values of the factor it
		// changes rather than entries already overwritten in this pass.
		double[] lastU = new double[m * k];
		double[] lastV = new double[n * k];

		initConvergence(V);

		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {
			// Update V
			System.arraycopy(dataV, 0, lastV, 0, dataV.length);

			for (int row = 0; row < n; row++)
				for (int col = 0; col < k; col++) {
					double vt = 0;
					for (int x = 0; x < m; x++) {
						// Column-major: feature x of object row is at x + row * m; zero entries
						// add nothing to the sum and are skipped.
						double a = dataA[x + row * m];
						if (a == 0.0)
							continue;

						double uv1 = 0;
						for (int y = 0; y < k; y++)
							uv1 += dataU[x + y * m] * lastV[row + y * n];
						// EPSILON keeps the ratio finite when the reconstructed entry is zero.
						double uv2 = a / (uv1 + EPSILON);

						vt += uv2 * dataU[x + col * m];
					}
					// When the sum is zero, the old value still held in dataV is kept instead of
					// being set to zero, so the entry can still change in later iterations.
					if (vt != 0.0)
						dataV[row + col * n] = lastV[row + col * n] * vt;
				}

			// Update U
			System.arraycopy(dataU, 0, lastU, 0, dataU.length);
			// U is updated against the V just computed, so within one iteration the order V then U
			// matters.
			for (int row = 0; row < m; row++)
				for (int col = 0; col < k; col++) {
					double ut = 0;
					for (int x = 0; x < n; x++) {
						double uv1 = 0;
						for (int y = 0; y < k; y++)
							uv1 += lastU[row + y * m] * dataV[x + y * n];
						double uv2 = dataA[row + x * m] / (uv1 + EPSILON);
						ut += uv2 * dataV[x + col * n];
					}

					dataU[row + col * m] = lastU[row + col * m] * ut;
				}

			// normalize each column of U
			for (int col = 0; col < k; col++) {
				double norm = 0;
				for (int row = 0; row < m; row++)
					norm += dataU[row + col * m];
				if (norm != 0)
					for (int row = 0; row < m; row++) {
						dataU[row + col * m] /= norm;
					}
			}

			// Convergence is tested only every CONVERGENCE_CHECK_COUNT iterations, and an early
			// stop also requires minIterations to have been reached.
			if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V) && iteration >= minIterations)
				break;
		}

		lastU = null;
		lastV = null;

		return iteration;
	}

	protected int factorSparse(SparseRowMatrix A, DenseMatrix U, DenseMatrix V) {
		int k = U.columns();
		int m = U.rows();
		int n = V.rows();

		double[] dataU = U.getData();
		double[] dataV = V.getData();

		double[] lastU = new double[m * k];
		double[] lastV = new double[n * k];

		double[] dataA = A.getData();
		int[] columnIndex = A.getColumnIndices();
		int[] rowPointer = A.getRowPointers();

		initConvergence(V);

		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {

			// Update V
			System.arraycopy(dataV, 0, lastV, 0, dataV.length);

			for (int row = 0; row < n; row++)
				for (int col = 0; col < k; col++) {
					double vt = 0;

					for (int x = 0; x < m; x++) {
						// Terms with a zero U entry add nothing to the sum and are skipped; here A
						// is read by position through getQuick rather than through its stored
						// entries.
						if (dataU[x + col * m] == 0)
							continue;

						double uv1 = 0;
						for (int y = 0; y < k; y++)
							uv1 += dataU[x + y * m] * lastV[row + y * n];
						double uv2 = A.getQuick(x, row) / (uv1 + EPSILON);
						vt += uv2 * dataU[x + col * m];
					}

					dataV[row + col * n] = lastV[row + col * n] * vt;
				}

			// Update U
			System.arraycopy(dataU, 0, lastU, 0, dataU.length);
			for (int row = 0; row < m; row++)
				for (int col = 0; col < k; col++) {
					double ut = 0;

					// The stored entries of feature row lie in dataA between rowPointer[row] and
					// rowPointer[row + 1]. They are walked from the end, and columnIndex gives the
					// object that each entry belongs to.
					int low = rowPointer[row];
					int valPos = rowPointer[row + 1];
					while (--valPos >= low) {
						if (dataA[valPos] == 0.0)
							continue;
						int x = columnIndex[valPos];
						double uv1 = 0;
						for (int y = 0; y < k; y++)
							uv1 += lastU[row + y * m] * dataV[x + y * n];
						double uv2 = dataA[valPos] / (uv1 + EPSILON);
						ut += uv2 * dataV[x + col * n];
					}
					dataU[row + col * m] = lastU[row + col * m] * ut;
				}

			// normalize each column of U
			for (int col = 0; col < k; col++) {
				double norm = 0;
				for (int row = 0; row < m; row++)
					norm += dataU[row + col * m];
				if (norm != 0)
					for (int row = 0; row < m; row++) {
						dataU[row + col * m] /= norm;
					}
			}

			if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V) && iteration >= minIterations)
				break;
		}
		lastU = null;
		lastV = null;

		return iteration;
	}

	protected int defaultFactor(DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
		int k = U.columns();
		int m = U.rows();
		int n = V.rows();

		DenseMatrix UV = new DenseMatrix(m, n);
		DenseMatrix VT = new DenseMatrix(n, k);
		DenseMatrix UT = new DenseMatrix(m, k);

		initConvergence(V);

		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {

			// Update V
			U.mult(V, UV, false, true);
			// These are the same two updates as in the array loops, written with whole-matrix
			// products. UV holds UV', is combined element-wise with A, and is then multiplied by
			// the other factor.
			UV.assign(A, Functions.safeInvDiv);
			UV.mult(U, VT, true, false);
			V.assign(VT, Functions.mult);

			// Update U
			U.mult(V, UV, false, true);
			UV.assign(A, Functions.safeInvDiv);
			UV.mult(V, UT);
			U.assign(UT, Functions.mult);

			// normalize each column of U
			Normalization.normalizeColumnL1(U);

			if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V) && iteration >= minIterations)
				break;
		}

		UV = null;
		UT = null;
		VT = null;

		return iteration;
	}
}
