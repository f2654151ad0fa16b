package core.metrics.kernel.util;

import core.data.util.DataUtils;
import core.metrics.kernel.KernelFunction;

import matrix.SymMatrix;
import matrix.util.math.MathUtils;

/** Implements a reduced-space kernel matrix based on random 
 * neighborhoods.If the reduction rate is equal to 1, no reduction is performed.
 */
public class RandomReducedKernel extends ReducedKernel {

	/**
	 * This field has no initializer because the superclass constructor fills it through
	 * selectPrototypes.
	 */
	protected int[] seedIndices;
	
	/**
	 * Constructor.
	 * 
	 * @param fullKernel original kernel matrix
	 * @param reductionRate reduction rate
	 * @param neighborhoodSize size of the random neighborhoods
	 */
	public RandomReducedKernel(KernelFunction fullKernel,
			int reductionRate, int neighborhoodSize) {
		super(fullKernel, reductionRate, neighborhoodSize);		
	}

	/**
	 * Constructor.
	 * 
	 * @param fullKernel original kernel matrix
	 */
	public RandomReducedKernel(KernelFunction fullKernel) {
		super(fullKernel);		
	}

	/**
	 * Seeds are distinct random objects, each extended by its nearest neighbors. Neighborhoods may
	 * overlap. With a reduction rate of 1, every object becomes a seed once, in random order.
	 */
	@Override
	protected int[][] selectPrototypes(int reducedPrototypeCount) {
		
		SymMatrix S = fullKernel.getMatrix();
		int n = S.rows();
		int metaObjectSize = neighborhoodSize + 1;
		
		// Each row has length neighborhoodSize + 1, with the seed in slot 0.
		int[][] selectedArrays = new int[reducedPrototypeCount][metaObjectSize];		
		seedIndices = new int[reducedPrototypeCount];		
		
		boolean[] selected = new boolean[n];
		
		for (int metaIndex=0; metaIndex<reducedPrototypeCount; metaIndex++) {
		
			// Randomly select a not already chosen seed
			int seedIndex;
			// Loops forever if reducedPrototypeCount exceeds n. buildMatrix passes n /
			// reductionRate, which stays within n for rates of 1 or more.
			do {
				seedIndex = MathUtils.randomInt(n);
			} while (selected[seedIndex]);
			seedIndices[metaIndex] = seedIndex;
			selected[seedIndex] = true;
			
			// Get nearest neighbors for current seed
			int[] neighbourList = DataUtils.getNearestNeighbors(seedIndex, neighborhoodSize, S);			
			
			// MetaObject -> seed + nearest neighbors.
			selectedArrays[metaIndex][0] = seedIndex;
			for (int i=0; i<neighbourList.length; i++)
				selectedArrays[metaIndex][i+1] = neighbourList[i];
			
		}
			
		return selectedArrays;
	}
	
	/** Returns the seed indices of the reduced set
	 * @return seed indices
	 */
	public int[] getSeedIndices() {
		return seedIndices;
	}
	
}
