/*
 * Builds hard-clustering centroids from the clustering's membership and cluster-size arrays. Each
 * centroid starts as the sum of its members, then is divided by the cluster size or, when
 * normalizeUnitSphere is set, scaled to unit L2 length. updateAll covers all clusters in one pass
 * over the objects, while update(int) rescans every object for a single cluster.
 */
package core.clustering.partitional.util;

import core.clustering.HardClustering;
import core.data.Dataset;

import java.util.Arrays;

import matrix.DoubleVector;
import matrix.util.Normalization;

/**
 * Centroid calculator for hard clustering.
 */

public class HardCentroidCalculator extends CentroidCalculator
{
	protected Dataset dataset;
	
	/**
	 * Both arrays are fetched in clear() during the base constructor and have no initializers that
	 * would reset them afterwards. The division by clusterSizes assumes the two arrays agree.
	 */
	protected int[] membership;
	protected int[] clusterSizes;
		
	public HardCentroidCalculator(HardClustering clustering)
	{
		super(clustering);

		dataset = clustering.getDataset();
	}

	@Override
	public void clear()
	{
		super.clear();
		
		HardClustering hardClustering = (HardClustering) clustering; 
		
		membership = hardClustering.getMembership();		
		clusterSizes = hardClustering.getClusterSizes();
	}
		
	@Override
	public void updateAll()
	{
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
			Arrays.fill(centroidData[clusterIndex], 0.0);
		
		int n = dataset.size();
		int m = dataset.features();
		
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			// A membership of -1 marks an unassigned object, which adds to no centroid.
			int clusterIndex = membership[obIndex];
			
			// Skip unassigned objects
			
			if (clusterIndex == -1)
				continue;

			DoubleVector el = dataset.getObject(obIndex);

			for (int featureIndex = 0; featureIndex < m; featureIndex++)
				centroidData[clusterIndex][featureIndex] += el.getQuick(featureIndex);
		}
		
		for (int clusterIndex = 0; clusterIndex < centroids.length; clusterIndex++)
		{
			// For example, members (1, 2) and (3, 4) sum to (4, 6), and dividing by size 2 gives
			// (2, 3). With normalization the sum is scaled instead, keeping the mean's direction,
			// and without it an empty cluster stays zero.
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
		// An empty cluster returns right after this with the zero vector, so neither division nor
		// normalization runs for it.
		Arrays.fill(centroidData[clusterIndex], 0.0);
		
		// Set-member-vectors again
		
		if (clusterSizes[clusterIndex] == 0)
			return;
		
		double[] c = centroidData[clusterIndex];
		
		int n = dataset.size();
		int m = dataset.features();
		
		for (int obIndex = 0; obIndex < n; obIndex++)
		{
			if (membership[obIndex] == clusterIndex)
			{
				DoubleVector el = dataset.getObject(obIndex);

				for (int featureIndex = 0; featureIndex < m; featureIndex++)
					centroidData[clusterIndex][featureIndex] += el.getQuick(featureIndex);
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
