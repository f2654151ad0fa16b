package core.clustering.spectral.util;

import core.data.Dataset;

import matrix.DiagMatrix;
import matrix.SymMatrix;
import matrix.decomp.EVD;
import matrix.decomp.jni.ArpackEVD;
import matrix.decomp.jni.ArpackException;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixMult;
import matrix.util.MatrixUtils;
import matrix.util.Normalization;
import matrix.util.math.Functions;

/**
 * Same as AffinityDecomposition, but S is symmetrically degree-normalized first and the
 * eigenvector rows are scaled to unit length.
 */
public class NCutAffinityDecomposition extends AffinityDecomposition {

	/**
	 * Create an affinity decomposition algorithm
	 * @param S the affinity matrix
	 * @param k the number of dimensions
	 */
	public NCutAffinityDecomposition(SymMatrix S, int k) {
		super(S, k);
	}
	
	public NCutAffinityDecomposition(SymMatrix S) {
		super(S);
	}
	
	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException {
		// Test input validity
		if (S == null)
			throw new EmbeddingException("No affinity matrix has been specified");
		if (S.rows() != dataset.size())
			throw new EmbeddingException("Affinity matrix does not correspond to dataset specified for clustering");
		if (k < 1)
			throw new EmbeddingException("Unable to compute "+k+"-dimensional embedding for matrix");
		
		// Symmetric normalization D^-1/2 K D^-1/2 of S with zeroed diagonal
		DenseMatrix K = new DenseMatrix(S);
		// Zeroing the diagonal before the row sums keeps self-affinity out of each degree.
		MatrixUtils.setDiagonal(K, 0.0);
		double[] rowSums = MatrixUtils.rowSums(K);
		DiagMatrix D = new DiagMatrix(rowSums);
		// A row sum of 4 becomes 0.5.
		D.assign(Functions.invSqrt());
		// Pre- and post-multiplying gives K_ij / sqrt(d_i d_j). For example, K_ij=6 with d_i=4 and
		// d_j=9 gives 6/(2*3)=1.
		MatrixMult.preMult(D, K);
		MatrixMult.postMult(K, D);
		
		// Compute eigendecomposition
		ArpackEVD evds = new ArpackEVD();
		EVD evd;
		try {
			evd = evds.factorSelected(K, k, true);			
		} catch (ArpackException e) {
			throw new EmbeddingException("Failed to compute eigendecomposition : "+e.getMessage());
		}
		
		// Normalize rows of the eigenvectors to unit length
		DenseMatrix V = evd.getEigenvectors();
		// Unit-length rows make each object's position depend only on its direction in eigenvector
		// space.
		Normalization.normalizeRowL2(V);

		// Return Euclidean embedding
		return new Embedding(dataset, V);
	}
	
}
