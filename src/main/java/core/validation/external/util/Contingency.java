package core.validation.external.util;

import core.clustering.HardClustering;

import matrix.dense.DenseMatrix;

/**
 * Builds a classes x clusters matrix of per-couple scores for one statistic, for use as input to
 * an assignment step. Error, F1Cost, PairwiseError and PairwiseF1Cost give costs, where lower
 * means a better match; the others give scores, where higher is better.
 */
public class Contingency {
	/** Enumeration of possible contingency statistics
	 */
	public static enum ContingencyStatistic {
		Accuracy, Error, Precision, Recall, F1, F1Cost, PairwiseF1Cost, PairwiseError
	}
	
	public static ContingencyStatistic DEFAULT_STATISTIC = 
		ContingencyStatistic.Accuracy;
	
	/** The statistic used. */
	protected ContingencyStatistic statistic;
	
	/** Create a builder for computing assingment costs
	 * @param statistic Contingency statistic used to build the matrix 
	 */
	public Contingency(ContingencyStatistic statistic) {
		this.statistic= statistic;
	}
	
	/** Create a builder with a default ContingencyStatistic
	 * @see #DEFAULT_STATISTIC
	 */
	public Contingency() {
		this(DEFAULT_STATISTIC);
	}
	
	/** Build a matrix representing the weight of the assignement of a cluster to
	 * a class.
	 * @param clusters Hard clustering containing the partition to match
	 * @param classes Hard clustering containing the partition which serve as model
	 * @return Matrix representing the weight of the assignement of a cluster to 
	 * 	a class
	 */
	public DenseMatrix buildMatrix(HardClustering clusters,HardClustering classes) {
		return buildMatrix(new PartitionComparison(clusters, classes));
	}
	
	/** Build a matrix representing the weight of the assignement of a cluster to
	 * a class.
	 * @param clustersCount number of clusters in the partition to match
	 * @param clustersMembership Hard clustering containing the partition to match 
	 * @param classesCount number of classes in the partition serving as model
	 * @param classesMembership Hard clustering containing the partition which serve
	 * 	as reference
	 * @return Matrix representing the weight of the assignment of a cluster to a 
	 * 	class
	 */
	public DenseMatrix buildMatrix(int clustersCount,int[] clustersMembership,
			int classesCount,int[] classesMembership) {
		return buildMatrix(new PartitionComparison(clustersCount, clustersMembership,
				classesCount, classesMembership));
	}

	/** Build a matrix representing the weight of the assignment of a cluster to a 
	 * 	class.
	 * @param comparison Object that supply the base information for comparison
	 * @return Matrix representing the weight of the assignment of a cluster to a 
	 * 	class
	 */
	public DenseMatrix buildMatrix(PartitionComparison comparison) {		
		int classesCount = comparison.getClassCount();
		int clustersCount = comparison.getClusterCount();
		// Rows are classes and columns are clusters, while the comparison getters take (cluster,
		// class), so the index order is swapped on every call below.
		DenseMatrix C = new DenseMatrix(classesCount, clustersCount);
		double N= comparison.getCommonCount();
		double count=0;
		// Built lazily and at most once per call, only for pairwise statistics, because building
		// it is quadratic in the number of objects.
		int[][] pairwiseTable = null;
		for(int cl=0;cl<classesCount;++cl){
			double classSize = comparison.getClassSize(cl);
			for(int cu=0;cu<clustersCount;++cu){
				double clusterSize = comparison.getClusterSize(cu);												
				switch(statistic) {
					case Recall: {
						count = comparison.getRecall(cu,cl);
						break;
					} case Error: {
						// A larger overlap gives a lower cost. For example, N=10 and 7 common
						// objects give 3.
						count = N-comparison.getCommonCount(cu,cl);
						break;
					} case Accuracy: {
						count = comparison.getCommonCount(cu,cl);
						break;
					} case Precision: {						
						count = comparison.getPrecision(cu, cl);
						break;
					} case F1: {
						double p = comparison.getPrecision(cu, cl);
						double r = comparison.getRecall(cu, cl);
						if(p+r==0) {
							count = 0;
						} else {
							count = 2. * r * p / (p+r);
						}
						break;
					} case F1Cost: {
						// An empty class or cluster gets the maximum cost of 1, so it is never
						// preferred over a real overlap.
						if(classSize==0 || clusterSize==0)
							count = 1.;
						else {
							double p = comparison.getPrecision(cu, cl);
							double r = comparison.getRecall(cu, cl);
							if(p+r==0) {
								count = 1;
							} else {
								count = 1. - (2. * r * p) / (p+r);
							}
						}
						break;
					} case PairwiseError:{
						if(pairwiseTable == null) {
							pairwiseTable = comparison.buildPairwiseTable();
						}
						// 0.5*N*(N-1) is the number of unordered pairs of common objects. For
						// example, N=5 gives 10 pairs, so a cell sharing 4 pairs costs 6.
						count = 0.5*N*(N-1) -pairwiseTable[cu][cl];
						break;
					} case PairwiseF1Cost: {
						if(pairwiseTable == null) {
							pairwiseTable = comparison.buildPairwiseTable();
						}
						double common = pairwiseTable[cu][cl];	
						// A non-zero pair count implies that both sizes are at least 2, so the
						// pair-count divisors below are never zero.
						if(classSize==0 || clusterSize==0 || common==0)
							count = 1.;
						else {		
							// A class of 4 objects holds 0.5*4*3 = 6 pairs, so 3 shared pairs give
							// a recall of 0.5.
							double recall = common / (0.5*classSize*(classSize-1));
							double precision = common / (0.5*clusterSize*(clusterSize-1));
							double num = 2*recall*precision;
							double denom = recall+precision;
							if(denom==0)
								count = 1.;
							else
								count = 1. - num/denom;
						}
						break;
					} default:										
				}
				C.setQuick(cl, cu, count);					
			}
		}
		return C;
	}

	public ContingencyStatistic getStatistic() {
		return statistic;
	}

	public void setStatistic(ContingencyStatistic statistic) {
		this.statistic = statistic;
	}
	
	@Override
	public String toString() {				
	    // Produces, for example, "Contingency(stat=f1cost)".
	    return new StringBuilder(
	    		getClass().getSimpleName()).append("(stat=").append(
	    				statistic.toString().toLowerCase()).append(")").toString();	
	}

}
