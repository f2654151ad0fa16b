/*
 * Clusters objects so that each joins the unit-length centroid with the largest dot product, which
 * for one object amounts to comparing cosines. iterativeAssignment picks a path by the runtime
 * type of the feature-object matrix. The sparse path builds a full object-by-cluster similarity
 * table each pass, and the dense path compares object vectors with the centroids one at a time.
 * Both paths alternate centroid updates and reassignment until a pass changes nothing or
 * maxIterations runs out, record the pass count, and can label masked-out objects.
 */
package core.clustering.partitional;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.partitional.util.CentroidCalculator;
import core.clustering.partitional.util.SparseHardCentroidCalculator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.metrics.similarity.DotProduct;

import java.util.Arrays;

import matrix.DoubleMatrix;
import matrix.DoubleVector;
import matrix.dense.DenseVector;
import matrix.sparse.SparseRowMatrix;
import matrix.util.Normalization;

public class SphericalKMeans extends DefaultSamplingClusterer
{
	public  SphericalKMeans(int k)
	{
		super(k);
	}
	
	public SphericalKMeans()
	{
		this(DEFAULT_K);
	}
		
	@Override
	protected void iterativeAssignment(Dataset dataset, HardClustering clustering) 
		throws ClusteringException 
	{
		DoubleMatrix A = dataset.getFeatureObjectMatrix();
        
        if (A instanceof SparseRowMatrix)
        	sparseIterativeAssignment((SparseRowMatrix) A, clustering);
        else
        	denseIterativeAssignment(dataset, clustering);
	}

	/* This procedure operates on the object-feature matrix */
	
	protected void denseIterativeAssignment(Dataset dataset, HardClustering clustering)
		throws ClusteringException
	{
		DotProduct metric = new DotProduct();
		int n = dataset.size();
		
		CentroidCalculator calc = ClusterUtils.getCentroidCalculator(clustering);

		// With this flag set, the calculator rescales each centroid to unit L2 length, so the
		// magnitude of a mean no longer affects which cluster wins.
		calc.setNormalizeUnitSphere(true);

		// The array is fetched once, before the loop, and the loop then reads whatever each
		// updateAll leaves in these vectors.
		DenseVector[] centroids = calc.getCentroids(); 
				
		int[] clusterSizes = clustering.getClusterSizes();

		int iteration, obIndex, clusterIndex = 0;
		
		boolean reassignment;
		
		// Main loop
		
		for (iteration = 1; iteration <= maxIterations; iteration++)
		{
			calc.updateAll();
			
			// All are normalized here already...
			
			for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
				Normalization.normalizeL2(centroids[clusterIndex]);
			
			reassignment = false;
			
			// Masked-out objects are skipped
			
			for (obIndex = 0; obIndex < n; obIndex++)
			{
				if (mask != null && mask[obIndex] == false)
					continue;
				
				DoubleVector element = dataset.getObject(obIndex);
				
				// Cluster 0 seeds the maximum unconditionally, while later clusters are skipped
				// when empty and must be strictly more similar, so ties keep the lower index.
				double maxSim = metric.similarity(element, centroids[0]);
				
				int bestClusterIndex = 0;
				
				for (clusterIndex = 1; clusterIndex < k; clusterIndex++)
				{
					// empty cluster
					
					if (clusterSizes[clusterIndex] == 0) 
						continue;
	
					double sim = metric.similarity(element, centroids[clusterIndex]);
					
					if (sim > maxSim)
					{
						maxSim = sim;
						bestClusterIndex = clusterIndex;
					}
				}
				
				// A true result from assignQuick counts as a change, and one change is enough to
				// run another pass.
				if (clustering.assignQuick(obIndex, bestClusterIndex))
					reassignment = true;				
			}
			
			if (!reassignment)
				break;
		}
		
		// After an early break this holds the converging pass number; if every pass reassigned
		// something, the loop leaves it at maxIterations + 1.
		lastIterationCount = iteration;
		
		// PREDICTION
		
		if (predict && mask != null)
		{
			// Masked-out objects get the non-empty centroid with the smallest metric.distance, and
			// objects used for clustering get -1; if every cluster is empty, an object keeps the
			// default 0.
			predictedMembership = new int[n];

			for (obIndex = 0; obIndex < n; obIndex++)
			{
				if (mask[obIndex] == false)
				{
					DoubleVector element = dataset.getObject(obIndex);
					
					double minDistance = Double.MAX_VALUE;
					
					for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
					{
						// empty cluster
						
						if (clusterSizes[clusterIndex] == 0) 
							continue;
		
						double distance = metric.distance(element, centroids[clusterIndex]);
						
						if (distance < minDistance)
						{
							minDistance = distance;
							predictedMembership[obIndex] = clusterIndex;
						}
					}
				}
				else
					predictedMembership[obIndex] = -1;
			}			
		}
		else
			predictedMembership = null;
	}

