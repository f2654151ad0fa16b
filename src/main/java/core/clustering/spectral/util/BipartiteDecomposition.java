package core.clustering.spectral.util;

import core.data.Dataset;

import matrix.DiagMatrix;
import matrix.DoubleMatrix;
import matrix.decomp.SVD;
import matrix.decomp.jni.ArpackException;
import matrix.decomp.jni.ArpackSVD;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixMult;
import matrix.util.MatrixUtils;
import matrix.util.Normalization;
import matrix.util.math.MathUtils;

/**
 * Embeds features and objects together by taking the SVD of the degree-normalized feature-object
 * matrix. The result has rows plus columns rows.
 */
public class BipartiteDecomposition extends SpectralDecomposition {

	protected final static boolean DEFAULT_USE_LOG_K = false;

	protected boolean useLogK;
	

	/**
	 * @param k the number of dimensions
	 * @param useLogK whether to use log2(k) dimensions instead of k
	 */
	public BipartiteDecomposition(int k, boolean useLogK) {
		// Assigns k directly and so skips setK validation. apply checks the derived dimension
		// count instead.
		this.k = k;
		this.useLogK = useLogK;
	}
	
	public BipartiteDecomposition(int k) {
		this(k, DEFAULT_USE_LOG_K);
	}

	public BipartiteDecomposition() {
		this(DEFAULT_K, DEFAULT_USE_LOG_K);
	}

	@Override
	public Embedding apply(Dataset dataset) throws EmbeddingException {
		// Extract data matrix
		DoubleMatrix A = dataset.getFeatureObjectMatrix();
		int m = A.rows();
		int n = A.columns();
		if (m < n) throw new EmbeddingException("Invalid dataset size m < n");

		// Obtain number of dimensions
		int dimensions = this.useLogK ? (int) MathUtils.log(k, 2.0) : k;	
		if (dimensions < 1)
			throw new EmbeddingException("Unable to compute "+dimensions+"-dimensional embedding for matrix");

		// Factor SVD
		SVD svd;
		try {
			svd = factor(A, dimensions);
		} catch (ArpackException e) {
			throw new EmbeddingException("Unable to apply SVD : "+e.getMessage());
		}

		// Use bipartite graph embedding
		DenseMatrix U = svd.getU();
		DenseMatrix V = svd.getV();
		// U has A.rows() rows and V has A.columns() rows. Embedding requires their sum to equal
		// features plus dataset size to mark the result bipartite.
		DenseMatrix Z = MatrixUtils.stackVertical(new DenseMatrix[]{U, V});

		// Return embedding
		return new Embedding(dataset, Z);
	}

	protected SVD factor(DoubleMatrix A, int dimensions) throws ArpackException {
		// Dataset size
		int m = A.rows();
		int n = A.columns();

		// Degree normalization of the data matrix
		DiagMatrix D1 = new DiagMatrix(m), D2 = new DiagMatrix(n);
		// D1 and D2 are sized m and n here and are later used to rescale U and V.
		DoubleMatrix B = Normalization.scaleInverseDegreeSquares(A, D1, D2, true);

		// Factor SVD
		ArpackSVD svds = new ArpackSVD();
		SVD svd = svds.factorSelected(B, dimensions);

		// Rescale singular vectors by the degree matrices
		DoubleMatrix U, V, U1, V1;
		U = svd.getU();
		V = svd.getV();
		// The products are written into U and V, so the inputs are cloned first to avoid reading
		// and writing the same matrix.
		U1 = U.clone();
		V1 = V.clone();
		MatrixMult.mult(D1, U1, U);
		MatrixMult.mult(D2, V1, V);

		// Dispose temporary arrays (GC-friendly)
		U1 = V1 = null;
		svds = null;
		B = null;
		D1 = D2 = null;
		// Dropping these references and then requesting a collection lets the temporary matrices
		// be reclaimed before the embedding is built.
		Runtime.getRuntime().gc();

		// Return result
		return svd;
	}

	/**
	 * @return the useLogK
	 */
	public boolean getUseLogK() {
		return useLogK;
	}

	/**
	 * @param useLogK the useLogK to set
	 */
	public void setUseLogK(boolean useLogK) {
		this.useLogK = useLogK;
	}

}
