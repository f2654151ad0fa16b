package core.clustering.kernel;

import core.clustering.Clusterer;
import core.metrics.kernel.KernelFunction;

/**
 * A {@link Clusterer} that is based on a kernel implementation.
 */
public interface KernelClusterer extends Clusterer {
	/**
	 * Retrieves the kernel function that the algorithm is using.
	 * 
	 * @return the kernel function used to perform the kernel operations
	 */
	public KernelFunction getKernel();
	
	/**
	 * Sets the kernel function that should be used
	 * 
	 * @param kernel kernel function to use
	 */
	public void setKernel(KernelFunction kernel);
}
