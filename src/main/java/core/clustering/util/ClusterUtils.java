package core.clustering.util;

import core.clustering.Biclustering;
import core.clustering.Clustering;
import core.clustering.HardBiclustering;
import core.clustering.HardClustering;
import core.clustering.SoftBiclustering;
import core.clustering.SoftClustering;
import core.clustering.init.ClusterInitialization;
import core.clustering.init.InitRandomClusters;
import core.clustering.partitional.util.CentroidCalculator;
import core.clustering.partitional.util.DenseHardCentroidCalculator;
import core.clustering.partitional.util.FuzzyCentroidCalculator;
import core.clustering.partitional.util.HardCentroidCalculator;
import core.clustering.partitional.util.SparseFuzzyCentroidCalculator;
import core.clustering.partitional.util.SparseHardCentroidCalculator;
import core.clustering.spectral.util.Embedding;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.SimilarityMetric;
import core.validation.external.util.PartitionComparison;

import java.util.ArrayList;
import java.util.Vector;

import matrix.DoubleVector;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;

import misc.util.IntArrays;

/**
 * Set of utility methods for clustering.
 */
public class ClusterUtils {

    /**
     * Static helper class; the private constructor keeps it from being instantiated.
     */
    private ClusterUtils() {
        // No instances allowed
    }

    /**
     * True for SoftClustering and any of its subclasses. A null argument gives false.
     */
    public static boolean isSoft(Clustering clustering) {
        return clustering instanceof SoftClustering;
    }

    public static boolean isBiclustering(Clustering clustering) {
        return clustering instanceof Biclustering;
    }

    /**
     * The int cast truncates the mean cluster size. For example, sizes {3, 4} have a mean of 3.5,
     * which becomes 3.
     */
    public static int averagePerCluster(HardClustering clustering) {
        return (int) IntArrays.mean(clustering.getClusterSizes());
    }

    public static int getLargestClusterIndex(HardClustering clustering) {
        return IntArrays.maxIndex(clustering.getClusterSizes());
    }

    /**
     * Ratio of the smallest to the largest cluster size. Sizes {2, 8} give 0.25, and equal sizes
     * give 1. A single empty cluster makes the result 0. If every cluster is empty, the double
     * division 0/0 yields NaN.
     */
    public static double balance(HardClustering clustering) {
        int[] sizes = clustering.getClusterSizes();

        // Find sizes of largest and smallest clusters
        double maxSize = IntArrays.max(sizes);
        double minSize = IntArrays.min(sizes);

        return minSize / maxSize;
    }

