/*
 * Clusters objects by factoring the kernel matrix S as approximately VV', where V is an n by k
 * matrix of object weights. findClusters takes starting weights from an initial clustering, which
 * is random soft clusters unless a strategy was set, and makes them positive and row-normalized.
 * factor then repeatedly multiplies each entry of V by 1 - beta + beta times SV over VV'V. The
 * final V is returned as a soft clustering.
 */
package core.clustering.nmf;

import core.clustering.ClusteringException;
import core.clustering.SoftClustering;
import core.clustering.init.InitRandomSoftClusters;
import core.clustering.kernel.KernelClusterer;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;

import matrix.dense.DenseMatrix;
import matrix.util.MatrixMult;
import matrix.util.Normalization;
import matrix.util.math.Functions;

/**
 * Symmetric non-negative matrix factorization of a kernel matrix.
 */
public class SymmetricNMF extends AbstractNMFClusterer implements KernelClusterer {
	static final double DEFAULT_BETA = 0.5;

	protected KernelFunction kernel;
	protected double beta = DEFAULT_BETA;

	public SymmetricNMF(KernelFunction kernel, int k) {
		super(k);
		this.kernel = kernel;
	}

	public SymmetricNMF(KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}

	@Override
	public SoftClustering findClusters(Dataset dataset) throws ClusteringException {
		// The default is stored in the field, so later calls on this instance keep using it.
		if (initStrategy == null)
			initStrategy = new InitRandomSoftClusters();

		// Rows of V are objects and columns are the k clusters; a multiplicative update can never
		// move an entry away from zero, which is why zeros are replaced below.
		DenseMatrix V = ClusterUtils.getObjectWeights(initStrategy.selectClusters(dataset, k));

		// Replace all 0 entries with a small epsilon.
		// Symmetric NMF requires positive non zero values in object weight matrix
		V.assign(Functions.replace(0.0, 0.01));

		// Normalize row
		Normalization.normalizeRowL1(V);

		// factor
		factor(V);

		return new SoftClustering(dataset, V);
	}

	public void factor(DenseMatrix V) {
		int n = V.rows();

		// The kernel matrix is copied into a dense matrix, which must be n by n to match the row
		// count of V.
		DenseMatrix S = new DenseMatrix(kernel.getMatrix());

		initConvergence(V);

		// auxiliary matrices
		DenseMatrix SV = new DenseMatrix(n, k);
		// VVT is n by n, so memory grows with the square of the object count.
		DenseMatrix VVT = new DenseMatrix(n, n);
		DenseMatrix VVTV = new DenseMatrix(n, k);

		int iteration;
		for (iteration = 1; iteration <= maxIterations; iteration++) {
			// Update V <- V * (1 - beta + (beta * SV)./(VV'V))
			// Compute SV
			MatrixMult.mult(S, V, SV);

			// Compute VVTV
			MatrixMult.mult(V, V, VVT, false, true);
			MatrixMult.mult(VVT, V, VVTV);

			// Update V
			for (int row = 0; row < n; row++)
				for (int col = 0; col < k; col++) {
					double v = V.getQuick(row, col);
					// Example: with beta 0.5, SV 0.6 and VV'V 0.3, the factor is 0.5 + 0.5 * 2 =
					// 1.5; when the two are equal the entry is unchanged. EPSILON guards against a
					// zero denominator.
					v *= 1 - beta + (beta * SV.getQuick(row, col)) / (EPSILON + VVTV.getQuick(row, col));
					V.setQuick(row, col, v);
				}

			if (iteration % CONVERGENCE_CHECK_COUNT == 0 && isConverged(V) && iteration >= minIterations)
				break;
		}

		lastIterationCount = iteration;
		System.out.printf("Terminated after %d iterations.\n", lastIterationCount);
	}

	public KernelFunction getKernel() {
		return kernel;
	}

	public void setKernel(KernelFunction kernel) {
		this.kernel = kernel;
	}

	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		// A beta of 1 gives the full multiplicative step; smaller values blend that step with
		// keeping V as it is.
		if (beta <= 0 || beta > 1)
			throw new IllegalArgumentException(
					"Invalid value of beta: " + beta + ". A value should in the range 0 < beta <= 1");
		this.beta = beta;
	}

}
