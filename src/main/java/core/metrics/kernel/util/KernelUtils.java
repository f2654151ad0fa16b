package core.metrics.kernel.util;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.util.DataUtils;
import core.metrics.kernel.KernelFunction;

import java.util.ArrayList;

import matrix.DoubleMatrix;
import matrix.SymMatrix;
import matrix.util.MatrixFunction;
import matrix.util.MatrixUtils;
import matrix.util.math.Functions;
import matrix.util.math.MathUtils;

import misc.util.DoubleArrays;
import misc.util.IntArrays;

/**
 * Class for performing simple processing over kernel matrices.
 */
public class KernelUtils {
	
	/** 
	 * Normalize a kernel matrix.
	 * @param kernel The original kernel
	 * @return normalized kernel matrix
	 */
	public static SymMatrix normalize(KernelFunction kernel) {
		return normalize(kernel.getMatrix());
	}
	
	/** 
	 * Normalize a kernel matrix represented by a symmetric matrix.
	 * @param K Kernel matrix
	 * @return normalized kernel matrix
	 */
	public static SymMatrix normalize(SymMatrix K) {
		// Computes K_ij / sqrt(K_ii K_jj) in place, so the argument itself is modified and
		// returned. For example, K_ii = 4, K_jj = 9 and K_ij = 3 give 0.5. Nonzero diagonal
		// entries become 1.
		final double[] diagonalData = MatrixUtils.getDiagonalVaues(K);
		
		K.assign(new MatrixFunction() {			
			@Override
			public double apply(int obIndex1, int obIndex2, double value) {
				double denom = diagonalData[obIndex1] * diagonalData[obIndex2];
				// A zero diagonal product maps the entry to 0 instead of dividing by zero.
				if (denom == 0) return 0;
				else return value/Math.sqrt(denom);
			}
		});
		return K;
	}
	
	/**
	 * In-lace normalization of a kernel matrix using the zero trace shift (ZTS) method.
	 * @param K original kernel matrix
	 */
	public static void applyZeroTraceShift(DoubleMatrix K) {

		// Subtracts the mean diagonal value from every diagonal entry, which makes the trace zero;
		// off-diagonal values are unchanged. For example, a diagonal of 1, 2, 3 becomes -1, 0, 1.
		double[] diagonalData = MatrixUtils.getDiagonalVaues(K);
		
		double sigma = - DoubleArrays.mean(diagonalData);
		DoubleArrays.apply(diagonalData, Functions.plus(sigma));
		
		MatrixUtils.setDiagonal(K, diagonalData);	
	}
	

	/** 
	 * Build a localized kernel matrix S from the nearest neighborhoods in the original kernel matrix K. 
	 * S includes only the similarities between an object and its neighbors.
	 * 
	 * @param K original kernel matrix
	 * @param neighborhoodSize neighborhood sizes
	 * @return Resulting symmetric kernel matrix S.
	 */
	public static SymMatrix buildLocalizedKernel(SymMatrix K, int neighborhoodSize) {
		
		
		// A pair is kept if either object is among the other's neighbors, so the result is
		// symmetric. Other off-diagonal entries are never set.
		int [][] neighborLists = DataUtils.getNearestNeighbors(neighborhoodSize, K);
		
		int n = K.rows();
		// Uses n x n booleans, so memory grows quadratically with the number of objects.
		boolean[][] isNeighbor = new boolean[n][n];
		
		// For each object
		for (int obIndex = 0; obIndex < n; obIndex++) {
	
	        int [] neighbors = neighborLists[obIndex];
	        
	        for (int i=0; i<neighbors.length; i++)
		        isNeighbor[obIndex][neighbors[i]] = true;
		}
			
		SymMatrix S = new SymMatrix(n);
		
		 //Set diagonal elements
		for (int obIndex1=0; obIndex1<n; obIndex1++) {		
			S.setQuick(obIndex1, obIndex1, K.getQuick(obIndex1, obIndex1));

			// Set non-diagonal elements
			for (int obIndex2=obIndex1+1; obIndex2<n; obIndex2++)
				if (isNeighbor[obIndex1][obIndex2] || isNeighbor[obIndex2][obIndex1]) 
					S.setQuick(obIndex1, obIndex2, K.getQuick(obIndex1, obIndex2));					
		}
		
		return S;
	}
	

	/** Build a distance matrix from a kernel matrix
	 * <p>
	 * d<sub>ij</sub> = sqrt(K<sub>ii</sub> + K<sub>jj</sub> - 2 K<sub>ij</sub>)
	 * @param kernel original kernel function
	 * @return The resulting distance matrix
	 */
	public static SymMatrix buildDistanceMatrix(KernelFunction kernel) {
		return buildDistanceMatrix(kernel.getMatrix());
	}

