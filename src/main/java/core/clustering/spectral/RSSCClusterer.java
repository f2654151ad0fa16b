/*
 * Computes the SSC spectral factors of the feature-object matrix and then refines them with
 * divergence NMF. factorize runs the inherited embedding, KMeans and reverseMapping steps,
 * rebalances U and V with normalizeFactors, hands them to a new DivergenceNMFClusterer capped at
 * maxRefineIterations, and rebalances them again. The overriding reverseMapping builds both
 * factors from soft centroid similarities rather than from hard object clusters.
 */
package core.clustering.spectral;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.nmf.DivergenceNMFClusterer;
import core.clustering.spectral.util.EmbeddingException;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.similarity.SimilarityMetric;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;
import matrix.util.Normalization;

/**
 * Refined spectral subspace clustering. A hybrid algorithm between 
 * spectral clustering and NMF.
 *
 */
public class RSSCClusterer extends SSCClusterer {
    protected final static int DEFAULT_MAX_REFINE_ITERATIONS = 200;
    protected int maxRefineIterations = DEFAULT_MAX_REFINE_ITERATIONS;

	public RSSCClusterer(int k) {
		super(k);
	}
    
	public RSSCClusterer() {

	}
	
	/**
     * Computes the spectral factors and refines them with divergence NMF
     */
    @Override
    protected void factorize(Dataset dataset, DenseMatrix U, DenseMatrix V) 
    throws EmbeddingException, ClusteringException {
        DoubleMatrix A = dataset.getFeatureObjectMatrix();
	int k = V.columns();

        // Runs the parent's embedding, KMeans and reverseMapping steps, where reverseMapping
        // resolves to the override below, and then column-L1-normalizes U.
        super.factorize(dataset, U, V);
        normalizeFactors(U, V);

        DivergenceNMFClusterer nmfClusterer = new DivergenceNMFClusterer(k);
        nmfClusterer.setMaxIterations(maxRefineIterations);
        // U and V enter the NMF already rebalanced, so the refinement starts from the spectral
        // solution.
        nmfClusterer.factor(A, U, V);
        normalizeFactors(U, V);

	Runtime.getRuntime().gc();
    }
    
    /**
     * Performs a reverse mapping from datapoints to centroids using 
     * the similarity to each centroid
     */
    @Override
    protected void reverseMapping(HardClustering clustering, 
    SimilarityMetric metric, DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
        int k = U.columns();
        int m = U.rows();
        int n = V.rows();
        
        // project onto centroids, normalize correct SOM
        DenseMatrix S = ClusterUtils.buildCentroidSimilarityMatrix(embedding, 
            metric, ClusterUtils.buildCentroids(clustering));
        Normalization.normalizeColumnL1(S);
        
        // Rows 0 to m-1 of S hold the features' centroid similarities and rows m to m+n-1 hold the
        // objects', so V becomes A transposed times the feature block and U becomes A times the
        // object block.
        DoubleMatrix S1 = S.viewSubmatrix(0, 0, m, k);
        A.mult(S1, V, true, false);            
        
        DoubleMatrix S2 = S.viewSubmatrix(m, 0, n, k);
        A.mult(S2, U);
        Normalization.normalizeColumnL1(U);
    }

    /**
     * Scales each column of U to unit L2 norm and multiplies the matching V column by that norm,
     * so U times V transposed stays the same. For example, a norm of 2 halves the U column and
     * doubles the V column, while a norm of 0 leaves U as it is and zeroes the V column.
     */
    protected void normalizeFactors(DoubleMatrix U, DoubleMatrix V) {
        int n = V.rows();
        int m = U.rows();
        int k = U.columns();

        double[] norms = MatrixUtils.columnL2Norm(U);
        
        for(int row = 0; row < n; row++) {
            for(int col = 0; col < k; col++) {
                V.setQuick(row, col, V.getQuick(row, col) * norms[col]);
            }
        }
        
        for(int col = 0; col < k; col++) {
            if(norms[col] != 0) {
                for(int row = 0; row < m; row++) {
                    U.setQuick(row, col, U.getQuick(row, col) / norms[col]);
                }
            }
        }
    }

    public int getMaxRefineIterations() {
        return maxRefineIterations;
    }

    public void setMaxRefineIterations(int maxRefineIterations) {
        this.maxRefineIterations = maxRefineIterations;
    }
}
