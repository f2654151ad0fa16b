package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.similarity.SimilarityMetric;
import core.validation.Objective;
import core.validation.ValidationException;

import java.util.Arrays;

import matrix.SymMatrix;
import matrix.dense.DenseVector;
import matrix.util.VectorUtils;

/**
 * Compares the sum of within-cluster pair distances against the smallest and largest possible sums
 * over the same number of pairs. 0 is the best score.
 */
public class CIndex implements InternalValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "ci";

    /**
     * The distance matrix containing pair-wise distances between
     * all data objects of the data set on which to perform the
     * C index clustering validation.
     */
    protected SymMatrix D;
    
    /**
     * Creates a new instance of CIndex from a precalculated
     * distance matrix.
     * 
     * @param D A precalculated distance matrix containing
     *   pair-wise distances between all data objects of the
     *   data set on which to perform the C index clustering
     *   validation.
     */
    public CIndex(SymMatrix D) {
        this.D = D;
    }
    
    /**
     * Creates a new instance of CIndex. The distances will be
     * calculated from the specified dataset by the specified
     * distance metric.
     * 
     * @param dataset The dataset on which to calculate the distances.
     * @param metric The distance metric by which to calculate the
     *   distances.
     */
    public CIndex(Dataset dataset, SimilarityMetric metric) {
        this(metric.buildDistanceMatrix(dataset));
    }

    @Override
    public double validate(Clustering clustering) throws ValidationException {
        HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
        int[] membership = hardClustering.getMembership();
        
        Dataset dataset = hardClustering.getDataset();
        int n = dataset.size();
        
        // Distances are looked up by object index, so D must cover exactly the objects of the
        // clustered dataset.
        if(n != D.rows())
            throw new ValidationException("Size of dataset on which clustering was generated"
                    + " does not correspond to dimensions of distance matrix.");
        
        // Number of unordered pairs. Example: n = 5 gives 10.
        int totalPairs = (int)(0.5 * n * (n - 1));
        DenseVector d = new DenseVector(totalPairs);
        int pos = 0;
        
        int intraPairs = 0;
        
        double sumIntra = 0;

        for(int obIndex1 = 0; obIndex1 < n; obIndex1++) {
            // Unassigned objects join no pair, neither within a cluster nor in the pool of all
            // distances.
            if(membership[obIndex1] == -1) continue;
            
            for(int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                if(membership[obIndex2] == -1) continue;
                
                double dist = D.getQuick(obIndex1, obIndex2);
                
                d.setQuick(pos, dist);
                pos++;
                
                if(membership[obIndex1] == membership[obIndex2]) {
                    sumIntra += dist;
                    intraPairs++;
                }
            }
        }
        
        // Only the pos pairs of assigned objects are ranked. The vector is read from the front for
        // the smallest distances and from the back for the largest.
        totalPairs = pos;
        d = VectorUtils.sort(new DenseVector(Arrays.copyOf(d.getData(), pos)), false);
        
        double sumMax = 0, sumMin = 0;
        // Sums the intraPairs smallest and the intraPairs largest distances. These bound sumIntra.
        for(int i = 0; i < intraPairs; i++) {
            sumMin += d.getQuick(i);
            sumMax += d.getQuick(totalPairs - 1 - i);
        }
        
        // Example: distances 1 to 6 with two within-cluster pairs summing 5 give sumMin 3 and
        // sumMax 11, so the result is (5 - 3) / 8 = 0.25. If there are no within-cluster pairs, or
        // the bounds are equal, the result is 0.
        return (sumMax - sumMin == 0) ?
                0 : (sumIntra - sumMin) / (sumMax - sumMin);
    }

    @Override
    public Objective getObjective() {
        return Objective.MINIMIZE;
    }
    
    /**
     * Retrieves the distance matrix containing pair-wise distances
     * between all data objects of the data set on which to perform
     * the C index clustering validation. This is the matrix provided
     * to the metric in the constructor.
     * 
     * @return The distance matrix used by the C index metric to
     *   enhance calculation speed.
     */
    public SymMatrix getDistanceMatrix() {
        return D;
    }
    
    /**
     * Sets the distance matrix containing pair-wise distances
     * between all data objects of the data set on which to perform
     * the C index clustering validation.
     * <p>
     * This is an alternative to recalculating the distances when
     * using the same data set for multiple clustering validations.
     * 
     * @param D The new distance matrix.
     */
    public void setDistanceMatrix(SymMatrix D) {
        this.D = D;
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
