package core.clustering.partitional.util;

import core.clustering.SoftClustering;
import core.data.util.DataUtils;

import java.util.Arrays;

import matrix.sparse.SparseRowMatrix;

/**
 * Sparse fuzzy centroid calculator implementation.
 * This algorithm first gathers all data that is placed on each feature
 * and adds proper entries. Finally, each valid entry is normalized by
 * the sum of memberships of each cluster. The calculator requires sparse
 * dataset.
 */

public class SparseFuzzyCentroidCalculator extends FuzzyCentroidCalculator
{
	/**
	 * These hold the CSR arrays of the feature-object matrix: one row per feature, with
	 * columnIndex giving the object.
	 */
	protected double[] data;
	protected int[] columnIndex, rowPointer;

	public SparseFuzzyCentroidCalculator(SoftClustering clustering)
	{
		this(clustering, DEFAULT_FUZZIFICATION);
	}
	
	public SparseFuzzyCentroidCalculator(SoftClustering clustering, double fuzzificationLevel)
	{
		super(clustering, fuzzificationLevel);
		
		if (!DataUtils.isSparse(dataset))
			throw new IllegalArgumentException("Calculator of type " + 
					getClass() + " can only be applied to sparse data");

		// The cast follows the isSparse check above.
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
		
		double[] totalClusterMembership = new double[k];
		int m = dataset.features();
		int obIndex;
		double uPower;
		
		// Each object adds its weight once, whatever its number of non-zero features.
		for (obIndex = 0; obIndex < dataset.size(); obIndex++)
			for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
				totalClusterMembership[clusterIndex] += Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel);
		
		// Walk the non-zero entries of each feature row

		for (featureIndex = 0; featureIndex < m; featureIndex++)
		{
			// Walks feature row featureIndex from its last non-zero entry down to its first.
			for (j1 = rowPointer[featureIndex], j = rowPointer[featureIndex + 1]; --j >= j1;)
			{
				obIndex = columnIndex[j];
				
				for (clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
				{
					uPower = Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel); 

					centroidData[clusterIndex][featureIndex] += uPower * data[j]; 	
				}
			}
		}
		
		// Normalize by the total membership of the cluster
		
		for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
		{
			// A cluster that collected no weight keeps a zero centroid.
			if (totalClusterMembership[clusterIndex] == 0.0)
				continue;
			
			for (featureIndex = 0; featureIndex < m; featureIndex++)
				centroidData[clusterIndex][featureIndex] /= totalClusterMembership[clusterIndex];
		}
	}

	@Override
	public void update(int clusterIndex)
	{
		Arrays.fill(centroidData[clusterIndex], 0.0);
		
		double[] c = centroidData[clusterIndex];
		
		double totalClusterMembership = 0.0;
		int m = dataset.features();
		int featureIndex, j, j1, obIndex;
		double uPower;
		
		// Only this cluster's column of V is read. The total counts each object once, as in
		// updateAll().
		for (obIndex = 0; obIndex < dataset.size(); obIndex++)
			totalClusterMembership += Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel);
		
		for (featureIndex = 0; featureIndex < m; featureIndex++)
		{
			for (j1 = rowPointer[featureIndex], j = rowPointer[featureIndex + 1]; --j >= j1;)
			{
				obIndex = columnIndex[j];
				
				uPower = Math.pow(V.getQuick(obIndex, clusterIndex), fuzzificationLevel); 

				c[featureIndex] += uPower * data[j]; 	
			}
		}
		
		// Normalize by the total membership of the cluster
		
		if (totalClusterMembership != 0.0)
		{		
			for (featureIndex = 0; featureIndex < m; featureIndex++)
				centroidData[clusterIndex][featureIndex] /= totalClusterMembership;
		}
	}
}
