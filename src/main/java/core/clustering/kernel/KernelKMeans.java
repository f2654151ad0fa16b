package core.clustering.kernel;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.WeightedClusterer;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;

import java.util.Arrays;

import matrix.SymMatrix;

/**
 * Implementation of algorithms for clustering with Kernel K-Means.
 */
public class KernelKMeans extends
                          KernelSamplingClusterer implements WeightedClusterer {

    /**
     * Default number of iterations to perform on the "ping-pong" mode.
     */
    static final int DEFAULT_MAX_PING_PONG_ITERATIONS = 5;
    /**
     * Number of iterations to perform on the "ping-pong" mode.
     */
    protected int maxPingPongIterations = DEFAULT_MAX_PING_PONG_ITERATIONS;
    /**
     * Kernel to use.
     */
    protected SymMatrix K;
    /**
     * Weights for the clustering.
     */
    protected double[] weights;

    /**
     * Create a new Kernel K-Means algorithm.
     *
     * @param kernel the kernel function to comute the kernel on
     */
    public KernelKMeans(KernelFunction kernel, int k) {
        super(kernel, k);
    }

    public KernelKMeans(KernelFunction kernel) {
        this(kernel, DEFAULT_K);
    }

    /**
     * Fetches the kernel matrix. Weights are reset to 1.0 when none are set or their count differs
     * from the matrix rows; matching weights are kept.
     */
    protected void initKernel() {
        //re-initialize kernel if needed
        lastIterationCount = 0;
        K = kernel.getMatrix();
        //check weights
        if (weights == null || weights.length != K.rows()) {
            weights = new double[K.rows()];
            Arrays.fill(weights, 1.0);
        }
    }

    /**
     * Alternates between two steps: building per-cluster terms from the current membership, and
     * moving each sampled object to its nearest cluster. Stops when nothing moves, iterations run
     * out, or ping-pong persists.
     */
    protected void iterativeAssignment(Dataset dataset, HardClustering clustering)
      throws ClusteringException {
        // Shadows the field k. predictMembership loops to the field over arrays sized here, so
        // both must agree.
        int k = clustering.size();

        if (K == null)
            initKernel();

        //data members
        int n = K.rows();
        double[] kernelData = K.getData();
        // Entry i + c*n holds the sum of w_j * K(i,j) over members j of cluster c, including i
        // itself when it belongs to c.
        double[] elementTerm = new double[n * k];
        double[] sumWeights = new double[k];
        double[] commonTerm = new double[k];
        int[] lastMembership = new int[n],
                membership = new int[n],
                nextMembership = new int[n];
        System.arraycopy(clustering.getMembership(), 0, membership, 0, n);
        System.arraycopy(membership, 0, nextMembership, 0, n);
        int clusterIndex, obIndex, obIndex2, pos, pingPongIterations = 0, reassignments;
        double distortion = Double.MAX_VALUE, nextDistortion = distortion;
        boolean pingPong, skip = false;
        // With a single iteration only the cluster terms are built, and memberships come back
        // unchanged.
        if (maxIterations == 1) {
            skip = true;
            maxIterations = 1;
        }

        int t = 1;
        for (; t <= maxIterations; t++) {


            //reset values
            for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                commonTerm[clusterIndex] = 0;
                sumWeights[clusterIndex] = 0;
            }

            //compute new values
            int clusterIndex1,
                    clusterIndex2;
            double affinity;
            for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
                //compute basics and self affinity
                clusterIndex1 = membership[obIndex1];
                if (clusterIndex1 != -1) {
                    sumWeights[clusterIndex1] += weights[obIndex1];
                    // Packed index of (i,i), with the lower triangle stored row by row as r(r+1)/2
                    // + c for c <= r. Adding j steps to (j,i); e.g. i = 1 gives 2, then 4 at j =
                    // 2.
                    pos = obIndex1 + (obIndex1 * (obIndex1 + 1)) / 2; //precomputing the obIndex contributors
                    elementTerm[obIndex1 + clusterIndex1 * n] += weights[obIndex1] * kernelData[pos];
                    // commonTerm sums w_i * w_j * K(i,j) over all ordered pairs of members, the
                    // diagonal included, so each pair j > i below counts twice.
                    commonTerm[clusterIndex1] += weights[obIndex1] * weights[obIndex1] * kernelData[pos];
                    for (obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                        pos += obIndex2;
                        clusterIndex2 = membership[obIndex2];
                        if (clusterIndex2 != -1) {
                            affinity = kernelData[pos];
                            if (clusterIndex2 == clusterIndex1)
                                commonTerm[clusterIndex1] += 2 * weights[obIndex1] * weights[obIndex2] * affinity;
                            elementTerm[obIndex1 + clusterIndex2 * n] += weights[obIndex2] * affinity;
                            elementTerm[obIndex2 + clusterIndex1 * n] += weights[obIndex1] * affinity;
                        }
                    }
                }
            }
            // Normalized once per iteration so the distance below and predictMembership use it as
            // is. Empty clusters stay 0.
            for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                if (sumWeights[clusterIndex] != 0)
                    commonTerm[clusterIndex] = commonTerm[clusterIndex] / (sumWeights[clusterIndex] * sumWeights[clusterIndex]);
            }

            if (skip)
                break;

            //check for reassignments
            reassignments = 0;
            nextDistortion = 0;
            // Only from the third iteration on can an iteration count as ping-pong.
            pingPong = t > 2;

            //iterate over each object and compute the minimal distance from the cluster centers
            double minDistance;
            int bestClusterIndex;
            double distance;
            double selfSim;
            for (obIndex = 0; obIndex < n; obIndex++) {
                if (mask != null && !mask[obIndex])
                    continue;

                //(precomputing the obIndex contributors)
                selfSim = kernelData[obIndex + (obIndex * (obIndex + 1)) / 2];
                clusterIndex1 = membership[obIndex];
                // Stays 0 when every cluster is empty, with minDistance left at Double.MAX_VALUE.
                bestClusterIndex = 0;

                //loop over the clusters
                minDistance = Double.MAX_VALUE;
                for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    if (sumWeights[clusterIndex] == 0)
                        continue;
                    // Squared feature-space distance to the weighted cluster mean. It is the self
                    // affinity, minus twice the weighted mean affinity, plus the normalized common
                    // term.
                    distance = selfSim - (2.0 * elementTerm[obIndex + clusterIndex * n]) / sumWeights[clusterIndex] + commonTerm[clusterIndex];
                    if (distance < minDistance) {
                        minDistance = distance;
                        bestClusterIndex = clusterIndex;
                    }
                    // Cleared right after it is read, so the next iteration accumulates from zero
                    // without a separate reset pass.
                    elementTerm[obIndex + clusterIndex * n] = 0; //reset object's element terms
                }
                nextMembership[obIndex] = bestClusterIndex;
                nextDistortion += minDistance;
                if (clusterIndex1 != bestClusterIndex) { //this object will be reassigned
                    reassignments++;
                    pingPong = pingPong && lastMembership[obIndex] == nextMembership[obIndex];
                }

            }

            if (reassignments == 0) //perfect clustering
                break;

            if (pingPong) { //speed-up procedure
                pingPongIterations++;
                // Stops after more than maxPingPongIterations consecutive oscillating iterations.
                // The new assignment is kept only if its distortion beats the previous one.
                if (pingPongIterations > maxPingPongIterations) {
                    if (nextDistortion < distortion) //check if the current assignement is better than the last
                        System.arraycopy(nextMembership, 0, membership, 0, n);
                    break;
                }
            } else
                pingPongIterations = 0;


            //prepare for next iteration
            distortion = nextDistortion;
            System.arraycopy(membership, 0, lastMembership, 0, n);
            System.arraycopy(nextMembership, 0, membership, 0, n);

        }

        lastMembership = membership;
        // Equals maxIterations + 1 when the loop ends without converging.
        lastIterationCount = t;
        //fill in with the best clustering
        clustering.assignMembership(membership);

        //predict the correct membership
        if (predict && mask != null) {

            predictMembership(membership, sumWeights, commonTerm);

        } else {
            predictedMembership = null;
        }
    }

    /**
     * Assigns each object outside the mask to the nearest cluster of the sampled objects, and
     * gives sampled ones -1. commonTerm must already be divided by the squared cluster weight.
     * Self affinity is dropped since it is the same for every cluster.
     */
    protected void predictMembership(int[] classifiedMembership, double[] sumWeights, double[] commonTerm) {
        int n = mask.length;
        predictedMembership = new int[n];
        double[] remainingElTerm;
        double minDistance, distanceCandidate;
        int obIndex2, clusterIndex;
        for (int obIndex = 0; obIndex < n; obIndex++) {
            if (mask[obIndex]) { //known membership, do nothing
                predictedMembership[obIndex] = -1;
                continue;
            }

            //compute element term for the given object
            remainingElTerm = new double[k];
            // Only sampled, assigned objects contribute, so the unsampled object's own affinity is
            // never counted.
            for (obIndex2 = 0; obIndex2 < n; obIndex2++)
                if (mask[obIndex2] && classifiedMembership[obIndex2] != -1)
                    remainingElTerm[classifiedMembership[obIndex2]] += weights[obIndex2] * K.getQuick(obIndex, obIndex2);

            //compute the most probable class using previously computed element and common terms
            predictedMembership[obIndex] = -1;
            minDistance = Double.MAX_VALUE;
            for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                if (sumWeights[clusterIndex] == 0)
                    continue;
                distanceCandidate = commonTerm[clusterIndex] - (2 * remainingElTerm[clusterIndex]) / sumWeights[clusterIndex];
                if (distanceCandidate < minDistance) {
                    minDistance = distanceCandidate;
                    predictedMembership[obIndex] = clusterIndex;
                }
            }
            // Left at -1 when no cluster gave a distance below Double.MAX_VALUE, e.g. when all
            // clusters are empty.
            if (predictedMembership[obIndex] == -1)
                System.out.println("Failed to cluster " + obIndex);

        }
    }

    @Override
    public void setKernel(KernelFunction kernel) {
        super.setKernel(kernel);
        // Cleared so the next assignment rebuilds the matrix from the new kernel.
        K = null;
    }

    /**
     * Modifica il vettore dei pesi degli oggetti.
     * @param weights i pesi degli oggetti
     */
    public void setWeights(double[] weights) {
        // The array is kept by reference. If its length differs from the kernel rows, initKernel
        // replaces it with ones.
        this.weights = weights;
    }

    /**
     * Restituisce il vettore dei pesi degli oggetti.
     * @return i pesi degli oggetti
     */
    public double[] getWeights() {
        return weights;
    }

    public String toString() {
        return getClass().getSimpleName() + " (kernel=" + kernel + " k=" + k + " init=" + initStrategy + ")";

    }

}