	/* This procedure operates on the 
	 * feature-object matrix (transposed)
	 * and supports masks and sparse datasets. */
	
	protected void sparseIterativeAssignment(SparseRowMatrix A, HardClustering clustering)
		throws ClusteringException
	{
		double[] data = A.getData();
        int[] columnIndex = A.getColumnIndices();
        int[] rowPointer = A.getRowPointers();

        // A is feature by object, so its columns count objects and its rows count features; k
        // comes from the clustering here.
        int n = A.columns();
        int m = A.rows();
        int k = clustering.size();
        int obIndex, clusterIndex;
        
		
		SparseHardCentroidCalculator calc = new SparseHardCentroidCalculator(clustering);
		
		// Centroids are kept at unit L2 norm.
		
		calc.setNormalizeUnitSphere(true);

		// Access the centroids

		DenseVector[] centroids = calc.getCentroids(); 
				
		// These are the centroid vectors' backing arrays, read directly in the inner loop, so this
		// relies on the calculator writing each update into these same arrays.
		double[][] centroidData = new double[k][];
		for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
			centroidData[clusterIndex] = centroids[clusterIndex].getData();

		// TODO: Instead of making an n*k DS, try iterating over centroids
		// for each data point.
		
		double[] sData = new double[n * k];
		
		int iteration, i, j, j1;

		// Similarities are computed for all objects first, then assignment
		// is performed.
		
		for (iteration = 1; iteration <= maxIterations; iteration++)
		{						
			// Recomputes the centroids from the memberships the clustering holds now, then zeroes
			// sData, because the loop below only adds to it.
			calc.updateAll();
			
			/* Clear sData vector */
			Arrays.fill(sData, 0.0);

			/* Compute for each item  their similarity to each centroid */

			for (i = 0; i < m; i++)
			{
				// Each non-zero entry of feature row i adds its value times coordinate i of every
				// centroid to that object's dot products. sData is laid out cluster by cluster, so
				// with n = 4 and k = 2 object 1's similarity to cluster 1 sits at index 1 + 1 * 4
				// = 5. Masked-out objects are included, which prediction later reads.
				for (j1 = rowPointer[i], j = rowPointer[i + 1]; --j >= j1;)
				{
					obIndex = columnIndex[j];
					
					for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
						sData[obIndex + clusterIndex * n] += data[j] * centroidData[clusterIndex][i];
				}
			}

			// Online-offline: we'll perform assignment later
			
			int reassignments = 0;
			
			for (obIndex = 0; obIndex < n; obIndex++)
			{
				if (mask != null && mask[obIndex] == false)
					continue;
				
				// Starting below any finite value lets cluster 0 win first, and strict > keeps the
				// lowest index on ties; empty clusters are not skipped here.
				double maxSim = -Double.MAX_VALUE;
				int bestClusterIndex = 0;
				
				for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
				{
					double sim = sData[obIndex + clusterIndex * n];
				
					if (sim > maxSim)
					{
						maxSim = sim;
						bestClusterIndex = clusterIndex;
					}
					
				}
				
				if (clustering.assignQuick(obIndex, bestClusterIndex))
					reassignments++;
			}
			
			if (reassignments == 0)
				break;
		} 

		if (iteration > maxIterations)
			System.out.println("Warning: algorithm failed to converge after " + maxIterations + " iterations.");
		
		lastIterationCount = iteration;
		
		// PREDICTION
		
		if (predict && mask != null)
		{
			// Prediction reuses the similarities from the final pass, so no further products are
			// computed.
			predictedMembership = new int[n];

			for (obIndex = 0; obIndex < n; obIndex++)
			{
				if (mask[obIndex] == false)
				{
					double maxSim = -Double.MAX_VALUE;
					
					predictedMembership[obIndex] = 0;
					
					for (clusterIndex = 0; clusterIndex < k; clusterIndex++)
					{
						double sim = sData[obIndex + clusterIndex * n];
					
						if (sim > maxSim)
						{
							maxSim = sim;
							predictedMembership[obIndex] = clusterIndex;
						}
					}
				}
				else
					predictedMembership[obIndex] = -1;
			}			
		}
		else
			predictedMembership = null;
	}
}
