package core.validation.stability;

import core.clustering.ClusteringException;
import core.clustering.ensemble.generation.IterativeGenerator;
import core.data.Dataset;

import java.util.Arrays;

import matrix.dense.DenseVector;
import matrix.util.VectorUtils;

/**
 * Base class for stability-based methods for model order selection.
 * 
 */
public abstract class EnsembleSelector implements ModelSelector {
	
	/**
	 * Default value for kMin.
	 */
	public static final int DEFAULT_K_MIN= 2;
	
	/**
	 * Default value for kMax.
	 */
	public static final int DEFAULT_K_MAX= 10; 
	
	/**
	 * The clustering ensemble generator.
	 */
	protected IterativeGenerator generator;
	
	/**
	 * The minimum value for k.
	 */
	protected int kMin;
	
	/**
	 * The maximum value for k.
	 */
	protected int kMax;
	
	/**
	 * The range of k values (kMax - kMin + 1).
	 */
	protected int range;
	
	/**
	 * If true, the k-evaluations will be sorted in decreasing order (increasing otherwise).
	 */
	protected boolean maximizeScores;
	
	/**
	 * Creates a new selector with a range of values for k.
	 *
	 * @param generator the clustering ensemble generator
	 * @param kMin the minimum value for k
	 * @param kMax the maximum value for k
	 */
	public EnsembleSelector(IterativeGenerator generator, int kMin, int kMax) {
		// k below 2 and an empty range are rejected.
		if (kMin < 2 || kMax < kMin)
			throw new IllegalArgumentException("Invalid range: [" + kMin + "," + kMax + "]");
		this.generator= generator;
		this.kMin= kMin;
		this.kMax= kMax;
		// The default is decreasing order; subclasses set the direction again in rankK.
		this.maximizeScores= true;
	}
	
	/**
	 * Creates a new selector with the default range of values for k.
	 *
	 * @param generator the clustering ensemble generator
	 */
	public EnsembleSelector(IterativeGenerator generator) {
		this(generator, DEFAULT_K_MIN, DEFAULT_K_MAX);
	}
	
	/**
	 * Selects the number of clusters k for the dataset and returns an array containing the candidate k values ordered by their k-evaluations, best first.
	 *
	 * @param dataset the dataset
	 * @return the ordered k values
	 * @throws ClusteringException if an error occurs during clustering
	 */
	public int[] selectK(Dataset dataset) throws ClusteringException {
		return selectK(dataset, null);
	}
	
	/**
	 * Selects the number of clusters k for the dataset and returns an array containing the candidate k values ordered by their k-evaluations, best first. The k-evaluations are stored in the array provided.
	 *
	 * @param dataset the dataset
	 * @param kScores the ordered k-evaluations
	 * @return the ordered k values
	 * @throws ClusteringException if an error occurs during clustering
	 */
	public int[] selectK(Dataset dataset, double[] kScores) throws ClusteringException {
		// The range is recomputed on each call because setKMin and setKMax can change the bounds
		// after construction. The setters do not compare the two bounds, so the check below is the
		// only one.
		range= kMax - kMin + 1;
		if (range < 1)
			throw new IllegalArgumentException("Invalid range of values for k [" + kMin + "," + kMax + "]");	
		// A longer array is accepted; its entries past range are left at 0.0 by the fill below.
		if (kScores != null && kScores.length < range)
			throw new IllegalArgumentException("Array storage for scores is less than required length: " + kScores.length + " < " + range);
		// The generator is initialized once per dataset; subclasses reset it for each k.
		generator.init(dataset);
		double[] allScores= new double[range];
		for (int kIndex= 0; kIndex < range; kIndex++) {
			int k= kMin + kIndex;
			// Evaluate k
			allScores[kIndex]= evaluateK(dataset, k);
		}
		int[] kOrdering= rankK(new DenseVector(allScores));
		if (kScores != null) {
			Arrays.fill(kScores, 0.0);
			for (int i= 0; i < kOrdering.length; i++) {
				// kOrdering holds k values, not indices. For example, with kMin 2 and ordering
				// [4,2,3], kScores gets the scores of k=4, 2 and 3 in that order.
				int kIndex= kOrdering[i] - kMin;
				kScores[i]= allScores[kIndex];
			}
			return kOrdering;
		}
		else
			return kOrdering;
	}
	
	/**
	 * Evaluates a number of clusters k for a dataset.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @return the evaluation for k
	 * @throws ClusteringException if an error occurs during clustering
	 */
	protected abstract double evaluateK(Dataset dataset, int k) throws ClusteringException;
	
	/**
	 * Sorts the k-evaluations contained in the score array by depending on the value of maximizeScores. An array containing the indices of the sorted elements is returned.
	 *
	 * @param scores the k-evaluations
	 * @return the ordered indices
	 */
	protected int[] rankK(DenseVector scores) {
		int[] indices= new int[scores.size()];
		// The sort fills indices with score positions in ranked order; adding kMin turns position
		// 0 into kMin.
		VectorUtils.sort(scores, maximizeScores, indices);
		for (int i= 0; i < indices.length; i++)
			indices[i]+= kMin;
		return indices;
	}
	
	/**
	 * Gets the clustering ensemble generator.
	 *
	 * @return the clustering ensemble generator
	 */
	public IterativeGenerator getGenerator() {
		return generator;
	}

	/**
	 * Gets the maximum value for k.
	 *
	 * @return the maximum value for k
	 */
	public int getKMax() {
		return kMax;
	}

	/**
	 * Sets the maximum value for k.
	 *
	 * @param max the maximum value for k
	 */
	public void setKMax(int max) {
		// Only the lower limit is checked here; kMin <= kMax is checked in selectK.
		if (max < 2)
			throw new IllegalArgumentException("Invalid number of clusters: " + max);
		this.kMax= max;
	}

	/**
	 * Gets the minimum value for k.
	 *
	 * @return the minimum value for k
	 */
	public int getKMin() {
		return kMin;
	}

	/**
	 * Sets the minimum value for k.
	 *
	 * @param min the minimum value for k
	 */
	public void setKMin(int min) {
		// Only the lower limit is checked here; kMin <= kMax is checked in selectK.
		if (min < 2) 
			throw new IllegalArgumentException("Invalid number of clusters: " + min);
		this.kMin= min;
	}
	
	/**
	 * Gets a string representation of the selector.
	 *
	 * @return the string representation
	 */
	@Override
	public String toString() {
		return new StringBuilder()
			.append(getClass().getSimpleName())
			.append(" (").append("kMin=").append(kMin).append(" kMax=").append(kMax).append(" gen=").append(generator)
			.append(")")
			.toString();
	}
	
}
