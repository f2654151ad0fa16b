/*
 * Fits a biclustering by factoring the dataset's feature-by-object matrix A (m features by n
 * objects) into non-negative U (m by k, feature weights) and V (n by k, object weights), so that A
 * ≈ UV'. findClusters first seeds U and V, either randomly or from an initial clustering. It then
 * hands them to the subclass's factor and wraps the updated factors as a soft biclustering.
 */
package core.clustering.nmf;

import core.clustering.Biclustering;
import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.SoftBiclustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;

import misc.util.DoubleArrays;

public abstract class AbstractNMFBiclusterer extends AbstractNMFClusterer {

	public AbstractNMFBiclusterer(int k) {
		super(k);
	}

	public AbstractNMFBiclusterer() {
		this(DEFAULT_K);
	}

	@Override
	public SoftBiclustering findClusters(Dataset dataset) throws ClusteringException {
		int n = dataset.size();
		int m = dataset.features();

		// Rejects k above the object count before any matrix is allocated; k equal to n is
		// accepted.
		if (k > n)
			throw new ClusteringException(
					"Unable to cluster. Number of clusters k=" + k + " is greater than number of instances n=" + n);

		DoubleMatrix A = dataset.getFeatureObjectMatrix();
		DenseMatrix U = new DenseMatrix(m, k);
		DenseMatrix V = new DenseMatrix(n, k);

		try {
			if (initStrategy == null) {
				// initialize randomly
				DoubleArrays.fillRandom(U.getData());
				// With no strategy, U gets random values and every V entry starts at the same
				// 0.001, so only U separates the k columns.
				V.assign(0.001);
			}
			else {
				// initialize with given strategy
				Clustering clustering = initStrategy.selectClusters(dataset, k);

				// initialize V from clustering
				V.assign(ClusterUtils.getObjectWeights(clustering));
				// initialize U
				if (clustering instanceof Biclustering) {
					U.assign(ClusterUtils.getFeatureWeights(clustering));
				}
				else {
					// A plain clustering carries no feature weights, so U is replaced by a fresh
					// random m by k matrix, and the later shift by 0.1 applies to this new matrix.
					U = MatrixUtils.createRandom(m, k);
				}
				// V = V + 0.1 to avoid zero entries
				V.add(0.1);
			}
			// U = U + 0.1 to avoid zero entries
			U.add(0.1);
		}
		catch (Exception e) {
			// Any failure in the strategy or in assigning the weights, such as a shape mismatch,
			// surfaces as a ClusteringException that carries only the cause's text.
			throw new ClusteringException("Error initializing algorithm: " + e.toString());
		}

		// run factorization
		factor(A, U, V);
		// Drops the convergence snapshot kept during factor, so it is not held once the result is
		// built.
		lastX = null;
		System.gc();

		return new SoftBiclustering(dataset, V, U);
	}

	/**
	 * Factor A into U and V (A = UV')
	 */
	public abstract void factor(DoubleMatrix A, DenseMatrix U, DenseMatrix V);

}
