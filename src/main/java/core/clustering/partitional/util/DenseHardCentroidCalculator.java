package core.clustering.partitional.util;

import core.clustering.HardClustering;
import core.data.ColDataset;

import java.util.Arrays;

import matrix.DoubleMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.Normalization;

/**
 * Dense centroid calculator for hard clustering.
 * Dense calculator computes each centroid by skipping the unassigned data and
 * assuming the rest of the data is dense. For {@link ColDataset} datasets the
 * feature-object matrix is used, otherwise the object-feature matrix. 
 * Sparse data is not supported.
 * Empty clusters get zero vectors as centroids. If {@link #normalizeUnitSphere} is 
 * true then zero centroids will remain zero vectors. 
 */

public class DenseHardCentroidCalculator extends HardCentroidCalculator
{	
	/**
	 * These initializers run after HardCentroidCalculator's constructor has set dataset. n is the
	 * number of objects and m the number of features.
	 */
	protected int n = dataset.size(), m = dataset.features();
	protected double[] data;
	/**
	 * For a ColDataset, object o's m features are contiguous at o*m. Otherwise feature f's n
	 * objects are contiguous at f*n. For example, n = 4 and m = 3 put object 2, feature 1 at index
	 * 7 and at index 6 respectively.
	 */
	protected boolean matrixIsTranspose = dataset instanceof ColDataset; 
	
	/**
	 * Creates a dense centroid calculator.
	 * @param clustering current clustering engine
	 */
	 
	public DenseHardCentroidCalculator(HardClustering clustering)
	{
		super(clustering);

		DoubleMatrix M;
		
		if (matrixIsTranspose)
			M = dataset.getFeatureObjectMatrix();			
		else
			M = dataset.getObjectFeatureMatrix();
		
		// Only a DenseMatrix exposes the flat array that the index arithmetic below assumes.
		if (!(M instanceof DenseMatrix))
			throw new IllegalArgumentException("Calculator of type " + 
					getClass() + " can only be applied to dense data");
		
		DenseMatrix A = (DenseMatrix) M;
		data = A.getData();
	}
		
	@Override
	public void updateAll()
	{
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
			Arrays.fill(centroidData[clusterIndex], 0.0);
		
		int clusterIndex;
			
		// Const. all centroids
		
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			clusterIndex = membership[obIndex];
			
			// Skip unassigned objects
			
			if (clusterIndex == -1)
				continue;
			
			if (matrixIsTranspose)
			{			
				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] += 
						data[featureIndex + obIndex * m];
			}
			else
			{
				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] += 
						data[obIndex + featureIndex * n];
			}
		}
		
		for (clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
		{
			// L2 normalization cancels any positive scale, so the sum is normalized directly and
			// never divided by the size.
			if (normalizeUnitSphere)
				Normalization.normalizeL2(centroids[clusterIndex]);			
			else if (clusterSizes[clusterIndex] > 0)
			{
				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] /= clusterSizes[clusterIndex];
			}
		}
	}

	@Override
	public void update(int clusterIndex)
	{
		// An empty cluster returns here with an all-zero centroid.
		Arrays.fill(centroidData[clusterIndex], 0.0);
		
		// Set-member-vectors again
		
		if (clusterSizes[clusterIndex] == 0)
			return;
		
		double[] c = centroidData[clusterIndex];
		
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			if (membership[obIndex] == clusterIndex)
			{
				if (matrixIsTranspose)
				{
					for (int featureIndex = 0; featureIndex < m; featureIndex++)
						c[featureIndex] += data[featureIndex + obIndex * m];
				}
				else
				{				
					for (int featureIndex = 0; featureIndex < m; featureIndex++)
						c[featureIndex] += data[obIndex + featureIndex * n];
				}
			}
		}
		
		if (!normalizeUnitSphere)
		{
			for (int featureIndex = 0; featureIndex < m; featureIndex++)
				c[featureIndex] /= clusterSizes[clusterIndex];
		}
		else
			Normalization.normalizeL2(centroids[clusterIndex]);
	}
}
