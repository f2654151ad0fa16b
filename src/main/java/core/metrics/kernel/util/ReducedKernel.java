package core.metrics.kernel.util;

import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.KernelFunction;

import matrix.SymMatrix;

/**
 * Implements a reduced-space kernel matrix in which meta-objects, built from the 
 * nearest neighborhoods of some selected prototypes, are compared.
 */
public abstract class ReducedKernel extends KernelFunction {


	/**
	 * Default values used by the one-argument constructors.
	 */
	static final int DEFAULT_NEIGHBORHOOD_SIZE = 5;
	static final int DEFAULT_REDUCTION_RATE = 4;
	

	protected int neighborhoodSize;

	protected int reductionRate;
	
	protected KernelFunction fullKernel;
	
	protected Dataset reducedDataset;
	
	/**
	 * Constructor.
	 * 
	 * @param fullKernel original kernel matrix
	 * @param reductionRate reduction rate
	 * @param neighborhoodSize size of the neighborhoods
	 */
	public ReducedKernel(KernelFunction fullKernel, int reductionRate, int neighborhoodSize) {
		super(fullKernel.getDataset());
		this.fullKernel = fullKernel;
		this.reductionRate = reductionRate;
		this.neighborhoodSize = neighborhoodSize;
		
		// Builds the matrix before any subclass constructor body or field initializer runs.
		// Subclass fields set in selectPrototypes must therefore not have initializers.
		reset();
	}
	
	/**
	 * Constructor.
	 * <p>
	 * Default kernel parameters are : reductionRate = {@value #DEFAULT_REDUCTION_RATE},
	 * neighborhoodSize = {@value #DEFAULT_NEIGHBORHOOD_SIZE}
	 * 
	 * @param fullKernel original kernel matrix
	 */
	public ReducedKernel(KernelFunction fullKernel) {
		this(fullKernel, DEFAULT_REDUCTION_RATE, DEFAULT_NEIGHBORHOOD_SIZE);
	}

	
	@Override
	protected void buildMatrix() {
		
		SymMatrix S = fullKernel.getMatrix();
		
		// Integer division: n = 103 with rate 4 gives 25 meta-objects. A rate of 0 throws
		// ArithmeticException.
		int metaObjectCount = S.rows() / reductionRate;
		
		int[][] metaArrays = selectPrototypes(metaObjectCount);
		
		// Create K from S
		
		K = new SymMatrix(metaObjectCount);
			
		// For each selected meta-object
		for (int metaIndex1=0; metaIndex1<metaObjectCount; metaIndex1++) {

			// Kernel between two meta-objects is the mean similarity over all member pairs. For
			// example, two neighborhoods of 6 give 36 terms. The diagonal entry equals a
			// neighborhood's internal density.
			int size1 = metaArrays[metaIndex1].length;

			// Compute kernel value between meta-objects
			for (int metaIndex2=metaIndex1; metaIndex2<metaObjectCount; metaIndex2++) {
				
			   	int size2 = metaArrays[metaIndex2].length;
	   			
				double sim = 0;
				for (int nIndex1=0; nIndex1<size1; nIndex1++) {
					for (int nIndex2=0; nIndex2<size2; nIndex2++) {
						sim += S.getQuick(metaArrays[metaIndex1][nIndex1], metaArrays[metaIndex2][nIndex2]);
					}
				}
				// Never zero, because every row holds at least its seed.
				sim /= size1*size2;
				
				K.setQuick(metaIndex1, metaIndex2, sim);
			}
		}
				
		// Each row of the reduced kernel becomes one object of the reduced dataset.
		reducedDataset = new RowDataset("red_" + fullKernel.getDataset().getDatasetId(), K);
	}
		
	
	protected abstract int[][] selectPrototypes(int reducedPrototypeCount); 

	
	/** 
	 * Returns the reduced set, a {@link RowDataset} built over the reduced kernel matrix.
	 * 
	 * @return reduced dataset
	 */
	@Override 
	public Dataset getDataset() {
		return reducedDataset;
	}


	@Override
	public void reset() {
		
		// Reset kernel
		K = null;	

		// Build reduced kernel
		buildMatrix();
		
		// Only a request to the JVM to collect the discarded matrix; it may be ignored.
		System.gc();
	}

	
	/**
	 * @return the neighborhood size used in this kernel
	 */
	public int getNeighborhoodSize() {
		return neighborhoodSize;
	}

	/** 
	 * Sets neighborhood size
	 * @param neighborhoodSize new neighborhood size
	 */
	public void setNeighborhoodSize(int neighborhoodSize) {
		// Every setter rebuilds the whole kernel immediately, so changing both parameters rebuilds
		// twice. A random kernel also picks new seeds on each rebuild.
		this.neighborhoodSize = neighborhoodSize;
		reset();
	}

	/**
	 * @return the reduction rate used in this kernel
	 */
	public int getReductionRate() {
		return reductionRate;
	}

	/** 
	 * Sets the reduction rate.
	 * @param reductionRate new reduction rate
	 */
	public void setReductionRate(int reductionRate) {
		this.reductionRate = reductionRate;
		reset();
	}

	
	/** 
	 * Returns the original dataset used to build this kernel.
	 * @return the original dataset
	 */
	public Dataset getOriginalDataset() {
		return fullKernel.getDataset();
	}
	
	/** 
	 * Returns the original full kernel.
	 * @return the original kernel
	 */
	public KernelFunction getOriginalKernel() {
		return fullKernel;
	}
		
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() { 
		return getClass().getSimpleName() + 
						"(reduction=" + reductionRate + 
						" neighbors=" + neighborhoodSize +")"; 		
	}
	

}
