package core.clustering.spectral;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.SoftBiclustering;
import core.clustering.init.InitOrthogonal;
import core.clustering.kernel.KernelClusterer;
import core.clustering.partitional.KMeans;
import core.clustering.spectral.util.AffinityDecomposition;
import core.clustering.spectral.util.EmbeddingException;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;
import core.metrics.similarity.CosineSimilarity;

import matrix.DiagMatrix;
import matrix.DoubleMatrix;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.MatrixMult;
import matrix.util.MatrixUtils;
import matrix.util.Normalization;
import matrix.util.math.Functions;

/**
 * Kernelized form of the spectral subspace clustering 
 * (KSSC) algorithm. Plugs a normalized kernel affinity matrix
 * into the SSC clustering approach.
 *
 */
public class KSSCClusterer extends SpectralClusterer implements KernelClusterer {

    protected KernelFunction kernel;
    
    /**
     * Creates a KSSCClusterer given the kernel function
     */
    public KSSCClusterer(KernelFunction kernel, int k) {
    	// The affinity matrix starts as null because factorize sets it from the kernel before each
    	// decomposition. KMeans uses cosine similarity and the same k as the decomposition.
    	super(new AffinityDecomposition(null, k), new KMeans(new CosineSimilarity(), k));
        this.kernel = kernel;      
        
        // initialization strategy for kernel clustering
        getClusterer().setInitStrategy(new InitOrthogonal());
    }
    
    /**
     * Creates a KSSCClusterer given the kernel function
     */
    public KSSCClusterer(KernelFunction kernel) {
        this(kernel, 2);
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
        if(m < n)
            throw new ClusteringException("Cannot apply " + this.getClass().getSimpleName()
                + " to dataset where number of objects is less than the number of features");
        
        // U holds features (m x k) and V holds objects (n x k). SoftBiclustering takes the object
        // factor V first.
        DenseMatrix U = new DenseMatrix(m, k);
	DenseMatrix V = new DenseMatrix(n, k);

	// Both exception types are rethrown as ClusteringException. Only the message is carried over,
	// not the cause.
	try {
	    factorize(dataset, U, V);
	} catch(EmbeddingException e) {
	    throw new ClusteringException("Unable to perform spectral decomposition: " + e.getMessage());
	} catch(ClusteringException e) {
	    throw new ClusteringException("Unable to clustering embedded data: " + e.getMessage());
	}

	return new SoftBiclustering(dataset, V, U);
    }
    
    /**
     * Fills the feature factor U and the object factor V
     */
    protected void factorize(Dataset dataset, DenseMatrix U, DenseMatrix V) 
    throws ClusteringException, EmbeddingException {
	DoubleMatrix A = dataset.getFeatureObjectMatrix();
	
        // K is built from the kernel matrix and then rescaled in place below.
        DenseMatrix K = new DenseMatrix(kernel.getMatrix());
        
        // zero out diagonal
        MatrixUtils.setDiagonal(K, 0.0);
        
        // D holds the row sums of K, and invSqrt turns it into D^-1/2. A row sum of 4 gives 0.5.
        DiagMatrix D = new DiagMatrix(MatrixUtils.rowSums(K));
        D.assign(Functions.invSqrt());

        // apply the ncut
        MatrixMult.preMult(D, K);
        // After scaling on both sides, K becomes D^-1/2 K D^-1/2, so K_ij is multiplied by
        // d_i*d_j. With row sums 4 and 9, K_ij=6 becomes 6*0.5*(1/3)=1.
        MatrixMult.postMult(K, D);
        
        // set the computed affinity matrix
    	getDecomposition().setAffinityMatrix(new SymMatrix(K));

        // ensure the embedding is actual created
        if(embedding == null || embedding.getOriginalDataset() != dataset) {
            // The embedding is cleared first so that a failed apply leaves no stale embedding
            // behind.
            try {
                embedding = null;
                embedding = decomposition.apply(dataset);
            } catch (EmbeddingException e) {
                throw new ClusteringException("Unable to perform decomposition: " + e.getMessage());
            }
            
            // Rows are L2-normalized only when the embedding is new. A reused embedding already
            // went through this step.
            DoubleMatrix E = embedding.getObjectFeatureMatrix();
        
            // Ng-Jordan-Wiess (NJW) requires row normalized, which is kinda
            // a hack to apply "cut" to the embedded data
            Normalization.normalizeRowL2(E);
        }
        
        // KMeans runs on every call, even when the embedding is reused.
        HardClustering embeddedClustering = getClusterer().findClusters(embedding);
        
        DenseMatrix P = ClusterUtils.buildPartitionMatrix(embeddedClustering);
        
        // Each column of P sums to 1, so a cluster of 4 members gives each member 0.25. K*P is
        // then each object's mean affinity to every cluster.
        Normalization.normalizeColumnL1(P);
        MatrixMult.mult(K, P, V);     // objects
        // Each row of V sums to 1, which makes it a soft assignment over the k clusters.
        Normalization.normalizeRowL1(V);

        // U = A*P is the mean feature profile of each cluster. Unlike SSCClusterer, U is not
        // normalized here.
        MatrixMult.mult(A, P, U);     // features
	
	embeddedClustering = null;
	P = null;
	K = null;

	// System.gc is only a request to the JVM and may do nothing.
	Runtime.getRuntime().gc();
    }

    public KernelFunction getKernel() {
    	return kernel;
    }

    public void setKernel(KernelFunction kernel) {
    	this.kernel = kernel;
    }

    @Override
    public AffinityDecomposition getDecomposition() {
        // This cast holds only while decomposition is still the AffinityDecomposition set by the
        // constructor.
        return (AffinityDecomposition)(decomposition);
    }

    @Override
    public KMeans getClusterer() {
        return (KMeans)(clusterer);
    }
    
    public int getK() {
        return getClusterer().getK();
    }
    
    /**
     * Both the decomposition and KMeans get the new k so their cluster counts stay equal.
     */
    public void setK(int k) {
        decomposition.setK(k);
        getClusterer().setK(k);
    }
}
