package core.clustering.kernel;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;

/**
 * Abstract class that provides most of required services for clustering with Kernel k-means.
 *
 * @see matrix.SymMatrix
 */
public abstract class KernelSamplingClusterer extends DefaultSamplingClusterer implements KernelClusterer {
    /**
     * Kernel to use.
     */
    protected KernelFunction kernel;

    /**
     * Create a new K-Means algorithm.
     *
     * @param kernel the kernel function to comute the kernel on
     */
    public KernelSamplingClusterer(KernelFunction kernel, int k) {
        super(k);
        // The kernel is stored as given; subclasses fetch its matrix when they run.
        this.kernel = kernel;
    }

    public KernelSamplingClusterer(KernelFunction kernel) {
        // Defaults to two clusters.
        this(kernel, DEFAULT_K);
    }

    /**
     * Implementations update the memberships held by clustering.
     */
    protected abstract void iterativeAssignment(Dataset dataset, HardClustering clustering) throws ClusteringException;

    @Override
    public KernelFunction getKernel() {
        return kernel;
    }

    @Override
    public void setKernel(KernelFunction kernel) {
        this.kernel = kernel;
    }

}
