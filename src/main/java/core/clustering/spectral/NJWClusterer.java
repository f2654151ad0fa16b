package core.clustering.spectral;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.init.InitRandomClusters;
import core.clustering.kernel.KernelClusterer;
import core.clustering.partitional.KMeans;
import core.clustering.spectral.util.EmbeddingException;
import core.clustering.spectral.util.NCutAffinityDecomposition;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;
import core.metrics.similarity.CosineSimilarity;

/**
 * Implements the Ng-Jordan-Weiss kernel spectral clustering algorithm.
 *
 * Apply kernel decomposition followed by clustering in embedded space.
 * Note, this type of spectral clustering is sometimes called decomposition followed by mapping.
 */
public class NJWClusterer extends SpectralClusterer implements KernelClusterer {

    protected KernelFunction kernel;

    /**
     * Creates an NJWClusterer from a kernel function
     */
    public NJWClusterer(KernelFunction kernel, int k) {
    	// The affinity matrix starts as null and is replaced from the kernel on every findClusters
    	// call.
    	super(new NCutAffinityDecomposition(null, k), new KMeans(new CosineSimilarity(), k));
        this.kernel = kernel;
    	
        // initialization strategy for kernel clustering
        getClusterer().setInitStrategy(new InitRandomClusters());        
    }
    
    /**
     * Creates an NJWClusterer from a kernel function
     */
    public NJWClusterer(KernelFunction kernel) {
        this(kernel, 2);
    }

    /**
     * The embedding is reused whenever the same Dataset object is passed again. After setKernel on
     * the same dataset, call reset() or the old embedding is clustered.
     */
    @Override
    public HardClustering findClusters(Dataset dataset) throws ClusteringException {
        // set the affinity matrix to be the kernel
    	getDecomposition().setAffinityMatrix(kernel.getMatrix());

        // ensure the embedding is actual created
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
        
        HardClustering embeddedClustering = getClusterer().findClusters(embedding);
        // Labels from embedded space are mapped back to the dataset and returned as a hard
        // clustering.
        return ClusterUtils.toHardClustering(ClusterUtils.transformEmbeddedClustering(embeddedClustering));
    }
    
    public KernelFunction getKernel() {
        return kernel;
    }

    public void setKernel(KernelFunction kernel) {
        this.kernel = kernel;
    }
    
    @Override
    public NCutAffinityDecomposition getDecomposition() {
        return (NCutAffinityDecomposition)(decomposition);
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
