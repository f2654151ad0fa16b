package core.clustering.kernel;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;

/**
 * Kernel K-Means variant that, when evaluating an object, removes the
 * object's own contribution from the cluster it currently belongs to.
 */
public class AdjustedKernelKMeans extends KernelKMeans {

    /**
     * Create a new Kernel K-Means algorithm.
     *
     * @param kernel the kernel function to comute the kernel on
     */
    public AdjustedKernelKMeans(KernelFunction kernel, int k) {
        super(kernel, k);
    }

    public AdjustedKernelKMeans(KernelFunction kernel) {
        this(kernel, DEFAULT_K);
    }

    /**
     * Like the parent's loop, except that the terms for an object's own cluster leave that object
     * out. Arrays are sized by the field k rather than by the clustering.
     */
    protected void iterativeAssignment(Dataset dataset, HardClustering clustering)
      throws ClusteringException {
        if (K == null)
            initKernel();

        //data members
        int n = K.rows();
        double[] kernelData = K.getData();
        // Entry i + c*n sums w_j * K(i,j) over members j of cluster c other than i. Unlike the
        // parent, no self affinity is added.
        double[] elementTerm = new double[n * k];
        double[] sumWeights = new double[k];
        // commonTermContrib[i] holds the pairs (i, j) with j > i in i's cluster, twice; with the
        // diagonal terms, commonTerm sums w_i * w_j * K(i,j) over all ordered pairs of members.
        double[] commonTerm = new double[k],
                 commonTermContrib = new double[n];
        int[] lastMembership = new int[n],
                membership = new int[n], nextMembership = new int[n];
        System.arraycopy(clustering.getMembership(), 0, membership, 0, n);
        System.arraycopy(membership, 0, nextMembership, 0, n);
        int clusterIndex, obIndex, obIndex2, pos, pingPongIterations = 0, reassignments;
        double distortion = Double.MAX_VALUE, nextDistortion = distortion;
        boolean pingPong;

        int t = 1;
        for (; t <= maxIterations; t++) {

            //reset values
            for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                commonTerm[clusterIndex] = 0;
                sumWeights[clusterIndex] = 0;
                for (obIndex = 0; obIndex < n; obIndex++)
                    elementTerm[obIndex + clusterIndex * n] = 0;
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
                    commonTermContrib[obIndex1] = 0;
                    // Packed index of the diagonal entry (i,i). Adding j moves it to (j,i) for
                    // each j > i. For i = 1 it is 2, then 4 at j = 2.
                    pos = obIndex1 + (obIndex1 * (obIndex1 + 1)) / 2; //precomputing the obIndex contributors
                    commonTerm[clusterIndex1] += weights[obIndex1] * weights[obIndex1] * kernelData[pos];
                    for (obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
                        pos += obIndex2;
                        clusterIndex2 = membership[obIndex2];
                        if (clusterIndex2 != -1) {
                            affinity = kernelData[pos];
                            if (clusterIndex2 == clusterIndex1)
                                commonTermContrib[obIndex1] += 2 * weights[obIndex1] * weights[obIndex2] * affinity;
                            // Only j > i is visited, so each affinity is credited in both
                            // directions.
                            elementTerm[obIndex1 + clusterIndex2 * n] += weights[obIndex2] * affinity;
                            elementTerm[obIndex2 + clusterIndex1 * n] += weights[obIndex1] * affinity;
                        }
                    }
                    commonTerm[clusterIndex1] += commonTermContrib[obIndex1];
                }
            }

            //check for reassignments
            reassignments = 0;
            nextDistortion = 0.0;
            pingPong = t > 2;

            //iterate over each object and compute the minimal distance from the cluster centers
            double minDistance;
            double selfSim;
            int bestClusterIndex;
            double gain, maxGain, prevDist, distanceCandidate;
            double adjCommonTerm, adjSumWeights;
            for (obIndex = 0; obIndex < n; obIndex++) {
                if (mask != null && !mask[obIndex])
                    continue;

                //(precomputing the obIndex contributors)
                selfSim = kernelData[obIndex + (obIndex * (obIndex + 1)) / 2];
                bestClusterIndex = (clusterIndex1 = membership[obIndex]);
                prevDist = Double.MAX_VALUE;
                if (clusterIndex1 != -1) {
                    //remove the object's own contribution from its current cluster: its diagonal
                    //term and its pairs with every other member
                    adjSumWeights = sumWeights[clusterIndex1] - weights[obIndex];
                    adjCommonTerm = commonTerm[clusterIndex1] - weights[obIndex] * (weights[obIndex] * selfSim + 2 * elementTerm[obIndex + clusterIndex1 * n]);
                    // An object alone in its cluster is skipped. Its next membership stays as it
                    // is and nothing is added to the distortion, so a cluster never loses its last
                    // member.
                    if (adjSumWeights == 0)
                        continue;
                    // Divided here because commonTerm is kept raw for the subtraction above. Other
                    // clusters are divided inline below.
                    adjCommonTerm = adjCommonTerm / (adjSumWeights * adjSumWeights);
                    prevDist = selfSim - (2.0 * elementTerm[obIndex + clusterIndex1 * n]) / adjSumWeights + adjCommonTerm;
                }


                // A move needs a strictly positive gain, so ties keep the current cluster. An
                // unassigned object has prevDist at Double.MAX_VALUE, so any non-empty cluster
                // wins.
                maxGain = 0.0;
                minDistance = prevDist;
                for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                    // The own cluster was already measured with the adjusted terms.
                    if (clusterIndex == clusterIndex1 || sumWeights[clusterIndex] == 0)
                        continue;
                    distanceCandidate = selfSim - (2.0 * elementTerm[obIndex + clusterIndex * n]) / sumWeights[clusterIndex] + commonTerm[clusterIndex] / (sumWeights[clusterIndex] * sumWeights[clusterIndex]);
                    gain = prevDist - distanceCandidate;
                    if (gain > maxGain) {
                        maxGain = gain;
                        bestClusterIndex = clusterIndex;
                        minDistance = distanceCandidate;
                    }
                }
                nextMembership[obIndex] = bestClusterIndex;
                nextDistortion += minDistance;
                if (clusterIndex1 != bestClusterIndex) { //this object will be reassigned
                    reassignments++;
                    // Ping-pong holds only if every moved object returns to the membership it held
                    // before its current one.
                    pingPong = pingPong && lastMembership[obIndex] == nextMembership[obIndex];
                }

            }

            if (reassignments == 0) //perfect clustering
                break;

            if (pingPong) { //speed-up procedure
                pingPongIterations++;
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
        lastIterationCount = t;
        //fill in with the best clustering
        clustering.assignMembership(membership);

        //predict the correct membership
        if (predict && mask != null) {

            // Normalized only now, since predictMembership expects common terms already divided by
            // the squared cluster weight.
            for (clusterIndex = 0; clusterIndex < k; clusterIndex++) {
                if (sumWeights[clusterIndex] == 0)
                    continue;
                commonTerm[clusterIndex] = commonTerm[clusterIndex] / (sumWeights[clusterIndex] * sumWeights[clusterIndex]);
            }

            predictMembership(membership, sumWeights, commonTerm);
        } else {
            predictedMembership = null;
        }
    }

}
