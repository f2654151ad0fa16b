package core.validation.external.util;

import core.clustering.HardClustering;

/** Represents a comparison of two partitions of a dataset.
 * 
 */
public class PartitionComparison {
	
	/** number of objects in the dataset. */
	protected int totalObjectCount;
	/** Number of objects assigned both to a cluster and to a class. */
	protected int commonObjectCount;
	/** Table (clusters x classes) containing the number of common objects for 
	 *  each cluster and class couple. */
	protected int[][] confusionTable;
	/** Number of common objects in each class. */
	protected int[] classSizes;
	/** Number of common objects in each cluster. */
	protected int[] clusterSizes;	
	/** Cluster membership of each object in the result. */
	protected int[] clusterMembership;
	/** Class membership of each object in the reference. */
	protected int[] classMembership;
	
	/** Create a comparison between an hard clustering result and a reference
	 * clustering representing the actual class membership.
	 * Only members in both clustering are taken into account in the comparison.
	 * @param ownClusters Hard clustering representing the obtained results
	 * @param naturalClasses Hard clustering representing the model (class 
	 * 		membership is considered a natural clustering in the analyzed context).
	 */
	public PartitionComparison(HardClustering ownClusters, 
			HardClustering naturalClasses) {
		this(ownClusters.size(),ownClusters.getMembership(),
				naturalClasses.size(),naturalClasses.getMembership());
	}
	
	/** Create a comparison between an hard clustering result and a reference
	 * clustering representing the actual classes.
	 * Only members in both clustering are taken into account in the comparison.
	 * @param clustersCount Number of clusters in the result
	 * @param clustersMembership Membership array (of size <math>n</math>) where 
	 * 		<math>membership[i]</math> indicates the cluster to which the 
	 * 		<math>i</math>-th object was assigned. The value -1 can be used to 
	 * 		indicate that <math>i</math>-th object is not assigned to any cluster.
	 * @param classesCount Number of clusters in the reference.
	 * @param classesMembership Membership array (of size <math>n</math>) where 
	 * 		<math>membership[i]</math> indicates the cluster to which the 
	 * 		<math>i</math>-th object was assigned in the reference (used to build 
	 * 		the reference). The value -1 can be used to indicate that 
	 * 		<math>i</math>-th object is not assigned to any cluster in the 
	 * 		reference.
	 */
	public PartitionComparison(int clustersCount,
			int[] clustersMembership, int classesCount, int[] classesMembership) {
		// The object count comes from clustersMembership alone, so classesMembership must be at
		// least as long.
		totalObjectCount = clustersMembership.length;
		// Both arrays are stored by reference, and the getters return them as they are.
		this.clusterMembership = clustersMembership;
		this.classMembership = classesMembership;		
		// This must come after the fields above, because init, which subclasses may override,
		// reads totalObjectCount.
		init(clustersCount,clustersMembership,classesCount,classesMembership);
	}

	protected void init(int clustersCount,
			int[] clustersMembership, int classesCount, int[] classesMembership) {
		confusionTable = new int[clustersCount][classesCount];
		classSizes = new int[classesCount];
		clusterSizes = new int[clustersCount];
		commonObjectCount = 0;
		
		for(int x=0;x<totalObjectCount;++x){
			int u = clustersMembership[x];
			int l = classesMembership[x];
			if(u==-1 || l==-1)
				continue;
			// Labels other than -1 must lie in [0, count). Any other negative value or a value at
			// or above the count throws ArrayIndexOutOfBoundsException.
			clusterSizes[u ] += 1;
			classSizes[l ] += 1;
			confusionTable[u ][l ] += 1;
			commonObjectCount++;
		}
	}
	
	/** Returns the total number of objects (size of the membership arrays).
	 * @return Total number of objects
	 */
	public int getTotalObjectCount() {
		return totalObjectCount;
	}
	
	/** Returns the number of object both clustered by the result and in the 
	 * reference
	 * @return the number of object both clustered by the result and in the 
	 * 	reference 
	 */
	public int getCommonCount() {
		return commonObjectCount; 
	}
	
