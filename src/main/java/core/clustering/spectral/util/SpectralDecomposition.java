package core.clustering.spectral.util;

import core.data.Dataset;

/**
 * Base for strategies that turn a dataset into a k-dimensional Embedding. k defaults to 2.
 */
public abstract class SpectralDecomposition {

	static final int DEFAULT_K = 2;
	
	protected int k = DEFAULT_K;
	
	/**
	 * Computes the spectral embedding of the dataset.
	 * @param dataset
	 * @return the embedded dataset
	 * @throws EmbeddingException
	 */
	public abstract Embedding apply(Dataset dataset) throws EmbeddingException;
	
	public int getK() {
		return this.k;
	}
	
	public void setK(int k) {
		// k must be at least 1. Subclasses that assign k directly bypass this check.
		if (k < 1 )
			throw new IllegalArgumentException("Invalid value for number of dimensions in spectral embedding: "+k);
		
		this.k = k;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName()+" (k="+k+")";
	}
	
}
