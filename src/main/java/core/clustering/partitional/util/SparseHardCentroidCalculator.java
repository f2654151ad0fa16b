package core.clustering.partitional.util;

import core.clustering.HardClustering;
import core.data.util.DataUtils;

import java.util.Arrays;

import matrix.sparse.SparseRowMatrix;
import matrix.util.Normalization;

/**
 * Sparse centroid calculator for hard clustering.
 * This algorithm first gathers all data that is placed on each feature
 * and adds proper entries. Finally, all entries are normalized by
 * the cluster size. The calculator requires sparse dataset.
 */

public class SparseHardCentroidCalculator extends HardCentroidCalculator
{
	/**
	 * This initializer runs after HardCentroidCalculator's constructor has set dataset.
	 */
	protected int featureCount = dataset.features();
	protected double[] data;
	protected int[] columnIndex;
	protected int[] rowPointer;
	
	public SparseHardCentroidCalculator(HardClustering clustering)
	{
		super(clustering);

		if (!DataUtils.isSparse(dataset))
			throw new IllegalArgumentException("Calculator of type " + 
					getClass() + " can only be applied to sparse data");
		
	  	// This is CSR over the feature-object matrix. Row f lists the objects that have a non-zero
	  	// value for feature f.
	  	SparseRowMatrix A = (SparseRowMatrix) dataset.getFeatureObjectMatrix(); 
	
		data = A.getData();
		columnIndex = A.getColumnIndices();
		rowPointer = A.getRowPointers();
	}
	
	@Override
	public void updateAll()
	{		
		int k = centroids.length;
		int clusterIndex, featureIndex, j, j1;
		
		for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
			Arrays.fill(centroidData[clusterIndex], 0.0);
				
		// Walk the non-zero entries of each feature row via rowPointer
		
		int obIndex;
		
		for (featureIndex = 0; featureIndex < featureCount; featureIndex++)
		{
			for (j1 = rowPointer[featureIndex], j = rowPointer[featureIndex + 1]; --j >= j1;)
			{
				obIndex = columnIndex[j]; 
				
				// no membership inside.
				
				if (membership[obIndex] == -1)
					continue;
				
				// Only non-zero entries are summed, so absent features contribute nothing, which
				// matches their zero value.
				centroidData[membership[obIndex]][featureIndex] += data[j];
			}

			// Each feature row is visited once, so each centroid coordinate is divided exactly
			// once, right after its sum is complete.
			if (!normalizeUnitSphere)
			{			
				for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
					if (clusterSizes[clusterIndex] != 0)
						centroidData[clusterIndex][featureIndex] /= clusterSizes[clusterIndex];
			}
		}
		
		// The L2 norm needs every coordinate, so normalization waits until all features have been
		// summed.
		if (normalizeUnitSphere)
		{
			for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
				Normalization.normalizeL2(centroids[clusterIndex]);					
		}
	}

	@Override
	public void update(int clusterIndex)
	{
		Arrays.fill(centroidData[clusterIndex], 0.0);
		
		// Set-member-vectors again
		
		if (clusterSizes[clusterIndex] == 0)
			return;
		
		double[] c = centroidData[clusterIndex];
		
		int obIndex, featureIndex, j, j1;
		
		for (featureIndex = 0; featureIndex < featureCount; featureIndex++)
		{
			// This is the same row walk as updateAll(), keeping only entries of objects in this
			// cluster.
			for (j1 = rowPointer[featureIndex], j = rowPointer[featureIndex + 1]; --j >= j1;)
			{
				obIndex = columnIndex[j]; 
				
				// membership[obIndex] will be -1 for unassigned objects so it will result in false
				
				if (membership[obIndex] == clusterIndex)
					c[featureIndex] += data[j];
			}

			if (!normalizeUnitSphere && clusterSizes[clusterIndex] != 0)
				c[featureIndex] /= clusterSizes[clusterIndex];
		}
			
		// When normalizing, no division by the size is done, since scaling to unit length cancels
		// it.
		if (normalizeUnitSphere)
			Normalization.normalizeL2(centroids[clusterIndex]);
	}
}
