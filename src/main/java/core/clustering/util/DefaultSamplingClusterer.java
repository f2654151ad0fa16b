package core.clustering.util;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.data.Dataset;

/**
 * Abstract default implementation for {@link SamplingClusterer} algorithms.
 * 
 * @see SamplingClusterer
 */
public abstract class DefaultSamplingClusterer extends IterativeClusterer implements
        SamplingClusterer, PredictiveSamplingClusterer {

    /**
     * Whether to predict the cluster membership of previously <em>masked</em>
     * objects by default.
     */
    static final boolean DEFAULT_PREDICT = false;

    /**
     * Predict the membership of masked objects.
     * 
     * @see PredictiveSamplingClusterer
     */
    protected boolean predict = DEFAULT_PREDICT;

    /**
     * A membership array of the last sample clustered.
     * 
     * @see #getPredictedMembership()
     */
    protected int[] predictedMembership;

    /**
     * Mask that identifies any excluded objects during sampling.
     * 
     * @see SamplingClusterer#setMask(boolean[])
     */
    protected boolean[] mask;

    /**
     * Set the default k for this clustering algorithm.
     * 
     * @param k
     */
    public DefaultSamplingClusterer(int k) {
        // k is handed to IterativeClusterer unchanged.
        super(k);
    }

    /**
     * Uses the default number of clusters k = 2.
     */
    public DefaultSamplingClusterer() {
        // Two clusters is the default when no k is given.
        this(DEFAULT_K);
    }

    /**
     * Calls the initial clustering of {@link IterativeClusterer}, removes any
     * objects excluded by the mask, and then performs the assignment phase of
     * {@link #iterativeAssignment(Dataset, HardClustering)}.
     * 
     * @param dataset
     * @return
     * @see #iterativeAssignment(Dataset, HardClustering)
     */
    @Override
    public HardClustering findClusters(Dataset dataset) throws ClusteringException {
        // Initial clustering
        HardClustering clustering = ClusterUtils.toHardClustering(super.findClusters(dataset));

        // Remove any objects from clustering that are outside of initial mask
        if (mask != null) {
            // Masked objects are removed after the initial stage and before iterative assignment,
            // so the assignment phase starts without them. A null mask keeps every object.
            ClusterUtils.removeMasked(mask, clustering);
        }

        // The clustering is updated in place, and that same object is returned.
        iterativeAssignment(dataset, clustering);

        return clustering;
    }

    /**
     * Performs the iterative assignment phase on the result of the initial
     * clustering stage.
     * 
     * @param dataset
     * @param clustering the cluster result after the initial clustering stage
     * @throws ClusteringException
     * @see #findClusters(core.data.Dataset)
     */
    protected abstract void iterativeAssignment(Dataset dataset, HardClustering clustering)
            throws ClusteringException;

    /**
     * Stays null until a subclass stores a membership array.
     */
    public int[] getPredictedMembership() {
        return predictedMembership;
    }

    public boolean getPredict() {
        return predict;
    }

    public void setPredict(boolean predict) {
        this.predict = predict;
    }

    /**
     * The array is stored by reference, so later changes by the caller affect the next
     * findClusters run.
     */
    public void setMask(boolean[] mask) {
        this.mask = mask;
    }

    public boolean[] getMask() {
        return mask;
    }
}
