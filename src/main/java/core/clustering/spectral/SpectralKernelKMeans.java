/*
 * Clusters a dataset in two stages over one kernel. An NJW spectral clusterer first produces a
 * hard clustering, and that clustering seeds a kernel KMeans through InitPrior. The kernel is held
 * only by the NJW clusterer, and getKernel passes it on to the final stage, so setKernel affects
 * both stages. applyWeighted selects NCutKernelKMeans instead of plain KernelKMeans.
 */
package core.clustering.spectral;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.init.ClusterInitialization;
import core.clustering.init.InitOrthogonal;
import core.clustering.init.InitPrior;
import core.clustering.init.InitRandomClusters;
import core.clustering.kernel.KernelClusterer;
import core.clustering.kernel.KernelKMeans;
import core.clustering.kernel.NCutKernelKMeans;
import core.clustering.util.ClusterUtils;
import core.clustering.util.IterativeClusterer;
import core.data.Dataset;
import core.metrics.kernel.KernelFunction;

/**
 * Kernel clustering algorithm. Takes a kernel function as input.
 * Uses NJW spectral clustering to initialize a (weighted) kernel KMeans.
 *
 */
public class SpectralKernelKMeans extends IterativeClusterer implements KernelClusterer {    
    static final boolean DEFAULT_APPLY_WEIGHTED = true;
    
    protected boolean applyWeighted;
    
    protected NJWClusterer initClusterer;

    /**
     * Creates a spectral kernel KMeans algorithm.
     */
    public SpectralKernelKMeans(KernelFunction kernel, int k, boolean applyWeighted) {
        super(k);
        
        this.applyWeighted = applyWeighted;
        
    	initClusterer = new NJWClusterer(kernel, k);
        // Replaces the random-cluster initialization that NJWClusterer sets in its constructor
        // with orthogonal seeding for the embedded KMeans.
        initClusterer.getClusterer().setInitStrategy(new InitOrthogonal());        
    }

    /**
     * Creates a spectral kernel KMeans algorithm.
     */
    public SpectralKernelKMeans(KernelFunction kernel, int k) {
        this(kernel, k, DEFAULT_APPLY_WEIGHTED);
    }

    /**
     * Creates a two-way spectral kernel KMeans clustering algorithm.
     */
    public SpectralKernelKMeans(KernelFunction kernel) {
        this(kernel, DEFAULT_K);
    }

    /**
     * Runs the spectral kernel KMeans algorithm on a dataset.
     */
    @Override
    public HardClustering findClusters(Dataset dataset) throws ClusteringException {
        int n = dataset.size();

        // Rejects a k above the number of instances before any kernel or spectral work is done.
        if(k > n)
            throw new ClusteringException("Unable to cluster. Number of clusters k=" + k + 
                " is greater than number of instances n=" + n);

        ClusterInitialization initStrategy = this.initStrategy;
        
        if(initStrategy == null) {
            initStrategy = new InitRandomClusters();
        }
        
        // k may have changed since construction, so it is pushed into the NJW stage, which sets it
        // on both its decomposition and its KMeans.
        initClusterer.setK(k);
        
        HardClustering initClustering = ClusterUtils.toHardClustering(initClusterer.findClusters(dataset));

	KernelKMeans finalClusterer;

	// A new final clusterer is built on each call, taking the current kernel, k and maxIterations.
	if(applyWeighted) {
	    finalClusterer = new NCutKernelKMeans(getKernel(), k, true);
	} else {
	    finalClusterer = new KernelKMeans(getKernel(), k);
	}

    	finalClusterer.setK(k);
	finalClusterer.setMaxIterations(maxIterations);
        // InitPrior starts the kernel KMeans from the NJW assignment instead of a fresh seeding.
        finalClusterer.setInitStrategy(new InitPrior(initClustering));
        
	return finalClusterer.findClusters(dataset);
    }
    
    public KernelFunction getKernel() {
    	return initClusterer.getKernel();
    }
    
    public void setKernel(KernelFunction kernel) {
    	initClusterer.setKernel(kernel);
    }
}
