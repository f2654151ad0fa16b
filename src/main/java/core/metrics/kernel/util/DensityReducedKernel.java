package core.metrics.kernel.util;

import core.data.util.DataUtils;
import core.metrics.kernel.KernelFunction;

import matrix.SymMatrix;
import matrix.dense.DenseVector;
import matrix.util.VectorUtils;

/**
 * Implements a reduced-space kernel matrix based on density 
 * neighborhoods. Each neighborhood is made of a seed object and its nearest neighbors,
 * and neighborhoods are ranked by their average internal similarity.
 */
public class DensityReducedKernel extends ReducedKernel {
	
	/**
	 * Seed object of each selected neighborhood, in the order of the rows of the reduced kernel.
	 * This field has no initializer because it is filled during the superclass constructor; an
	 * initializer would run afterwards and overwrite it.
	 */
	protected int[] seedIndices;
	
	/**
	 * One row per object: row i starts with i and continues with its nearest neighbors. It is
	 * filled for every object, even when only some rows are selected.
	 */
	protected int[][] allArrays;

	/**
	 * Constructor.
	 * 
	 * @param fullKernel original kernel matrix
	 * @param reductionRate reduction rate (integer in <b>[1;N]</b>)
	 * @param neighborhoodSize neighborhood size (integer in <b>[0;N-1]</b>)
	 */
	public DensityReducedKernel(KernelFunction fullKernel, int reductionRate, int neighborhoodSize) {
		super(fullKernel, reductionRate, neighborhoodSize);		
	}

	/**
	 * Constructor with default parameters.
	 * 
	 * @param fullKernel original kernel matrix
	 */
	public DensityReducedKernel(KernelFunction fullKernel) {
		super(fullKernel);		
	}

	/**
	 * Ranks neighborhoods by density, the mean of all pairwise similarities inside seed plus
	 * neighbors, diagonal included. With neighborhoodSize 5, each density averages 6 x 6 = 36
	 * kernel values.
	 */
	@Override
	protected int[][] selectPrototypes(int reducedPrototypeCount) {
		
		int metaObjectSize = neighborhoodSize + 1  ;
		
		SymMatrix S = fullKernel.getMatrix();
		int n = S.rows();
		
		allArrays = new int[n][neighborhoodSize + 1];				
		double[] density = new double[n];
		
		// For all seed indices
		for (int seedIndex = 0; seedIndex < n; seedIndex++) {
			
			// Get nearest neighbors for current seed
			int[] neighbourList = DataUtils.getNearestNeighbors(seedIndex, neighborhoodSize, S);			
			
			// MetaObject -> seed + nearest neighbors.
			allArrays[seedIndex][0] = seedIndex;
			for (int i=0; i<neighbourList.length; i++)
				allArrays[seedIndex][i+1] = neighbourList[i];
			
			// Compute average internal similarity in the metaObject
			for (int i=0; i<metaObjectSize; i++)
				for (int j=0; j<metaObjectSize; j++ )
					density[seedIndex] += S.getQuick(allArrays[seedIndex][i], allArrays[seedIndex][j]);
			density[seedIndex] /= (metaObjectSize * metaObjectSize);
		}

		// If there is no data reduction, return neighborhood arrays 
		// (every object is the seed of its own neighborhood)
		if (reductionRate <= 1) {
			// With no reduction every object is its own seed, and all n rows are returned whatever
			// count was requested.
			seedIndices = new int[n];
			for (int i=0; i<n; i++)
				seedIndices[i] = i;
			return allArrays;
		}
		
		
		else {
			
			
			// Get seed indices and neighborhood arrays of the maximum density neighborhoods 
			// (each neighborhood is centered in its seed object)
			
			int currentRankIndex;
			int seedIndex;
			int[][] selectedArrays = new int[reducedPrototypeCount][];
			seedIndices = new int[reducedPrototypeCount];		
			
			// Rank objects indices in decreasing densitiy order
			int[] indices = new int[n];		
			// indices receives object indices ranked by density, highest first.
			VectorUtils.sort(new DenseVector(density), true, indices);
			
			currentRankIndex = 0;
			
			// For all metaObjects
			for (int metaIndex=0; metaIndex<reducedPrototypeCount; metaIndex++) {
	
				// select the highest density seed
		   		seedIndex = indices[currentRankIndex];
				
				// Store selected seed indice
				seedIndices[metaIndex] = seedIndex;
				
				// Store selected neighborhood arrays
				selectedArrays[metaIndex] = allArrays[seedIndex];							
		
				// Steps by reductionRate through the ranking, so seeds are spread over the density
				// ranks instead of being the top ones only. With n = 100 and rate 4, the 25 seeds
				// have ranks 0, 4, ..., 96, which stays below n.
				currentRankIndex += reductionRate;
	   		}
			
			// Returned rows are the same arrays held in allArrays.
			return selectedArrays;
		}
		
	}

	/** Returns the seed indices of the reduced set
	 * @return seed indices
	 */
	public int[] getSeedIndices() {
		return seedIndices;
	}

	/** All neighborhood arrays
	 * @return An array for each potential metaobject. The first element of each array is the seed of the metaobject. 
	 */
	public int[][] getAllArrays() {
		return allArrays;
	}

}
