/*
 * Builds a k-dimensional spectral embedding of a dataset from a symmetric affinity matrix S. apply
 * first checks that S is set, that it matches the dataset size and that k is positive. It then
 * eigendecomposes a dense form of S with ARPACK and wraps the eigenvectors as the embedding.
 * ARPACK failures surface as EmbeddingException, carrying only the message.
 */
package core.clustering.spectral.util;

import core.data.Dataset;

import matrix.SymMatrix;
import matrix.decomp.EVD;
import matrix.decomp.jni.ArpackEVD;
import matrix.decomp.jni.ArpackException;
import matrix.dense.DenseMatrix;

public class AffinityDecomposition extends SpectralDecomposition {

	protected SymMatrix S;

	/**
	 * Create an affinity decomposition algorithm
	 * @param S the affinity matrix
	 * @param k the number of dimensions
	 */
	public AffinityDecomposition(SymMatrix S, int k) {
		this.S = S;
		this.setK(k);
	}
	
	public AffinityDecomposition(SymMatrix S) {
		this(S, DEFAULT_K);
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

		// Compute eigendecomposition
		ArpackEVD evds = new ArpackEVD();
		EVD evd;
		try {
			// S has one row per object here, so the eigenvector matrix has one row per object,
			// which Embedding accepts as unipartite.
			evd = evds.factorSelected(new DenseMatrix(S), k, true);			
		} catch (ArpackException e) {
			throw new EmbeddingException("Failed to compute eigendecomposition : "+e.getMessage());
		}

		// Return Euclidean embedding
		return new Embedding(dataset, evd.getEigenvectors()); 
	}
	
	public SymMatrix getAffinityMatrix() {
		return S;
	}
	public void setAffinityMatrix(SymMatrix S) {
		this.S = S;
	}

}
