package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.metrics.cluster.InterClusterDistance;
import core.metrics.cluster.InterClusterMetric;
import core.metrics.cluster.IntraClusterDistance;
import core.metrics.cluster.IntraClusterMetric;
import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.internal.util.InternalUtils;

import matrix.SymMatrix;

/**
 * For each cluster, takes the worst ratio of combined diameters to distance from another cluster,
 * then averages over clusters. Lower values mean compact, well separated clusters.
 */
public class DBIndex implements InternalValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "db";
    
    /**
     * Added to every inter-cluster distance, so two clusters at distance 0 give a large finite
     * ratio instead of infinity or NaN.
     */
    private static final double EPSILON = 1e-8;
    
    /**
     * The inter-cluster metric used by this index.
     */
    protected InterClusterMetric interMetric;
    
    /**
     * The intra-cluster metric used by this index.
     */
    protected IntraClusterMetric intraMetric;
    
    /**
     * Creates an instance of DBIndex with the specified inter-cluster
     * and intra-cluster metrics.
     * 
     * @param intraMetric The intra-cluster metric to use in the
     *   numerator.
     * @param interMetric The inter-cluster metric to use in the
     *   denominator.
     */
    public DBIndex(IntraClusterMetric intraMetric, InterClusterMetric interMetric) {
        this.intraMetric = intraMetric;
        this.interMetric = interMetric;
    }
    
    /**
     * Creates an instance of DBIndex with a precalculated distance
     * matrix.
     * 
     * @param D A precalculated distance matrix containing
     *   pair-wise distances between all data objects of the
     *   data set on which to perform the Davies-Bouldin clustering
     *   validation.
     */
    public DBIndex(SymMatrix D) {
        // Both metrics are built from the same D, so their object indexing and distance sense
        // always match.
        this(new IntraClusterDistance(D),
             new InterClusterDistance(D));
    }

    @Override
    public double validate(Clustering clustering) throws ValidationException {
        HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
        int k = hardClustering.size();
        
        // One diameter per cluster, and C holds the k-by-k inter-cluster distances from
        // interMetric.
        double[] diameters = InternalUtils.intraClusterDiameters(hardClustering, intraMetric);
        SymMatrix C = InternalUtils.buildClusterDistanceMatrix(hardClustering, interMetric);
        
        double result = 0;
        
        for(int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++) {
            // Starts at 0. With a single cluster no pair is compared, so each cluster adds 0.
            double ratioMax = 0;
            for(int clusterIndex2 = 0; clusterIndex2 < k; clusterIndex2++) {
                if(clusterIndex1 == clusterIndex2) continue;
                
                // Example: diameters 1 and 2 at distance 6 give a ratio of 3 / 6 ≈ 0.5.
                double ratio = (diameters[clusterIndex1] + diameters[clusterIndex2])
                        / (C.getQuick(clusterIndex1, clusterIndex2) + EPSILON);
                
                if(ratio > ratioMax)
                    ratioMax = ratio;
            }
            
            result += ratioMax;
        }
        
        // Averages over all k clusters, including those with ratio 0. With k = 0 this divides 0 by
        // 0 and gives NaN.
        result /= k;
        
        return result;
    }
    
    @Override
    public Objective getObjective() {
        return Objective.MINIMIZE;
    }
    
    /**
     * Retrieves the inter-cluster metric used by this index. This is used
     * to calculate the between clusters distance measures (i.e.
     * denominator) in the calculation of the Davies-Bouldin index.
     * <p>
     * Note: Always verify that the intra- and inter-metrics have
     * matching data and similarity/distance dimensions.
     * 
     * @return The inter-cluster metric of use by this index.
     */
    public InterClusterMetric getInterMetric() {
        return interMetric;
    }
    
    /**
     * Sets the inter-cluster metric to use by this index.
     * <p>
     * Note: Always verify that the intra- and inter-metrics have
     * matching data and similarity/distance dimensions.
     * 
     * @param interMetric The new inter-cluster metric of use by this
     *   index.
     */
    public void setInterMetric(InterClusterMetric interMetric) {
        this.interMetric = interMetric;
    }
    
    /**
     * Retrieves the intra-cluster metric used by this index. This is used
     * to calculate the within clusters distance measures (i.e.
     * numerator) in the calculation of the Davies-Bouldin index.
     * <p>
     * Note: Always verify that the intra- and inter-metrics have
     * matching data and similarity/distance dimensions.
     * 
     * @return The intra-cluster metric of use by this index.
     */
    public IntraClusterMetric getIntraMetric() {
        return intraMetric;
    }
    
    /**
     * Sets the intra-cluster metric to use by this index.
     * <p>
     * Note: Always verify that the intra- and inter-metrics have
     * matching data and similarity/distance dimensions.
     * 
     * @param intraMetric The new intra-cluster metric of use by this
     *   index.
     */
    public void setIntraMetric(IntraClusterMetric intraMetric) {
        this.intraMetric = intraMetric;
    }
    
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " (intraMetric=" + intraMetric
                + " interMetric=" + interMetric + ")";
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
