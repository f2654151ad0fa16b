/*
 * Factors A ≈ UV' with multiplicative updates for the squared Euclidean error, always through the
 * general matrix-operation loop. Each iteration scales V element-wise by (A'U) over (V U'U), then
 * U by (AV) over (U V'V). The k by k matrix T is reused for both Gram products, and the loop stops
 * through the inherited check on V.
 */
package core.clustering.nmf;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.math.Functions;

public class EuclideanNMFClusterer extends AbstractNMFBiclusterer {


	public EuclideanNMFClusterer(int k) {
		super(k);
	}


	public EuclideanNMFClusterer() {
	}


	@Override
	public void factor(DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
		lastIterationCount = defaultFactor(A, U, V);
	}


	protected int defaultFactor(DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
		int k = U.columns();
		int m = U.rows();
		int n = V.rows();

		// All work matrices are allocated once, so each iteration only overwrites them.
		DenseMatrix T = new DenseMatrix(k, k);
		DenseMatrix UT1 = new DenseMatrix(m, k);
		DenseMatrix UT2 = new DenseMatrix(m, k);
		DenseMatrix VT1 = new DenseMatrix(n, k);
		DenseMatrix VT2 = new DenseMatrix(n, k);

		initConvergence(V);

		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {

			// Update V
			A.mult(U, VT1, true, false);
			U.mult(U, T, true, false);
			V.mult(T, VT2);
			VT1.assign(VT2, Functions.safeDiv);
			V.assign(VT1, Functions.mult);

			// Update U
			A.mult(V, UT1);
			// T is recomputed from the updated V, so the U step sees this iteration's V.
			V.mult(V, T, true, false);
			U.mult(T, UT2);
			UT1.assign(UT2, Functions.safeDiv);
			U.assign(UT1, Functions.mult);


			if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V) && iteration >= minIterations)
				break;
		}

		return iteration;
	}

}
