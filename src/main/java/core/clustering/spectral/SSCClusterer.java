package core.clustering.spectral;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.SoftBiclustering;
import core.clustering.init.InitOrthogonal;
import core.clustering.partitional.KMeans;
import core.clustering.spectral.util.BipartiteDecomposition;
import core.clustering.spectral.util.EmbeddingException;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.similarity.ScaledCosineSimilarity;
import core.metrics.similarity.SimilarityMetric;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.Normalization;

/**
 * Spectral subspace clustering is an algorithm for
 * finding low-rank factorizations on sparse matrices.
 * 
 *
 */
public class SSCClusterer extends SpectralClusterer {
    public SSCClusterer(int k) {
    	// Decomposition and KMeans share the same k. The orthogonal initialization uses a median
    	// first seed.
    	super(new BipartiteDecomposition(k), new KMeans(new ScaledCosineSimilarity(), k));
        getClusterer().setInitStrategy(
            new InitOrthogonal(InitOrthogonal.FirstSeedType.MEDIAN));
    }
    
    /**
    * Creates a two cluster spectral subapce clusterer
    */
    public SSCClusterer() {
        this(2);
    }
    
    /**
    * Finds a soft biparitte clustering over the objects (rows) and
    * features (columns). The resulting clustering soft assigns both
    * objects and features into k clusters.
    *
    * Assumes the underlying matrix suitable for doing a spectral decomposition.
    * Generally, all values should be positive.
    * 
    * @param dataset Dataset to cluster
    */
    @Override
    public SoftBiclustering findClusters(Dataset dataset) throws ClusteringException {
        int n = dataset.size();
        int m = dataset.features();
        int k = getK();
        
        // Each cluster needs at least one instance, so k may not exceed the number of instances.
        if(k > n)
            throw new ClusteringException("Unable to cluster. Number of clusters k=" + k + 
                " is greater than number of instances n=" + n);
        
        // Only datasets with at least as many features as objects are accepted.
        if( m < n)
            throw new ClusteringException("Cannot apply " + this.getClass().getSimpleName()
                + " to dataset where number of elements is less than the number of features");
        
        // U holds features (m x k) and V holds objects (n x k). SoftBiclustering takes V first.
        DenseMatrix U = new DenseMatrix(m, k);
        DenseMatrix V = new DenseMatrix(n, k);
        
        // Both exception types are rethrown as ClusteringException. Only the message is carried
        // over, not the cause.
        try {
        	factorize(dataset, U, V);
        } catch(EmbeddingException e) {
            throw new ClusteringException("Unable to perform spectral decomposition: " + e.getMessage());
        } catch(ClusteringException e) {
            throw new ClusteringException("Unable to clustering embedded data: " + e.getMessage());
        }

        return new SoftBiclustering(dataset, V, U);
    }

    protected void factorize(Dataset dataset, DenseMatrix U, DenseMatrix V) 
    throws ClusteringException, EmbeddingException {
    	DoubleMatrix A = dataset.getFeatureObjectMatrix();
    	
        // ensure the embedding is actually created for this dataset
        if(embedding == null || embedding.getOriginalDataset() != dataset) {
            try {
                // The embedding is cleared first so that a failed apply leaves no stale embedding
                // behind.
                embedding = null;
                embedding = decomposition.apply(dataset);
            } catch (EmbeddingException e) {
                throw new ClusteringException("Unable to perform decomposition: " + e.getMessage());
            }
        }
        
        KMeans kmeans = getClusterer();
        // Embedded rows 0..m-1 are features and rows m..m+n-1 are objects, as reverseMapping's
        // indexing shows.
        HardClustering embeddedClustering = kmeans.findClusters(embedding);
        
        reverseMapping(embeddedClustering, kmeans.getMetric(), A, U, V);
        
        // Each column of U sums to 1 after reverseMapping.
        Normalization.normalizeColumnL1(U);
        
        embeddedClustering = null;
        kmeans = null;

        // System.gc is only a request to the JVM and may do nothing.
        Runtime.getRuntime().gc();
    }
    
    /**
     * Performs a reverse mapping from datapoints to centroids using 
     * the similarity to each centroid
     */
    protected void reverseMapping(HardClustering clustering, 
    SimilarityMetric metric, DoubleMatrix A, DenseMatrix U, DenseMatrix V) {
        int k = U.columns();
        int m = U.rows();
        int n = V.rows();

        // project onto centroids, normalize correct SOM
        DenseMatrix S = ClusterUtils.buildCentroidSimilarityMatrix(embedding, 
            metric, ClusterUtils.buildCentroids(clustering));
        // Each column of S sums to 1 over all m+n rows.
        Normalization.normalizeColumnL1(S);
        
        DoubleMatrix S1 = S.viewSubmatrix(0, 0, m, k);
        // V = A^T*S1, which uses only the feature rows of S.
        A.mult(S1, V, true, false);    // as a reverse mapping for V
        
        Normalization.normalizeRowL1(V);    // as soft assignment
        
        // P2 is a one-hot object-by-cluster matrix built from the object rows' labels (offset m).
        DenseMatrix P2 = new DenseMatrix(n, k);
        
        for(int i = 0; i < n; i++)
            P2.setQuick(i, clustering.getClusterIndex(m + i), 1.0);
        
        // Each member of a cluster of 3 objects gets 1/3, so A*P2 averages over cluster members.
        Normalization.normalizeColumnL1(P2);
        
        // U is the mean feature vector of each hard object cluster, m x k.
        A.mult(P2, U);    // as a reverse mapping for U; uses hard clusters of the objects
    }

    @Override
    public BipartiteDecomposition getDecomposition() {
        return (BipartiteDecomposition)(decomposition);
    }

    @Override
    public KMeans getClusterer() {
        return (KMeans)(clusterer);
    }
    
    public int getK() {
        return getClusterer().getK();
    }
    
    public void setK(int k) {
        decomposition.setK(k);
        getClusterer().setK(k);
    }
}