	/** Returns the number of clusters in the obtained result
	 * @return Number of clusters in the result 
	 */
	public int getClusterCount() {
		// Equals the clustersCount given at construction, empty clusters included.
		return clusterSizes.length;
	}
	
	/** Returns the size of a specified cluster for the obtained clustering
	 * (number of objects int the cluster, value <math>|U_i|</math> in the 
	 * specification of contingency table).
	 * @param clusterIndex Index of the cluster
	 * @return Number of object in the cluster in the obtained result
	 */
	public int getClusterSize(int clusterIndex) {
		return clusterSizes[clusterIndex];
	}
	
	/** Returns the sizes of the clusters in the obtained clustering. 
	 * @return array containing the number of object in each cluster
	 */
	public int[] getClusterSizes() {
		// This is the internal array, so writing to it changes this comparison.
		return clusterSizes;
	}
	
	/** Returns the probability of a specified cluster
	 * <math>P(U_i)</math>
	 * @param clusterIndex Index of the cluster
	 * @return Probability of the cluster
	 */
	public double getClusterProbability(int clusterIndex) {
		// If no object is labelled in both partitions, this is 0.0/0 and gives NaN, as do the
		// other probability getters.
		return (double) clusterSizes[clusterIndex]/commonObjectCount;
	}
	
	/** Returns an array containing the probabilities of the clusters 
	 * (<math>P(u_i)</math>).
	 * @return Array containing the probabilities of the clusters
	 */
	public double[] getClusterProbabilities() {
		double[] prob = new double[clusterSizes.length];
		for(int i=0;i<prob.length;++i)
			prob[i] = (double) clusterSizes[i]/commonObjectCount;
		return prob;
	}
	
	/** Returns the number of classes in the reference.
	 * @return Number of classes in the reference
	 */
	public int getClassCount() {
		return classSizes.length;
	}
	
	/** Returns the size of a specified class in the reference.
	 * <math>|l_i|</math>.
	 * @param classIndex Index of the class
	 * @return Number of objects in the class.
	 */
	public int getClassSize(int classIndex) {
		return classSizes[classIndex];
	}
	
	/** Returns the sizes of the classes in the reference.
	 * @return Sizes of the classes in the reference.
	 */
	public int[] getClassSizes() {
		return classSizes;
	}
	
	/** Returns the probability of a specified class
	 * <math>P(L_i)</math>
	 * @param classIndex Index of the class
	 * @return Probability of the class
	 */
	public double getClassProbability(int classIndex) {
		return (double) classSizes[classIndex]/commonObjectCount;
	}
	
	/** Returns an array containing the probabilities of the classes
	 * <math>P(L_i)</math>
	 * @return Array containing the probabilities of the classes
	 */
	public double[] getClassProbabilities() {
		double[] prob = new double[classSizes.length];
		for(int i=0;i<prob.length;++i)
			prob[i] = (double) classSizes[i]/commonObjectCount;
		return prob;
	}
	
	/** Returns the number of common elements for the specified cluster and class
	 * <math>\left| U_{i} \cap L_{j} \right|</math>
	 * @param clusterIndex Index of the cluster
	 * @param classIndex Index of the class
	 * @return Number of common object in the same cluster and same class
	 */
	public int getCommonCount(int clusterIndex, int classIndex) {
		return confusionTable[clusterIndex][classIndex];
	}
	
	/** Returns the joint probability of the events (for a cluster) and 
	 * (for a class) .
	 * <math>\frac{\left|U_i \cap L_{j} \right|}{N}</math>
	 * @param clusterIndex Index of the cluster
	 * @param classIndex Index of the class
	 * @return Joint probability of the events (for a cluster) and (for a class)
	 */
	public double getJointProbability(int clusterIndex, int classIndex) {
		return (double) confusionTable[clusterIndex][classIndex]/commonObjectCount;
	}
	
