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

import misc.util.DoubleArrays;

/**
 * Smallest inter-cluster distance divided by the largest cluster diameter. Higher values mean
 * tighter, better separated clusters.
 */
public class DunnIndex implements InternalValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "dunn";
    
    /**
     * The inter-cluster metric used by this index.
     */
    protected InterClusterMetric interMetric;
    
    /**
     * The intra-cluster metric used by this index.
     */
    protected IntraClusterMetric intraMetric;
    
    /**
     * Creates an instance of DunnIndex with the specified
     * inter-cluster and intra-cluster metrics.
     * 
     * @param intraMetric The intra-cluster metric to use in the
     *   denominator.
     * @param interMetric The inter-cluster metric to use in the
     *   numerator.
     */
    public DunnIndex(IntraClusterMetric intraMetric, InterClusterMetric interMetric) {
        this.intraMetric = intraMetric;
        this.interMetric = interMetric;
    }
    
    /**
     * Creates an instance of DunnIndex with a precalculated
     * distance matrix.
     * 
     * @param D A precalculated distance matrix containing
     *   pair-wise distances between all data objects of the
     *   data set on which to perform the Dunn index clustering
     *   validation.
     */
    public DunnIndex(SymMatrix D) {
        // Both metrics are built from the same D, so their object indexing and distance sense
        // always match.
        this(new IntraClusterDistance(D),
             new InterClusterDistance(D));
    }

    @Override
    public double validate(Clustering clustering) throws ValidationException {
        HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
        int k = hardClustering.size();
        
        double[] diameters = InternalUtils.intraClusterDiameters(hardClustering, intraMetric);
        // A single denominator is shared by all pairs, so the result equals the minimum of C
        // divided by this maximum.
        double maxDiameter = DoubleArrays.max(diameters);
        
        // If every diameter is zero, 0 is returned instead of dividing by zero, and the cluster
        // distance matrix is never built.
        if(maxDiameter == 0) return 0;
        
        SymMatrix C = InternalUtils.buildClusterDistanceMatrix(hardClustering, interMetric);
        
        // With a single cluster no pair is compared, and Double.MAX_VALUE is returned.
        double minRatio = Double.MAX_VALUE;
        
        for(int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++) {
            double ratio = Double.MAX_VALUE;
            for(int clusterIndex2 = 0; clusterIndex2 < k; clusterIndex2++) {
                if(clusterIndex1 == clusterIndex2) continue;
                
                // C is symmetric, so each pair is visited twice with the same value. Example:
                // distance 4 and maximum diameter 2 give 2.
                double d = C.getQuick(clusterIndex1, clusterIndex2) / maxDiameter;
                if(d < ratio) ratio = d;
            }
            
            if(ratio < minRatio)
                minRatio = ratio;
        }
        
        return minRatio;
    }
    
    @Override
    public Objective getObjective() {
        return Objective.MAXIMIZE;
    }

    /**
     * Retrieves the inter-cluster metric used by this index. This is
     * used to calculate the between clusters distance measures (i.e.
     * numerator) in the calculation of the Dunn index.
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
     * Retrieves the intra-cluster metric used by this index. This is
     * used to calculate the within clusters distance measures (i.e.
     * denominator) in the calculation of the Dunn index.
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
