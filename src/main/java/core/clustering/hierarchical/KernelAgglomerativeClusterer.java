/*
 * Agglomerative clustering over a kernel matrix. The inter-cluster metric is always an
 * InterClusterMinMax built on the kernel's matrix, and setKernel keeps the kernel and the metric
 * in step.
 */
package core.clustering.hierarchical;

import core.clustering.kernel.KernelClusterer;
import core.metrics.cluster.InterClusterMetric;
import core.metrics.cluster.InterClusterMinMax;
import core.metrics.kernel.KernelFunction;

/**
 * General agglomerative clustering for kernel matrices. Interface compatible clusterer.
 * 
 */
public class KernelAgglomerativeClusterer extends AgglomerativeClusterer implements KernelClusterer {

	protected KernelFunction kernel;
	
	public KernelAgglomerativeClusterer(KernelFunction kernel, int k) {
		super(new InterClusterMinMax(kernel.getMatrix()), k);
		this.kernel = kernel;
	}
	
	public KernelAgglomerativeClusterer(KernelFunction kernel) {
		this(kernel, DEFAULT_K);
	}

	public KernelFunction getKernel() {
		return kernel;
	}

	public void setKernel(KernelFunction kernel) {
		this.kernel = kernel;
		// Gives the existing metric the new matrix rather than building a new metric.
		getInterClusterMetric().setAffinityMatrix(kernel.getMatrix());
	}

	@Override
	public InterClusterMinMax getInterClusterMetric() {
		return (InterClusterMinMax) interClusterMetric;
	}
	
	@Override
	public void setInterClusterMetric(InterClusterMetric interClusterMetric) {
		// Always throws, which keeps the cast in getInterClusterMetric valid.
		throw new IllegalArgumentException("Cannot set inter-cluster metric for " + this.getClass().getSimpleName());
	}
	
}