	/** Build a distance matrix from a kernel matrix
	 * <p>
	 * d<sub>ij</sub> = sqrt(K<sub>ii</sub> + K<sub>jj</sub> - 2 K<sub>ij</sub>)
	 * @param S original kernel matrix
	 * @return The resulting distance matrix
	 */
	public static SymMatrix buildDistanceMatrix(SymMatrix S) {
		
		int n = S.rows();
		
		// Get references to S data and to its diagonal vector
		final double[] kernelData = S.getData();
		final double[] kernelDiagonal = MatrixUtils.getDiagonalVaues(S);	
		
		SymMatrix D = new SymMatrix(n);
		double[] distData = D.getData();
		
		int pos = 0;
		
		// Fill distances matix data vector
		for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {			
			
		    // Position of the diagonal element of obIndex1 in the packed data
		    pos = obIndex1 + (obIndex1*(obIndex1+1))/2;
		    distData[pos] = 0;
	
		    for (int obIndex2 = obIndex1+1; obIndex2 < n; obIndex2++) {		    	
		    	// Relies on packed lower-triangle storage, where element (j, i) sits at j(j+1)/2 +
		    	// i in both S and D. Going from row j-1 to row j in the same column adds j. For
		    	// example, column 1 has its diagonal at 2 and then (2,1) at 4.
		    	pos += obIndex2;
		    	// Needs K_ii + K_jj - 2K_ij >= 0, as for a positive semi-definite kernel;
		    	// otherwise Math.sqrt returns NaN.
		    	distData[pos] = Math.sqrt(kernelDiagonal[obIndex1] + kernelDiagonal[obIndex2] - 2 * kernelData[pos]);
		    }
		}
		
		return D;
	}

	/** Build a squared distance matrix from a kernel matrix
	 * <p>
	 * d<sub>ij</sub> = K<sub>ii</sub> + K<sub>jj</sub> - 2 K<sub>ij</sub>
	 * @param kernel original kernel function
	 * @return The resulting squared distance matrix
	 */
	public static SymMatrix buildSquaredDistanceMatrix(KernelFunction kernel) {
		return buildSquaredDistanceMatrix(kernel.getMatrix());
	}

	/** Build a squared distance matrix from a kernel matrix
	 * <p>
	 * d<sub>ij</sub> = K<sub>ii</sub> + K<sub>jj</sub> - 2 K<sub>ij</sub>
	 * @param S original kernel matrix
	 * @return The resulting squared distance matrix
	 */
	public static SymMatrix buildSquaredDistanceMatrix(SymMatrix S) {
		
		int n = S.rows();
		
		// Get references to S data and to its diagonal vector
		final double[] kernelData = S.getData();
		final double[] kernelDiagonal = MatrixUtils.getDiagonalVaues(S);	
		
		SymMatrix D = new SymMatrix(n);
		double[] distData = D.getData();
		
		int pos = 0;
		
		// Fill distances matix data vector
		for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {			
			
		    // Position of the diagonal element of obIndex1 in the packed data
		    pos = obIndex1 + (obIndex1*(obIndex1+1))/2;
		    distData[pos] = 0;
	
		    for (int obIndex2 = obIndex1+1; obIndex2 < n; obIndex2++) {		    	
		    	// Same packed indexing as buildDistanceMatrix. No square root is taken, so
		    	// negative values pass through unchanged.
		    	pos += obIndex2;
		    	distData[pos] = kernelDiagonal[obIndex1] + kernelDiagonal[obIndex2] - 2 * kernelData[pos];
		    }
		}
		
		return D;
	}
	
	
	/** Arrange the object indices of a similarity matrix so that blocks on the diagonal are shaped
	 * @param K original similarity matrix
	 * @param clustering clustering on which the arrangement of the matrix is based.
	 * @return Arranged symmetric matrix.
	 */
	public static SymMatrix arrangeBlockDiagonal(SymMatrix K, HardClustering clustering) {
		return arrangeBlockDiagonal(K, clustering, false);
	}
	
	
	/** Arrange the object indices of a similarity matrix so that blocks on the diagonal are shaped
	 * @param K original similarity matrix
	 * @param clustering clustering on which the arrangement of the matrix is based.
	 * @param randomlyOrder if true, objects in the same block are set in a random order
	 * @return Arranged symmetric matrix.
	 */
	public static SymMatrix arrangeBlockDiagonal(SymMatrix K, HardClustering clustering, boolean randomlyOrder) {
		int n = K.rows();
		int[] membership = clustering.getMembership();
		// reverseMap[newPosition] = original index. Clusters are laid out in index order, and
		// objects with membership -1 are placed last.
		int[] reverseMap = new int[n];
		int k = clustering.size();
		int index = 0;
		
		// For each cluster
		for (int clusterIndex=0; clusterIndex<k; clusterIndex++) {
			if (randomlyOrder) {
				// Draws all n indices in a random order without repeats, with a fresh draw for
				// each cluster. Rejection sampling makes later draws slower as most indices become
				// taken.
				boolean[] selected = new boolean[n];
				for (int i=0; i<n; i++) {
					int obIndex;
					do {
						obIndex = MathUtils.randomInt(n);
					} while (selected[obIndex]);
					selected[obIndex] = true;
					if (membership[obIndex] == clusterIndex) {
						reverseMap[index] = obIndex;
						index++;
					}
				}
			}
			else {
				// For each object
				for (int obIndex = 0; obIndex < n; obIndex++) {
					if (membership[obIndex] == clusterIndex) {
						reverseMap[index] = obIndex;
						index++;
					}
				}
			}
		}
		
		// For each outlier
		for (int obIndex = 0; obIndex < n; obIndex++) {
			if (membership[obIndex] == -1) {
				reverseMap[index] = obIndex;
				index++;
			}
		}				
		// Build reorganized similarity matrix
		
		SymMatrix R = new SymMatrix(n);
		
		for (int obIndex1=0; obIndex1<n; obIndex1++) {		
			for (int obIndex2=obIndex1; obIndex2<n; obIndex2++) {
				// Only the upper triangle is written because R is symmetric. Entry (i, j) is taken
				// from the original positions of the objects.
				R.setQuick(obIndex1, obIndex2, K.getQuick(reverseMap[obIndex1], reverseMap[obIndex2]));
			}
		}
		
		return R;
	}
	