	/** Returns the recall score between the specified cluster and class for 
	 * the obtained clustering.
	 * <math>\frac{\left|U_i \cap L_{j} \right|}{|L_j|}</math>
	 * @param clusterIndex Index of the cluster
	 * @param classIndex Index of the class
	 * @return Recall score for the specified number of clusters and class
	 */
	public double getRecall(int clusterIndex, int classIndex) {
		// An empty class gives 0 rather than NaN. Callers such as F1 rely on this to avoid
		// dividing by zero.
		if(classSizes[classIndex] == 0)
			return 0.;
		else
			return (double) confusionTable[clusterIndex][classIndex]/classSizes[classIndex];
	}
	
	/** Returns the precision score between the specified cluster and class for 
	 * the obtained clustering.
	 * <math>\frac{\left|U_i \cap L_{j} \right|}{|U_i|}</math>
	 * @param clusterIndex Index of the cluster
	 * @param classIndex Index of the class
	 * @return Precision score for the specified number of clusters and class
	 */
	public double getPrecision(int clusterIndex, int classIndex) {
		// An empty cluster gives 0 rather than NaN.
		if(clusterSizes[clusterIndex] == 0)
			return 0;
		else
			return (double) confusionTable[clusterIndex][classIndex]/clusterSizes[clusterIndex];		
	}

	/** Returns the membership array of the obtained clustering whose comparison
	 *  is built. <math>membership[i]</math> returns the cluster to which the 
	 * 	<math>i</math>-th object was assigned to. The value -1 can be returned 
	 * (which generally implies that the <math>i</math>-th object is an outlier 
	 * or a noise).
	 * @return Membership array of the result
	 */
	public int[] getClusterMembership() {
		return clusterMembership;
	}
	
	/** Returns the membership array of the class reference used to build the 
	 * comparison. <math>membership[i]</math> returns the cluster to which the 
	 * <math>i</math>-th object was assigned to. The value -1 can be returned 
	 * (which here implies that the <math>i</math>-th object is an outlier
	 * or a noise).
	 * @return Membership array of the class reference used to build this 
	 * 	comparison.
	 */
	public int[] getClassMembership() {
		return classMembership;
	}	

	/** Returns a (clusters x classes) table containing the number of 
	 * common elements for each cluster and class couple for the result.
	 * (number of object with cluster = i AND class = j)
	 * <math>table\left[i\right]\left[j\right]=\left|U_i \cap L_{j} \right|</math>
	 * @return u x l table containing the number of common elements for each 
	 * 	cluster and class couple for the specified clustering
	 */
	public int[][] getConfusionTable() {
		return confusionTable;
	}
	
	/** Build a pairwise table (u x l) containing, for each cluster and class 
	 * couple, the number of pairs of objects both in that cluster and in that class.
	 * <math>table\left[i\right]\left[j\right]=\left|(u_1=u_2=i) \cap (l_1=l_2=j) \right|</math>
	 * @return u x l table containing the number of common elements between pairs, 
	 * 	for each cluster and class parts
	 */
	public int[][] buildPairwiseTable() {
		// Rebuilt from the membership arrays on every call, in quadratic time. Callers should keep
		// the result rather than call this repeatedly.
		int[][] pairwiseTable = new int[clusterSizes.length][classSizes.length];
		int n = totalObjectCount;
		for(int i=0;i<n;++i){
			if(classMembership[i]==-1 || clusterMembership[i]==-1)
				continue;
			for(int j=i+1;j<n;j++){
				if(classMembership[j]==-1 || clusterMembership[j]==-1)
					continue;
				// Only pairs agreeing on both cluster and class are counted. A cell with 3 common
				// objects holds 3 pairs.
				if(classMembership[i]==classMembership[j] && 
						clusterMembership[i]==clusterMembership[j])
				{			
					pairwiseTable[clusterMembership[i]][classMembership[i]] ++;
				}
			}
		}
		return pairwiseTable;
	}
}
