/*
 * Builds the same confusion table and sizes as PartitionComparison while also sorting every pair
 * of objects assigned in both partitions by whether they share a class and whether they share a
 * cluster. The base constructor calls init, so the four pair counts are complete when construction
 * ends.
 */
package core.validation.external.util;

import core.clustering.HardClustering;

public class PairwisePartitionComparison extends PartitionComparison {

	/**
	 * Pair counts: a is same class and cluster, b same class only, c same cluster only, d neither.
	 * They have no initializers because init runs from the superclass constructor, and an
	 * initializer would reset them afterwards.
	 */
	protected int a;
	protected int b;
	protected int c;
	protected int d;
	
	public PairwisePartitionComparison(HardClustering clustering,
			HardClustering naturalClasses) {
		super(clustering, naturalClasses);
	}

	public PairwisePartitionComparison(int clustersCount,
			int[] clustersMembership, int classesCount, int[] classesMembership) {
		super(clustersCount, clustersMembership, classesCount, classesMembership);
	}

	@Override
	protected void init(int clustersCount, int[] clustersMembership,
			int classesCount, int[] classesMembership) {
		confusionTable = new int[clustersCount][classesCount];
		classSizes = new int[classesCount];
		clusterSizes = new int[clustersCount];
		commonObjectCount = 0;
		
		for(int x=0;x<totalObjectCount;++x){
			int u1 = clustersMembership[x];
			int l1 = classesMembership[x];
			if(u1==-1 || l1==-1)
				continue;
			clusterSizes[u1 ]+=1;
			classSizes[l1 ]+=1;
			confusionTable[u1 ][l1 ]+=1;
			commonObjectCount++;
			
			// count the pairs formed with the following objects
			for(int y=x+1;y<totalObjectCount;++y){
				int u2 = clustersMembership[y];
				int l2 = classesMembership[y];
				if(u2==-1 || l2==-1)
					continue;
				boolean sameClasses = ((l1 ==l2));
				boolean sameClusters = ((u1 ==u2));
				if(sameClasses&&sameClusters)
					a++;
				else if (sameClasses && !sameClusters)
					b++;
				else if (!sameClasses && sameClusters)
					c++;
				else
					d++;				
			}
		}
	}
	
	public int getA() {
		return a;
	}

	public int getB() {
		return b;
	}

	public int getC() {
		return c;
	}

	public int getD() {
		return d;
	}
}