	/** Build a hard clustering solution for the original dataset 
	 * using the results of a clustering of the reduced kernel, 
	 * and the original kernel.
	 * 
	 * @param reducedKernel reduced kernel on which the reduced clustering was performed 
	 * @param reducedClustering Result of clustering performed in the reduced kernel space 
	 * @return Clustering solution for the original dataset 
	 * 
	 * @throws ClusteringException if the clustering object is not able to initialize itself over the provided dataset.
	 */
	public static HardClustering transformReducedClusteringHard(DensityReducedKernel reducedKernel, Clustering reducedClustering) throws ClusteringException {

		Dataset origDataset = reducedKernel.getOriginalDataset();
		HardClustering hardReducedClustering = ClusterUtils.toHardClustering(reducedClustering);
		
		// Create empty full cluster list
		int k = reducedClustering.size();
		// seedIndices follows the row order of the reduced kernel, so metaIndex is both a reduced
		// object and an index into seedIndices.
		int[] seedIndices = reducedKernel.getSeedIndices();
		int[][] allArrays = reducedKernel.getAllArrays();
		@SuppressWarnings("unchecked")
		final ArrayList<Integer>[] fullList = new ArrayList[k];

		for (int clusterIndex=0; clusterIndex<k; clusterIndex++) {
			fullList[clusterIndex] = new ArrayList<>();
		}
		
		// For each metaobject (potential small cluster)
		int metaObjectCount = seedIndices.length;
		for (int metaIndex=0; metaIndex<metaObjectCount; metaIndex++) {
			int clusterIndex = hardReducedClustering.getClusterIndex(metaIndex);
			int seedIndex = seedIndices[metaIndex];
			int[] neighborhood = allArrays[seedIndex];
			// Every member of the neighborhood is added. An object shared by several neighborhoods
			// can appear in several lists, or more than once in one list, which raises its weight.
			for (int obIndex: neighborhood) fullList[clusterIndex].add(obIndex);
		}

		final SymMatrix K = reducedKernel.getOriginalKernel().getMatrix();
		int n = K.rows();
		int[] membership = IntArrays.create(n, -1);
		
		// For each object
		for (int obIndex = 0; obIndex < n; obIndex++) {
			// Each original object goes to the cluster with the highest mean similarity to that
			// cluster's list; on a tie, the first such cluster wins. An empty list gives 0/0 =
			// NaN, which never wins the comparison.
			double maxSim = - Double.MAX_VALUE;
			for (int clusterIndex=0; clusterIndex<k; clusterIndex++) {
				double sim = 0;
				for (int otherObIndex: fullList[clusterIndex] ) {
					sim += K.getQuick(obIndex, otherObIndex);
				}
				sim /= fullList[clusterIndex].size();
				if (sim > maxSim) {
					maxSim = sim;
					membership[obIndex] = clusterIndex;
				}
			}
		}
		
		return new HardClustering(origDataset, k, membership);
	}
	

}
