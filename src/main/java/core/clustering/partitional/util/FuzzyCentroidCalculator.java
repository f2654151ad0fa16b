/*
 * Computes soft-clustering centroids as weighted means, where each object counts toward every
 * cluster with its membership in V raised to fuzzificationLevel. V is fetched in clear(), which
 * the base constructor calls. updateAll and update(int) then combine V with the dataset's object
 * vectors, and a cluster with no total weight keeps a zero centroid.
 */
package core.clustering.partitional.util;

import core.clustering.SoftClustering;
import core.data.Dataset;

import java.util.Arrays;

import matrix.DoubleVector;
import matrix.dense.DenseMatrix;

/**
 * Computes the weighted average of data points per each cluster.
 */

public class FuzzyCentroidCalculator extends CentroidCalculator
{
	public static final double DEFAULT_FUZZIFICATION = 2.0;
	
	protected Dataset dataset;
	
	/**
	 * Set inside clear() while the base constructor runs; it has no initializer, because one would
	 * run afterwards and overwrite it.
	 */
	protected DenseMatrix V;
	
	protected double fuzzificationLevel;
	
	/**
	 * Creates a default fuzzy C-means calculator. 
	 * @param clustering current clustering engine
	 */
	
	public FuzzyCentroidCalculator(SoftClustering clustering)
	{
		this(clustering, DEFAULT_FUZZIFICATION);
	}

	/**
	 * Creates a fuzzy C-means calculator with the fuzzification level specified 
	 * explicitly. 
	 */
	
	public FuzzyCentroidCalculator(SoftClustering clustering, double fuzzificationLevel)
	{
		super(clustering);
		dataset = clustering.getDataset();

		this.fuzzificationLevel = fuzzificationLevel;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		SoftClustering softClustering = (SoftClustering) clustering; 
		V = softClustering.getWeights();
	}
	
	@Override
	public void updateAll()
	{
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
			Arrays.fill(centroidData[clusterIndex], 0.0);
		
		int m = dataset.features();
		int n = dataset.size();

		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
		{
			double totalClusterMembership = 0;
			
			centroids[clusterIndex].zero();
					
			for (int obIndex = 0; obIndex < n; obIndex++)
			{
				DoubleVector obj = dataset.getObject(obIndex);

				// For example, memberships 0.5 and 1.0 at level 2 give weights 0.25 and 1.0, so
				// values 2 and 4 average to (0.5 + 4) / 1.25 = 3.6.
				double uPower = Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel); 
				
				totalClusterMembership += uPower;

				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] += uPower * obj.getQuick(featureIndex); 
			}

			// Zero total weight leaves the zero vector in place instead of dividing by zero.
			if (totalClusterMembership > 0)
			{				
				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] /= totalClusterMembership;
			}
		}
	}

	@Override
	public void update(int clusterIndex)
	{
		Arrays.fill(centroidData[clusterIndex], 0.0);

		int m = dataset.features();
		int n = dataset.size();
		
		double totalClusterMembership = 0;
		
		centroids[clusterIndex].zero();
				
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			DoubleVector el = dataset.getObject(obIndex);
			
			// This uses the same weighting as updateAll but reads only this cluster's column of V,
			// and it still visits every object.
			double uPower = Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel);
			
			totalClusterMembership += uPower;
			
			for (int featureIndex = 0; featureIndex < m; featureIndex++)
				centroidData[clusterIndex][featureIndex] += uPower * el.getQuick(featureIndex);
		}
		
		if (totalClusterMembership > 0)
		{
			for (int featureIndex = 0; featureIndex < m; featureIndex++)
				centroidData[clusterIndex][featureIndex] /= totalClusterMembership;
		}
	}

	/**
	 * Returns the fuzzification level of the calculator
	 * @return fuzzification level of the calculator
	 */
	
	public double getFuzzificationLevel()
	{
		return fuzzificationLevel;
	}
	
	/**
	 * Sets the fuzzification level of the calculator. Level cannot be less than
	 * 1.0.     
	 * @param level fuzzification level
	 */
	
	public void setFuzzificationLevel(double level)
	{
		// Levels below 1.0 are rejected, and the stored level is left unchanged.
		if (level < 1.0)
			throw new IllegalArgumentException("Invalid fuzzification level " + level);
		
		fuzzificationLevel = level;
	}
}
