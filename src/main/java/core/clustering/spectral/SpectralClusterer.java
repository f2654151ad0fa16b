package core.clustering.spectral;

import core.clustering.Clusterer;
import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.spectral.util.Embedding;
import core.clustering.spectral.util.EmbeddingException;
import core.clustering.spectral.util.SpectralDecomposition;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;

/**
 * Spectral clustering decomposes a graph using spectral decomposition
 * and then clusters the embedded representation in eigenspace. 
 *
 */
public class SpectralClusterer implements Clusterer {
    /**
     * Decomposition method
     */
    protected SpectralDecomposition decomposition;
    
    /**
     * Clustering method
     */
    protected Clusterer clusterer;
    
    /**
     * Store the computed embedding
     */
    protected Embedding embedding;
    
    /**
     * Creates a SpectralClusterer with specified decomposition and clustering methods.
     */
    public SpectralClusterer(SpectralDecomposition decomposition, Clusterer clusterer) {
        // Null is allowed here and rejected only when findClusters runs.
        this.decomposition = decomposition;
        this.clusterer = clusterer;
    }
    
    /**
     * Clusters a dataset. Note, time complexity depends heavily on the 
     * specific decomposition and clustering methods being used.
     */
    public Clustering findClusters(Dataset dataset) throws ClusteringException {
        if(decomposition == null)
            throw new ClusteringException("No decomposition method specified");
        if(clusterer == null)
            throw new ClusteringException("No clustering method specified");
        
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
        
        Clustering embeddedClustering = clusterer.findClusters(embedding);
        // Labels from embedded space are mapped back onto the original dataset.
        return ClusterUtils.transformEmbeddedClustering(embeddedClustering);
    }

    public SpectralDecomposition getDecomposition() {
        return decomposition;
    }

    public Clusterer getClusterer() {
        return clusterer;
    }

    /**
     * This forces the next findClusters call to recompute the decomposition.
     */
    public void reset() {
        embedding = null;
    }
    
    public Embedding getEmbedding() {
        return embedding;
    }

    @Override
    public String toString() {
    	String s = getClass().getSimpleName() + " (";

    	if(decomposition != null) {
    		s += decomposition.toString() + ";";
    	}

    	if(clusterer != null) {
    		s += clusterer.toString();
    	}

    	s += ")";

    	return s;
    }
}
