/*
 * Scores a clustering with a Bayesian information criterion. Each object is forced into at most
 * one cluster, and squared Euclidean distances to the cluster centroids are summed per cluster.
 * Those sums feed a per-cluster log-likelihood, from which a total size term and a parameter-count
 * penalty are subtracted. validate drives the computation and calls calculateDistortion, which
 * runs a dense or a sparse loop depending on how the dataset stores its values.
 */
package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.EuclideanDistance;
import core.validation.Objective;
import core.validation.ValidationException;

import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

public class BICIndex implements InternalValidationIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "bic";
    
    /**
     * Used only by the dense path of calculateDistortion, where its distance is squared to give
     * each object's distortion.
     */
    protected EuclideanDistance metric = new EuclideanDistance();

    /**
     * Validates a hard clustering based on the Bayesian Information
     * Criterion (BIC).
     * 
     * @param clustering The clustering to validate.
     * 
     * @return The value of the BIC index calculated on the clustering.
     * 
     * @throws ValidationException If the index fails to validate a
     *   clustering due to invalid parameter settings or for other
     *   reasons not due to the program itself.
     */
    @Override
    public double validate(Clustering clustering) throws ValidationException {
        // Soft input becomes one membership per object; objects with membership -1 are left out of
        // the distortion sums.
        HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
        
        int[] clusterSizes = hardClustering.getClusterSizes();
        int m = hardClustering.getDataset().features();
        int k = hardClustering.size();
        
        // Find centroids and distortions of the clustering
        DenseVector[] centroids = ClusterUtils.buildCentroids(clustering);
        // distortion[c] is the sum of squared distances from cluster c's assigned objects to
        // centroids[c].
        double[] distortion = calculateDistortion(hardClustering, centroids);
        
        // Parameter count for the penalty is (k - 1) + k*m + k, so for k = 3 clusters and m = 2
        // features it is 2 + 6 + 3 = 11.
        double numParameters = (k - 1) + k * m + k;
        
        // Calculate the log-likelihood function
        double logLike = 0.0;
        double assignedCount = 0;
        for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            double size = clusterSizes[clusterIndex];
            
            // Clusters of 0 or 1 objects add nothing to the likelihood, since dividing by size - 1
            // would fail, but their size still enters assignedCount below.
            if(size > 1) {
                // Variance estimate is distortion over size - 1, so a distortion of 12 over 4
                // objects gives 4.
                double clusterVariance = distortion[clusterIndex] / (size - 1);
                
                double term1 = -(size / 2) * Math.log(2 * Math.PI);
                double term2 = -(size * m / 2) * Math.log(clusterVariance);
                double term3 = -((size - 1) / 2);
                double term4 = size * Math.log(size);
                
                double clusterLogLike = term1 + term2 + term3 + term4;

                logLike += clusterLogLike;
            }
            
            assignedCount += size;
        }
        
        // Subtracts R log R, where R sums the sizes of all clusters, including those skipped
        // above.
        logLike -= assignedCount * Math.log(assignedCount);
        // Penalty is half the parameter count times log R; 11 parameters and R = 100 give 5.5 * ln
        // 100, about 25.3.
        logLike -= numParameters / 2 * Math.log(assignedCount);
        
        return logLike;
    }
    
    /**
     * Returns one sum of squared Euclidean distances per centroid, counting only objects whose
     * membership is not -1.
     */
    protected double[] calculateDistortion(HardClustering hardClustering, DenseVector[] centroids) {
        Dataset dataset = hardClustering.getDataset();
        int n = dataset.size();
        int m = dataset.features();
        
        int k = centroids.length;
        
        int[] membership = hardClustering.getMembership();
        double[] distortion = new double[k];
        
        
        if(!DataUtils.isSparse(dataset)) {
            for(int obIndex = 0; obIndex < n; obIndex++) {
                int clusterIndex = membership[obIndex];
                if(clusterIndex == -1) continue;
                
                double dist = metric.distance(centroids[clusterIndex], dataset.getObject(obIndex));
                distortion[clusterIndex] += dist * dist;
            }
            
            return distortion;
        } else {
            // The matrix is stored row-compressed with one row per feature: entries rowPointer[f]
            // up to rowPointer[f + 1] - 1 hold feature f's stored values, and columnIndex gives
            // each value's object.
            SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();
            double[] data = A.getData();
            int[] columnIndex = A.getColumnIndices();
            int[] rowPointer = A.getRowPointers();
            
            double[] dist = new double[n];
            
            double[][] centroidData = new double[k][];
            for(int clusterIndex = 0; clusterIndex < k; clusterIndex++)
                centroidData[clusterIndex] = centroids[clusterIndex].getData();
            
            for(int featureIndex = 0; featureIndex < m; featureIndex++) {
                int low = rowPointer[featureIndex];
                // Allocated fresh for each feature so that it marks only the objects with a stored
                // value for this feature; the pass below treats the rest as zeros.
                boolean[] found = new boolean[n];
                
                int valueIndex = rowPointer[featureIndex + 1];
                while(--valueIndex >= low) {
                    int obIndex = columnIndex[valueIndex];
                    int clusterIndex = membership[obIndex];
                    if(clusterIndex == -1) continue;
                    
                    found[obIndex] = true;
                    
                    double diff = data[valueIndex] - centroidData[clusterIndex][featureIndex];
                    dist[obIndex] += diff * diff;
                }
                
                for(int obIndex = 0; obIndex < n; obIndex++) {
                    if(!found[obIndex] && membership[obIndex] != -1) {
                        // An object with no stored value here has value 0, so its squared
                        // difference is the centroid coordinate squared; a coordinate of 1.5 adds
                        // 2.25.
                        double diff = centroidData[membership[obIndex]][featureIndex];
                        dist[obIndex] += diff * diff;
                    }
                }
            }
            
            // dist now holds each object's squared distance summed over all m features, and it is
            // added to its cluster's total.
            for(int obIndex = 0; obIndex < n; obIndex++)
                if(membership[obIndex] != -1)
                    distortion[membership[obIndex]] += dist[obIndex];
            
            return distortion;
        }
    }

    @Override
    public Objective getObjective() {
        // A higher log-likelihood after the penalty marks the better clustering.
        return Objective.MAXIMIZE;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
