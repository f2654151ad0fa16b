package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;
import core.validation.Objective;
import core.validation.ValidationException;

import matrix.SymMatrix;

/**
 * Ratio of the size-scaled within-cluster similarity to the mean similarity between objects of
 * different clusters. Higher is better.
 */
public class HybridClusteringIndex implements InternalValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "hyb";
    
    /**
     * The similarity matrix containing pair-wise similarities
     * between all data objects of the data set on which to
     * perform the Hybrid clustering validation.
     */
    protected SymMatrix S;
    
    /**
     * Creates a new instance of HybridClusteringIndex from a
     * precalculated similarity matrix.
     * 
     * @param S A precalculated similarity matrix containing
     *   pair-wise similarities between all data objects of the
     *   data set on which to perform the Hybrid clustering
     *   validation.
     */
    public HybridClusteringIndex(SymMatrix S) {
        this.S = S;
    }
    
    /**
     * Creates a new instance of HybridClusteringIndex from a data
     * set and a desired similarity metric used to calculate the
     * similarity matrix.
     * 
     * @param dataset The data set on which to calculate the
     *   similarity matrix.
     * @param metric The similarity metric by which to calculate the
     *   similarities.
     */
    public HybridClusteringIndex(Dataset dataset, SimilarityMetric metric) {
        // Builds a similarity matrix, not a distance matrix, since higher values here mean closer
        // objects.
        this(metric.buildSimilarityMatrix(dataset));
    }
    
    /**
     * Creates a new instance of HybridClusteringIndex from a data
     * set, by using the CosineSimilarity metric.
     * 
     * @param dataset The data set on which to calculate the
     *   similarity matrix.
     */
    public HybridClusteringIndex(Dataset dataset) {
        this(dataset, new CosineSimilarity());
    }

    @Override
    public double validate(Clustering clustering) throws ValidationException {
        HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
        int k = hardClustering.size();
        
        int[] membership = hardClustering.getMembership();
        
        Dataset dataset = hardClustering.getDataset();
        int n = dataset.size();
        
        // Similarities are looked up by object index, so S must cover exactly the objects of the
        // clustered dataset.
        if(n != S.rows())
            throw new ValidationException("Size of dataset on which clustering was generated"
                    + " does not correspond to dimensions of similarity matrix.");
        
        int[] clusterSizes = hardClustering.getClusterSizes();
        int totalAssigned = hardClustering.getAssignedCount();
        
        double[] intra = new double[k];
        double[] inter = new double[k];
        double[] pairs = new double[k];
        
        for(int obIndex1 = 0; obIndex1 < n; obIndex1++) {
            int clusterIndex1 = membership[obIndex1];
            if(clusterIndex1 == -1) continue;
            
            // Visits each unordered pair once, and skips pairs involving an unassigned object.
            for(int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                int clusterIndex2 = membership[obIndex2];
                if(clusterIndex2 == -1) continue;
                
                double sim = S.getQuick(obIndex1, obIndex2);
                
                if(clusterIndex1 == clusterIndex2) {
                    intra[clusterIndex1] += sim;
                } else {
                    // A cross-cluster pair is credited to both of its clusters. It therefore
                    // appears twice in both totalInter and denomInter, and their ratio stays the
                    // mean cross-cluster similarity.
                    inter[clusterIndex1] += sim;
                    pairs[clusterIndex1]++;
                    
                    inter[clusterIndex2] += sim;
                    pairs[clusterIndex2]++;
                }
            }
        }
        
        double totalInter = 0, totalIntra = 0;
        // Starts just above 0, so a clustering with no cross-cluster pairs, such as k = 1, divides
        // 0 by 1e-8 instead of 0 by 0.
        double denomInter = 1e-8;
        
        for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            // Empty clusters are skipped to avoid dividing by a zero size. They have no pairs in
            // any case.
            if(clusterSizes[clusterIndex] == 0) continue;
            
            // Example: a cluster of 4 objects with pair similarities summing 3 adds 0.75 before
            // the division by totalAssigned.
            totalIntra += intra[clusterIndex] / clusterSizes[clusterIndex];
            
            totalInter += inter[clusterIndex];
            denomInter += pairs[clusterIndex];
        }

        totalIntra /= totalAssigned;
        totalInter /= denomInter;
        
        // The 1e-8 keeps the ratio finite when the mean cross-cluster similarity is 0.
        return totalIntra / (totalInter + 1e-8);
    }

    @Override
    public Objective getObjective() {
        return Objective.MAXIMIZE;
    }
    
    /**
     * Retrieves the similarity matrix containing pair-wise
     * similarities between all data objects of the data set
     * on which to perform the Hybrid clustering validation.
     * This is the matrix provided to the metric in the
     * constructor.
     * 
     * @return The similarity matrix used by the Hybrid
     *   clustering metric to enhance calculation speed.
     */
    public SymMatrix getSimilarityMatrix() {
        return S;
    }
    
    /**
     * Sets the similarity matrix containing pair-wise
     * similarities between all data objects of the data
     * set on which to perform the Hybrid clustering
     * validation.
     * <p>
     * This is an alternative to recalculating the
     * similarities when using the same data set for
     * multiple clustering validations.
     * 
     * @param S The new similarity matrix.
     */
    public void setSimilarityMatrix(SymMatrix S) {
        this.S = S;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
