package core.clustering.partitional.util;

import core.clustering.Clustering;

import matrix.dense.DenseVector;

/**
 * Abstract class for all centroid calculator implementations.
 * Centroids can be updated both individually and collectively, i.e. at once.
 * For the former one call {@link #update(int)} for each cluster index and
 * for the latter one call {@link #updateAll()}.
 */

public abstract class CentroidCalculator
{
	/**
	 * Unit-sphere normalization is off unless a caller enables it.
	 */
	public static final boolean DEFAULT_APPLY_UNIT_SPHERE = false;
		
	protected Clustering clustering;
	
	/** Array of centroid objects */
	
	protected DenseVector[] centroids; 
	
	/**
	 * Array of references (!) to centroid data vectors.
	 * This enables updating underlying vectors directly. 
	 */
		
	protected double[][] centroidData;
	 
	/**
	 * Using this variable, the centroid update routines will apply
	 * unit L2 normalization to each center. When this parameter is true, 
	 * the true center will have unit norm. 
	 */

	protected boolean normalizeUnitSphere = DEFAULT_APPLY_UNIT_SPHERE;  
	
	/**
	 * @param clustering current clustering engine
	 */
	
	public CentroidCalculator(Clustering clustering)
	{
		this.clustering = clustering;
		// clear() runs before any subclass field initializer or constructor body. An override may
		// therefore rely only on the clustering field.
		clear();
	}

	/** 
	 * Reinitializes centroid calculator 
	 */
	
	public void clear()
	{
		// m is the feature count. Each centroid starts as a dense vector of m zeros.
		int m = clustering.getDataset().features();
		int k = clustering.size();
	
		centroids = new DenseVector[k];
		centroidData = new double[k][];
		
		for (int clusterIndex = 0; clusterIndex < k; clusterIndex++)
		{
			centroids[clusterIndex] = new DenseVector(m);
			// centroidData[i] is taken from centroids[i] itself. Subclasses write sums here, and
			// Normalization then works on the same vector.
			centroidData[clusterIndex] = centroids[clusterIndex].getData();
		}
	}

	/**
	 * Returns all centroids. Centroids are sorted respecting the return
	 * value of {@link #getClustering()}. 
	 * @return all centroids
	 */
	
	public DenseVector[] getCentroids()
	{
		// The internal array is returned, so callers see later updates in place.
		return centroids;
	}

	/** 
	 * Returns centroid indexed by <code>clusterIndex</code>
	 * 
	 * @param clusterIndex centroid index
	 * @return the centroid object
	 */

	public DenseVector getCentroid(int clusterIndex)
	{
		if (clusterIndex < 0 || clusterIndex >= centroids.length)
			throw new IllegalArgumentException("Invalid centroid index " + clusterIndex);

		return centroids[clusterIndex];
	}
	
	/**
	 * Updates all centroids.
	 */
	
	public void updateAll()
	{
		// Each centroid is rebuilt independently. Subclasses override this with a single pass over
		// the data.
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
			update(clusterIndex);
	}
	
	/**
	 * Updates a single centroid whose index is <code>clusterIndex</code> 
	 * respecting the return value of {@link #getClustering()}.
	 * @param clusterIndex index of cluster whose representative to be updated
	 */
	
	public abstract void update(int clusterIndex);

	/**
	 * Returns <code>normalizeUnitSphere</code> 
	 * @return <code>normalizeUnitSphere</code>
	 */
	
	public boolean isNormalizeUnitSphere()
	{
		return normalizeUnitSphere;
	}
	
	/**
	 * Sets the centroid normalization 
	 * @param normalizeUnitSphere true if centroids must be normalized.
	 */
	
	public void setNormalizeUnitSphere(boolean normalizeUnitSphere)
	{
		this.normalizeUnitSphere = normalizeUnitSphere;
	}
	
	/**
	 * Returns the clustering created by the clusterer  
	 * @return the clustering
	 */
	
	public Clustering getClustering()
	{
		return clustering;
	}
	
	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}
}