    public static int getEmptyClusterCount(HardClustering clustering) {
        int[] sizes = clustering.getClusterSizes();

        int empty = 0;
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == 0) {
                empty++;
            }
        }

        return empty;
    }

    /**
     * Any negative entry counts as unassigned here, not only -1.
     */
    public static int getAssignedCount(int[] membership) {
        int count = 0;
        for (int i = 0; i < membership.length; i++) {
            if (membership[i] >= 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Each cluster size is divided by the total object count n, and n includes unassigned objects.
     * The proportions therefore sum to less than 1 when some objects are unassigned. For example,
     * n = 10 with sizes 5 and 3 and two unassigned objects gives 0.5 and 0.3. With n = 0, every
     * entry becomes 0/0 = NaN.
     */
    public static double[] getClusterProportions(HardClustering clustering) {
        int k = clustering.size();
        double[] fractions = new double[k];

        int[] membership = clustering.getMembership();
        int n = membership.length;

        /*
         * Calculate proportions (at this point simply raw cluster sizes, later
         * converted to proportions)
         */
        for (int assignedClusterIndex : membership) {
            // Ignore unassigned objects
            if (assignedClusterIndex != -1) {
                // Entries other than -1 must lie in [0, k). Anything else throws
                // ArrayIndexOutOfBoundsException.
                fractions[assignedClusterIndex]++;
            }
        }

        /*
         * Rescale to interval [0, 1], i.e. turn sizes into relative proportions
         */
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            fractions[clusterIndex] /= n;
        }

        return fractions;
    }

    /**
     * Convenience method for building hard/soft and regular/bipartite (across
     * both or either one) clustering.
     * 
     * @param dataset
     * @param k
     * @param isSoft
     * @param isBiclustering
     * @return
     */
    public static Clustering buildClustering(Dataset dataset, int k, boolean isSoft, boolean isBiclustering) {
        // The two flags select one of four concrete types, and k is passed through unchanged.
        if (isSoft) {
            if (isBiclustering) {
                return new SoftBiclustering(dataset, k);
            } else {
                return new SoftClustering(dataset, k);
            }
        } else {
            if (isBiclustering) {
                return new HardBiclustering(dataset, k);
            } else {
                return new HardClustering(dataset, k);
            }
        }
    }

    /**
     * Builds a hard clustering from a set of centroids.
     * 
     * @param dataset
     * @param seeds
     * @param metric the centroids need to be compatible with this similarity
     *        metric
     * @return
     */
    public static HardClustering buildHardClustering(Dataset dataset, DoubleVector[] seeds, SimilarityMetric metric) {
        // Sparse data with cosine similarity takes the matrix-product path. That path skips
        // zero-length seeds instead of asking the metric about them. It also casts the
        // feature-object matrix to SparseRowMatrix, which throws ClassCastException if the sparse
        // dataset holds another matrix type.
        int n = dataset.size();
        int k = seeds.length;

        // See whether a special sparse matrix multiplication method applies
        if (DataUtils.isSparse(dataset) && (metric instanceof CosineSimilarity)) {
            SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix();

            return ClusterUtils.buildHardClustering(dataset, A, seeds);
        } else {
            // No pre-calculation available
            HardClustering clustering = new HardClustering(dataset, k);

            // Iterate over each object
            for (int obIndex = 0; obIndex < n; obIndex++) {
                DoubleVector ob = dataset.getObject(obIndex);

                // Find closest centroid
                double simMax = -Double.MAX_VALUE;
                // The strict > keeps the lowest cluster index on ties. If no similarity exceeds
                // -Double.MAX_VALUE (for example all NaN), the object falls back to cluster 0.
                int closestClusterIndex = 0;
                for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    double sim = metric.similarity(seeds[clusterIndex], ob);

                    if (sim > simMax) {
                        simMax = sim;
                        closestClusterIndex = clusterIndex;
                    }
                }

                // Add to closest cluster
                clustering.assign(obIndex, closestClusterIndex);
            }

            return clustering;
        }
    }

    /**
     * Efficient method for building a hard clustering based on cosine
     * similarity from a set of k centroids and an M-by-N feature-object matrix.
     * 
     * @param dataset
     * @param A sparse data matrix
     * @param seeds
     * @return
     */
    public static HardClustering buildHardClustering(Dataset dataset, SparseRowMatrix A, DoubleVector[] seeds) {
        // A is read in CSR form with features as rows (m) and objects as columns (n). Each seed
        // must supply at least m feature values.
        double[] data = A.getData();
        int[] columnIndex = A.getColumnIndices();
        int[] rowPointer = A.getRowPointers();

        // Dimensions
        int n = A.columns();
        int m = A.rows();
        int k = seeds.length;

        // Result
        HardClustering clustering = new HardClustering(dataset, k);

        // Vector lengths
        double[] objectLengths = new double[n];
        /*
         * Use fact that transpose of CSR matrix is CSC form to calculate
         * column-wise lengths, i.e. the squared length of each object.
         */
        for (int i = 0; i < data.length; i++) {
            // Each stored value's column index is its object, so summing squares per column gives
            // every object's squared length without transposing A.
            objectLengths[columnIndex[i]] += data[i] * data[i];
        }

        double[] seedLengths = new double[k];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            seedLengths[clusterIndex] = 0;
            for (int featureIndex = 0; featureIndex < m; featureIndex++) {
                // Squared lengths are kept here; the square root is taken only once per pair, when
                // the cosine is formed.
                seedLengths[clusterIndex] += seeds[clusterIndex].getQuick(featureIndex)
                        * seeds[clusterIndex].getQuick(featureIndex);
            }
        }

        // Calculate transposed matrix S' with dimensions N by k
        double[] sData = new double[n * k];

        // sData stores S' column-major: the entry for object o and cluster c sits at o + c * n.
        // For example, n = 5, o = 2, c = 1 gives index 7. The product n * k must fit in an int.
        for (int featureIndex = 0; featureIndex < m; featureIndex++) {
            int low = rowPointer[featureIndex];
            // valueIndex starts one past the row's last stored entry. The pre-decrement in the
            // loop condition makes the first visited entry end - 1 and the last one low. Visiting
            // order only affects floating-point rounding.
            int valueIndex = rowPointer[featureIndex + 1];

            /*
             * Multiply only non-zero values in each row of original data matrix
             * to produce S' one row at a time.
             */
            while (--valueIndex >= low) {
                int obIndex = columnIndex[valueIndex];

                for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    // Only non-zero features contribute, so each sum is the full dot product of
                    // object and seed.
                    sData[obIndex + clusterIndex * n] += data[valueIndex]
                            * seeds[clusterIndex].getQuick(featureIndex);
                }
            }
        }

        // Find maximum in each row of S' (transpose of similarity matrix S)
        for (int obIndex = 0; obIndex < n; obIndex++) {
            double maxSim = -Double.MAX_VALUE;
            // If every denominator is zero (a zero object, or all seeds zero), no similarity is
            // taken and the object goes to cluster 0. Ties keep the lowest index.
            int bestClusterIndex = 0;

            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double denom = seedLengths[clusterIndex] * objectLengths[obIndex];

                // If either vector is zero, effectively ignore the seed
                if (denom != 0.0) {
                    // The square root of the product of squared lengths equals the product of the
                    // lengths. For example, squared lengths 4 and 9 give sqrt(36) = 6, so the
                    // cosine is dot / 6.
                    double sim = sData[obIndex + clusterIndex * n] / Math.sqrt(denom);
                    if (sim > maxSim) {
                        maxSim = sim;
                        bestClusterIndex = clusterIndex;
                    }
                }
            }

            // Assign to best cluster
            clustering.assignQuick(obIndex, bestClusterIndex);
        }

        return clustering;
    }

    /**
     * Efficient method for building a hard clustering from a symmetric data
     * matrix of pair-wise similarities and a set of initial assignments.
     * <p>
     * Objects with index numbers in the seedIndices array are assigned to
     * unique clusters, the assignments for all other objects are then obtained
     * by comparing pair-wise similarities, i.e. without the need for explicit
     * access to the features of each object.
     * 
     * @param dataset
     * @param S symmetric matrix of pair-wise similarities
     * @param seedIndices
     * @return
     */
    public static HardClustering buildHardClustering(Dataset dataset, SymMatrix S, int[] seedIndices) {
        // Number of clusters
        int k = seedIndices.length;

        // k equals the number of seeds, and seed object seedIndices[i] goes to cluster i. Seed
        // indices must lie in [0, n).
        HardClustering clustering = new HardClustering(dataset, k);
        int n = dataset.size();

        for (int obIndex = 0; obIndex < n; obIndex++) {
            boolean alreadyAssigned = false;
            // The loop does not stop at the first match. If an index appears more than once, the
            // object ends in the last of those clusters.
            for (int seedIndex = 0; seedIndex < k; seedIndex++) {
                // Is the current object a representative?
                if (seedIndices[seedIndex] == obIndex) {
                    clustering.assign(obIndex, seedIndex);
                    alreadyAssigned = true;
                }
            }

            // Otherwise, find closest representative
            if (!alreadyAssigned) {
                double maxSim = -Double.MAX_VALUE;
                // Non-seed objects are compared only with the seed objects, not with other cluster
                // members. Ties go to the lower seed index, and all-NaN rows go to cluster 0.
                int bestClusterIndex = 0;

                for (int seedIndex = 0; seedIndex < k; seedIndex++) {
                    double sim = S.getQuick(obIndex, seedIndices[seedIndex]);
                    if (sim > maxSim) {
                        maxSim = sim;
                        bestClusterIndex = seedIndex;
                    }
                }

                // Assign to best cluster
                clustering.assign(obIndex, bestClusterIndex);
            }
        }

        return clustering;
    }

    /**
     * Converts the given clustering to some form of SoftClustering. Returns the
     * given clustering if it is already a SoftClustering instance, otherwise a
     * converted copy is returned in a newly allocated SoftClustering object.
     * 
     * @param originalClustering
     * @return
     */
    public static SoftClustering toSoftClustering(Clustering originalClustering) {
        // Soft input is returned as the same instance, so changes to the result also change the
        // argument. Hard input becomes a 0/1 weight matrix, and unassigned objects get all-zero
        // rows.
        if (originalClustering instanceof SoftClustering) {
            return ((SoftClustering) originalClustering);
        } else if (originalClustering instanceof SoftBiclustering) {
            return ((SoftBiclustering) originalClustering);
        } else if (originalClustering instanceof HardClustering) {
            return new SoftClustering(originalClustering.getDataset(),
                    ClusterUtils.buildPartitionMatrix((HardClustering) originalClustering));
        }

        // A null argument fails every instanceof check and then throws NullPointerException while
        // the message is built.
        throw new IllegalArgumentException(
                "Unable to convert clustering of type " + originalClustering.getClass() + " to "
                        + SoftClustering.class);
    }

    /**
     * Converts the given clustering to some form of HardClustering. Returns the
     * given clustering if it is already a HardClustering instance, otherwise a
     * converted copy is returned in a newly allocated HardClustering object.
     * 
     * @param originalClustering
     * @return
     */
    public static HardClustering toHardClustering(Clustering originalClustering) {
        // Hard input is returned as the same instance. Soft input is reduced to the column with
        // the largest weight per object, and strict > keeps the lowest index on ties. For example,
        // weights {0.2, 0.5, 0.5} give cluster 1. Every object ends up assigned, including objects
        // whose weights are all zero (cluster 0).
        if (originalClustering instanceof HardClustering) {
            return ((HardClustering) originalClustering);
        } else if (originalClustering instanceof HardBiclustering) {
            return ((HardBiclustering) originalClustering);
        } else if (originalClustering instanceof SoftClustering) {
            DenseMatrix V = ((SoftClustering) originalClustering).getWeights();
            int k = V.columns();

            Dataset dataset = originalClustering.getDataset();
            HardClustering clustering = new HardClustering(dataset, k);

            // The object count comes from the dataset, so the weight matrix needs at least n rows.
            int n = dataset.size();
            for (int obIndex = 0; obIndex < n; obIndex++) {
                // Find dominating cluster for current object
                int bestClusterIndex = 0;
                double maxWeight = V.getQuick(obIndex, 0);

                for (int clusterIndex = 1; clusterIndex < k; clusterIndex++) {
                    double w = V.getQuick(obIndex, clusterIndex);
                    if (w > maxWeight) {
                        maxWeight = w;
                        bestClusterIndex = clusterIndex;
                    }
                }

                // Hard assignment to dominating cluster
                clustering.assign(obIndex, bestClusterIndex);
            }

            return clustering;
        }

        throw new IllegalArgumentException(
                "Unable to convert clustering of type " + originalClustering.getClass() + " to "
                        + HardClustering.class);
    }

    /**
     * Converts a soft clustering to a hard clustering based on a threshold
     * value. Each object is assigned to its dominating cluster only if that
     * cluster's weight reaches the given threshold; otherwise the object stays
     * unassigned.
     * 
     * @see #toHardClustering(Clustering)
     * @param originalClustering
     * @param threshold assignment to a cluster is only allowed if the weight for
     *        that object is equal to or above the threshold
     * @return
     */
    public static HardClustering toHardClustering(SoftClustering originalClustering,
            double threshold) {
        // Unlike toHardClustering(Clustering), objects can remain unassigned. Among the weights
        // that pass the threshold, the largest wins, and ties go to the lowest index.
        DenseMatrix V = originalClustering.getWeights();
        int k = V.columns();

        Dataset dataset = originalClustering.getDataset();
        HardClustering clustering = new HardClustering(dataset, k);

        int n = dataset.size();
        for (int obIndex = 0; obIndex < n; obIndex++) {
            // Find dominating cluster for current object
            int bestClusterIndex = -1;
            // Threshold is lowered by a small epsilon so that weights equal to
            // the threshold are accepted
            double maxWeight = threshold - 1e-12;

            // Weights within 1e-12 below the threshold also pass. With threshold 0.5, weights 0.5
            // and 0.4999999999995 both qualify.
            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                double w = V.getQuick(obIndex, clusterIndex);
                if (w > maxWeight) {
                    maxWeight = w;
                    bestClusterIndex = clusterIndex;
                }
            }

            // Hard assignment to dominating cluster
            if (bestClusterIndex != -1) {
                clustering.assign(obIndex, bestClusterIndex);
            }
        }

        return clustering;
    }

    /**
     * A clustering that is not over an Embedding is returned as the same instance.
     */
    public static Clustering transformEmbeddedClustering(Clustering embeddedClustering) {
        // No transformation necessary
        if (!(embeddedClustering.getDataset() instanceof Embedding)) {
            return embeddedClustering;
        }

        Embedding embedding = (Embedding) embeddedClustering.getDataset();
        Dataset originalDataset = embedding.getOriginalDataset();

        int k = embeddedClustering.size();

        // Build derived clustering; in a bipartite embedding the first m rows
        // are features, the remaining rows are objects
        if (embedding.isBipartite()) {
            if (embeddedClustering instanceof HardClustering) {
                HardBiclustering biclustering = new HardBiclustering(originalDataset, k);
                // Row positions below m map to feature m-index, and the rest map to object index
                // minus m. For example, with m = 3, embedded row 5 becomes object 2.
                int m = originalDataset.features();

                int[] embeddedMembership =
                        ((HardClustering) embeddedClustering).getMembership();

                for (int embeddedObIndex = 0; embeddedObIndex < embeddedMembership.length; embeddedObIndex++) {
                    // Skip unassigned objects
                    if (embeddedMembership[embeddedObIndex] != -1) {
                        if (embeddedObIndex < m) {
                            biclustering.assignFeature(embeddedObIndex,
                                    embeddedMembership[embeddedObIndex]);
                        } else {
                            biclustering.assign(embeddedObIndex - m,
                                    embeddedMembership[embeddedObIndex]);
                        }
                    }
                }

                return biclustering;
            } else if (embeddedClustering instanceof SoftClustering) {
                SoftBiclustering biclustering = new SoftBiclustering(originalDataset, k);
                DenseMatrix OV = ((SoftClustering) embeddedClustering).getWeights();
                DenseMatrix V = biclustering.getWeights();
                DenseMatrix U = biclustering.getFeatureWeights();

                // n and m are taken from the new biclustering's matrices. The embedded weight
                // matrix must therefore hold m feature rows followed by n object rows.
                int n = V.rows();
                int m = U.rows();

                for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    for (int featureIndex = 0; featureIndex < m; featureIndex++) {
                        U.setQuick(featureIndex, clusterIndex, OV.getQuick(featureIndex, clusterIndex));
                    }
                    for (int obIndex = 0; obIndex < n; obIndex++) {
                        V.setQuick(obIndex, clusterIndex, OV.getQuick(m + obIndex, clusterIndex));
                    }
                }

                return biclustering;
            }
        } else {
            if (embeddedClustering instanceof HardClustering) {
                // The non-bipartite case rebinds the embedded result to the original dataset
                // through the copy constructors.
                return new HardClustering(originalDataset, (HardClustering) embeddedClustering);
            } else if (embeddedClustering instanceof SoftClustering) {
                return new SoftClustering(originalDataset, (SoftClustering) embeddedClustering);
            }
        }

        // Reached for embedded clusterings that are neither hard nor soft, in both the bipartite
        // and the plain case.
        throw new IllegalArgumentException(
                "Unable to convert embedded clustering of type " + embeddedClustering.getClass());
    }

    /**
     * Builds a co-assignment matrix C from the cluster membership information in clustering,
     * i.e. C(i,j) = 1 if and only if objects i and j are assigned to the same cluster and 0 otherwise.
     * 
     * @param clustering
     * @return
     */
    public static SymMatrix buildCoAssignmentMatrix(HardClustering clustering) {
        return buildCoAssignmentMatrix(clustering.getMembership());
    }
    
    /**
     * Builds a co-assignment matrix C from the given cluster membership array,
     * i.e. C(i,j) = 1 if and only if objects i and j are assigned to the same cluster and 0 otherwise.
     * 
     * @param clusterMembership
     * @return
     */
    public static SymMatrix buildCoAssignmentMatrix(int[] clusterMembership) {
        // Only entries with obIndex1 < obIndex2 are written, giving n(n-1)/2 comparisons; the
        // diagonal is never set.
        int n = clusterMembership.length;
        SymMatrix C = new SymMatrix(n);

        // Use only upper triangular part
        for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
            // Skip if current object is unassigned
            if (clusterMembership[obIndex1] != -1) {
                for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                    // Set similarity to 1 iff both objects are assigned to same cluster
                    if (clusterMembership[obIndex1] == clusterMembership[obIndex2]) {
                        C.setQuick(obIndex1, obIndex2, 1.0);
                    }
                }
            }
        }

        return C;
    }

    /**
     * Builds a partition matrix representation for the given
     * <em>hard</em> cluster membership.
     * 
     * <p>
     * The weight of each object is one for its assigned cluster and zero for
     * all other clusters, i.e. the cluster-membership matrix consists entirely
     * of zeros and ones.
     * 
     * <p>
     * Objects that have not been assigned to a cluster have zero weight for all
     * clusters.
     * 
     * @param k
     * @param membership
     * @return
     */
    public static DenseMatrix buildPartitionMatrix(int k, int[] membership) {
        // Entries other than -1 must lie in [0, k). For example, k = 3 and membership {2, -1, 0}
        // give rows [0,0,1], [0,0,0] and [1,0,0].
        int n = membership.length;

        // Allocate a n-by-k membership weights matrix
        DenseMatrix P = new DenseMatrix(n, k);

        for (int obIndex = 0; obIndex < n; obIndex++) {
            if (membership[obIndex] != -1) {
                // Set object weight for assigned cluster to 1
                P.setQuick(obIndex, membership[obIndex], 1.0);
            }
        }

        return P;
    }

    /**
     * @param clustering
     * @return
     * @see #buildPartitionMatrix(int, int[])
     */
    public static DenseMatrix buildPartitionMatrix(HardClustering clustering) {
        return buildPartitionMatrix(clustering.size(), clustering.getMembership());
    }

    /**
     * Calculates a partition matrix for the feature clusters in the given
     * clustering.
     * <p>
     * This matrix has m rows and k columns with non-zero entries for feature i and
     * cluster j if feature i is assigned to cluster j.
     * 
     * @param clustering
     * @return
     */
    public static DenseMatrix buildFeaturePartitionMatrix(HardBiclustering clustering) {
        // k is taken from the clustering's size, so feature indices must lie in [0, k) or be -1.
        int[] featureMembership = clustering.getFeatureMembership();
        int m = featureMembership.length;
        int k = clustering.size();

        DenseMatrix P = new DenseMatrix(m, k);

        for (int featureIndex = 0; featureIndex < m; featureIndex++) {
            if (featureMembership[featureIndex] != -1) {
                P.setQuick(featureIndex, featureMembership[featureIndex], 1.0);
            }
        }

        return P;
    }

    /**
     * 2D table of size k-by-l containing the confusion between k clusters and l
     * classes.
     * 
     * @param clustering
     * @return
     */
    public static int[][] buildConfusionTable(HardClustering clustering) {
        // Use natural clustering if it exists as ground truth
        HardClustering naturalClasses = clustering.getDataset().getNaturalClasses();
        // A confusion table needs ground truth, so datasets without natural classes are rejected.
        if (naturalClasses == null) {
            throw new IllegalArgumentException("No natural classes available for this dataset");
        }

        PartitionComparison comparison = new PartitionComparison(clustering, naturalClasses);

        return comparison.getConfusionTable();
    }

    /**
     * Converts hard clustering or soft clustering into a partition matrix,
     * respectively the object weights matrix, with n rows and k columns for use
     * as membership weights W for n objects in k clusters.
     * 
     * <p>
     * Only certain forms of hard and soft clustering result can be converted
     * into row weights.
     * 
     * @param clustering
     * @return
     */
    public static DenseMatrix getObjectWeights(Clustering clustering) {
        // Hard biclusterings take the HardClustering branch, and a new 0/1 matrix is built on
        // every call.
        if (clustering instanceof HardClustering) {
            return ClusterUtils.buildPartitionMatrix((HardClustering) clustering);
        } else if (clustering instanceof SoftClustering) {
            // Result is already in the form of row (object) weights
            return ((SoftClustering) clustering).getWeights();
        }

        throw new IllegalArgumentException(
                "Unable to produce membership weights from clustering of type "
                        + clustering.getClass());
    }

    /**
     * A 1D array of integers holding for each object the index of its assigned
     * cluster (or -1 if it is unassigned).
     * 
     * @see #getObjectWeights(Clustering)
     * @param clustering
     * @return
     */
    public static int[] getObjectMembership(Clustering clustering) {
        // Soft input is reduced to its dominant cluster per object, so that path never yields -1
        // entries.
        return ClusterUtils.toHardClustering(clustering).getMembership();
    }

    /**
     * Converts hard bi-clustering or soft bi-clustering into a partition matrix,
     * respectively the feature weights matrix, with m rows and k columns for use
     * as membership weights U for m features in k clusters.
     * <p>
     * Only certain forms of hard and soft bi-clustering results can be converted
     * into row weights.
     * 
     * @param clustering
     * @return
     * @see #buildFeaturePartitionMatrix(HardBiclustering)
     */
    public static DenseMatrix getFeatureWeights(Clustering clustering) {
        // A plain soft or hard clustering without feature weights is rejected.
        if (clustering instanceof HardBiclustering) {
            return ClusterUtils.buildFeaturePartitionMatrix((HardBiclustering) clustering);
        } else if (clustering instanceof SoftBiclustering) {
            // Result is already in the form of row (feature) weights
            return ((SoftBiclustering) clustering).getFeatureWeights();
        }

        throw new IllegalArgumentException(
                "Unable to produce feature membership weights from clustering of type "
                        + clustering.getClass());
    }

    /**
     * A 1D array of integers holding for each feature the index of its assigned
     * cluster (or -1 if it is unassigned). This is the discrete, hard 
     * counterpart to the continuous row weights returned by
     * {@link #getFeatureWeights(Clustering)}.
     * 
     * @see #getFeatureWeights(Clustering)
     * @param clustering
     * @return
     */
    public static int[] getFeatureMembership(Clustering clustering) {
        // Only hard biclusterings carry a discrete feature membership; soft biclusterings are
        // rejected.
        if (clustering instanceof HardBiclustering) {
            return ((HardBiclustering) clustering).getFeatureMembership();
        }

        throw new IllegalArgumentException(
                "Unable to produce discrete feature membership array from clustering of type "
                        + clustering.getClass());
    }

    /**
     * Converts a hard clustering to a 2D matrix representation of the cluster
     * partitions.
     * 
     * <p>
     * The resultant matrix has k by n_c entries, where n_c is the number of
     * objects in partition c. Each entry is an integer that can directly be used
     * as a index into the original dataset. Unassigned objects are left out.
     * 
     * @param clustering
     * @return
     */
    public static int[][] toArrays(HardClustering clustering) {
        // Each array is sized from getClusterSize. Those sizes must match the membership counts,
        // or filling overruns an array or leaves trailing zeros. Indices within each cluster
        // appear in ascending order.
        int k = clustering.size();
        int[] membership = clustering.getMembership();

        int[][] clusterArrays = new int[k][];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            clusterArrays[clusterIndex] = new int[clustering.getClusterSize(clusterIndex)];
        }

        // currentCount[c] is the next free slot in cluster c's array.
        int[] currentCount = new int[k]; // init to 0
        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];

            // Ignore unassigned objects
            if (clusterIndex != -1) {
                clusterArrays[clusterIndex][currentCount[clusterIndex]] = obIndex;
                currentCount[clusterIndex]++;
            }
        }
        return clusterArrays;
    }

    /**
     * Converts a hard clustering to an array of k ArrayLists, which each contain
     * n_c Integer objects, where n_c represents the number of objects in cluster
     * c. Each integer object can be mapped to an int index and used to access its
     * corresponding data in the original dataset.
     * 
     * @see #toArrays(HardClustering)
     * @param clustering
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Integer>[] toLists(HardClustering clustering) {
        // Cluster sizes serve only as initial capacities. Object indices are added in ascending
        // order.
        int k = clustering.size();
        int[] membership = clustering.getMembership();

        ArrayList<Integer>[] lists = new ArrayList[k];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            lists[clusterIndex] = new ArrayList<>(clustering.getClusterSize(clusterIndex));
        }

        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];

            // Ignore unassigned objects
            if (clusterIndex != -1) {
                lists[clusterIndex].add(obIndex);
            }
        }
        return lists;
    }

    /**
     * Converts a hard clustering to an array of k Vectors, which each contain n_c
     * Integer objects, where n_c represents the number of objects in cluster c.
     * Each integer object can be mapped to an int index and used to access its
     * corresponding data in the original dataset.
     * 
     * @see #toArrays(HardClustering)
     * @param clustering
     * @return
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Vector<Integer>[] toVectors(HardClustering clustering) {
        // As in toLists, sizes are only capacity hints, and indices are added in ascending order.
        int k = clustering.size();
        int[] membership = clustering.getMembership();

        Vector<Integer>[] vectors = new Vector[k];
        for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
            vectors[clusterIndex] = new Vector<>(clustering.getClusterSize(clusterIndex));
        }

        for (int obIndex = 0; obIndex < membership.length; obIndex++) {
            int clusterIndex = membership[obIndex];

            // Ignore unassigned objects
            if (clusterIndex != -1) {
                vectors[clusterIndex].add(obIndex);
            }
        }
        return vectors;
    }

    /**
     * Determines and returns the appropriate {@link CentroidCalculator} instance
     * to use for the given clustering. To calculate either hard centroids or fuzzy
     * centroid weights, the proper {@code CentroidCalculator} is selected.
     * <p>
     * Whether a sparse, dense or generic calculator is used depends on the
     * underlying dataset.
     * 
     * @param clustering
     * @return
     * 
     * @see core.clustering.partitional.util.HardCentroidCalculator
     * @see core.clustering.partitional.util.DenseHardCentroidCalculator
     * @see core.clustering.partitional.util.SparseHardCentroidCalculator
     * @see core.clustering.partitional.util.FuzzyCentroidCalculator
     * @see core.clustering.partitional.util.SparseFuzzyCentroidCalculator
     * @see DataUtils#isSparse(Dataset)
     */
    public static CentroidCalculator getCentroidCalculator(Clustering clustering) {
        // Sparse is checked before dense, and anything else gets the generic hard calculator. Soft
        // clusterings have no dense-specific variant. Hard biclusterings are treated as hard
        // clusterings.
        if (clustering instanceof HardClustering) {
            if (DataUtils.isSparse(clustering.getDataset())) {
                return new SparseHardCentroidCalculator((HardClustering) clustering);
            } else if (DataUtils.isDense(clustering.getDataset())) {
                return new DenseHardCentroidCalculator((HardClustering) clustering);
            } else {
                return new HardCentroidCalculator((HardClustering) clustering);
            }
        } else if (clustering instanceof SoftClustering) {
            if (DataUtils.isSparse(clustering.getDataset())) {
                return new SparseFuzzyCentroidCalculator((SoftClustering) clustering);
            } else {
                return new FuzzyCentroidCalculator((SoftClustering) clustering);
            }
        }

        throw new IllegalArgumentException("No suitable centroid calculate for clustering of type "
                + clustering.getClass());
    }

    /**
     * Builds a set of centroids representing a clustering, calculated based on the
     * current cluster assignments.
     * 
     * @param clustering
     * @return vector array of length k containing the representative centroids
     * @see #getCentroidCalculator(Clustering)
     */
    public static DenseVector[] buildCentroids(Clustering clustering) {
        // updateAll must run before getCentroids so the centroids reflect the current assignments.
        CentroidCalculator calc = getCentroidCalculator(clustering);

        calc.updateAll();

        return calc.getCentroids();
    }

    /**
     * Calculates the distance of each object (row) to each of the given k centroids
     * (columns) and returns the results in a n-by-k matrix.
     * 
     * @param dataset
     * @param metric
     * @param centroids
     * @return
     */
    public static DenseMatrix buildCentroidDistanceMatrix(Dataset dataset, SimilarityMetric metric,
            DoubleVector[] centroids) {
        // Allocates a fresh n-by-k matrix on each call.
        return buildCentroidDistanceMatrix(dataset, metric, centroids, new DenseMatrix(dataset.size(),
                centroids.length));
    }

    /**
     * Calculates the distance of each object (row) to each of the given k centroids
     * (columns) and stores the results in the given n-by-k matrix.
     * 
     * @param dataset
     * @param metric
     * @param centroids
     * @param D
     * @return
     */
    public static DenseMatrix buildCentroidDistanceMatrix(Dataset dataset, SimilarityMetric metric,
            DoubleVector[] centroids, DenseMatrix D) {
        // D must be at least n-by-k. A null centroid gets Double.MAX_VALUE, so a search for the
        // nearest centroid never picks it unless all are null.
        int n = dataset.size();
        int k = centroids.length;

        for (int obIndex = 0; obIndex < n; obIndex++) {
            DoubleVector el = dataset.getObject(obIndex);

            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                // Maximum distance for missing centroids
                double dist;
                if (centroids[clusterIndex] == null) {
                    dist = Double.MAX_VALUE;
                } else {
                    dist = metric.distance(el, centroids[clusterIndex]);
                }

                D.setQuick(obIndex, clusterIndex, dist);
            }
        }

        return D;
    }

    /**
     * Calculates the similarity of each object (row) to each of the given k centroids
     * (columns) and returns the results in a n-by-k matrix.
     * 
     * @param dataset
     * @param metric
     * @param centroids
     * @return
     */
    public static DenseMatrix buildCentroidSimilarityMatrix(Dataset dataset, SimilarityMetric metric,
            DoubleVector[] centroids) {
        return buildCentroidSimilarityMatrix(dataset, metric, centroids, new DenseMatrix(dataset.size(),
                centroids.length));
    }

    /**
     * Calculates the similarity of each object (row) to each of the given k centroids
     * (columns) and stores the results in the given n-by-k matrix. Entries for
     * missing centroids are left unchanged.
     * 
     * @param dataset
     * @param metric
     * @param centroids
     * @param S
     * @return
     */
    public static DenseMatrix buildCentroidSimilarityMatrix(Dataset dataset, SimilarityMetric metric,
            DoubleVector[] centroids, DenseMatrix S) {
        // Entries for null centroids are not written; in a reused matrix they keep their earlier
        // values.
        int n = dataset.size();
        int k = centroids.length;

        for (int obIndex = 0; obIndex < n; obIndex++) {
            DoubleVector el = dataset.getObject(obIndex);

            for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                if (centroids[clusterIndex] != null) {
                    S.setQuick(obIndex, clusterIndex, metric.similarity(el, centroids[clusterIndex]));
                }
            }
        }

        return S;
    }

    /**
     * Returns the default cluster initialization strategy, a
     * {@code InitRandomClusters} instance.
     * 
     * @see InitRandomClusters
     * @return
     */
    public static ClusterInitialization getDefaultInitStrategy() {
        // Returns a new instance on each call, so callers never share initialization state.
        return new InitRandomClusters();
    }

    /**
     * Removes from {@code clustering} every object whose entry in {@code mask}
     * is false.
     * 
     * @param mask
     * @param clustering
     */
    public static void removeMasked(boolean[] mask, HardClustering clustering) {
        // Objects at or past mask.length are left in place.
        for (int obIndex = 0; obIndex < mask.length; obIndex++) {
            if (!mask[obIndex]) {
                clustering.remove(obIndex);
            }
        }
    }
}
