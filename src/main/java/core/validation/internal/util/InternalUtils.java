package core.validation.internal.util;

import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.metrics.cluster.InterClusterMetric;
import core.metrics.cluster.IntraClusterMetric;
import core.metrics.cluster.Linkage;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.math.Functions;

/**
 * Util class for supporting functions for internal measures.
 * 
 */
public class InternalUtils {

	/**
	 * Private constructor.
	 */
	private InternalUtils() {
	}

	// cluster diameters and cohesions

	/**
	 * Calculates intra-cluster measure as specified.
	 * 
	 * @param clustering Hard clustering solution
	 * @param intraMetric metric used for intra-cluster measurement
	 * @return intra-cluster diameters
	 */
	public static double[] intraClusterDiameters(
			HardClustering clustering, IntraClusterMetric intraMetric) {
		return intraClusterDiameters(ClusterUtils.toLists(clustering), intraMetric);
	}

	/**
	 * Calculates intra-cluster measure as specified.
	 * 
	 * @param clusters list-based clustering solution
	 * @param intraMetric metric used for intra-cluster measurement
	 * @return intra-cluster diameters
	 */
	public static double[] intraClusterDiameters(
			ArrayList<Integer>[] clusters, IntraClusterMetric intraMetric) {
		// Each cluster is evaluated on its own. Similarities are mapped to distance-like values
		// with 1 / (1 - s): s = 0 gives 1, s = 0.5 gives 2, and s = 1 gives Infinity.
		int k = clusters.length;
		double[] intraDistances = new double[k];

		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			intraDistances[clusterIndex] = intraMetric.evaluate(clusters[clusterIndex]);

			if(intraMetric.isSimilarity()) {
				intraDistances[clusterIndex] = 1 / (1 - intraDistances[clusterIndex]);		
			} 
		}

		return intraDistances;
	}

	/**
	 * Calculates intra-cluster measure as specified.
	 * 
	 * @param clustering clustering solution
	 * @param intraMetric metric used for intra-cluster measurement
	 * @return intra-cluster cohesions
	 */
	public static double[] intraClusterCohesions(
			HardClustering clustering, IntraClusterMetric intraMetric) {
		return intraClusterCohesions(ClusterUtils.toLists(clustering), intraMetric);
	}

	/**
	 * Calculates intra-cluster measure as specified.
	 * 
	 * @param clusters list-based clustering solution
	 * @param intraMetric metric used for intra-cluster measurement
	 * @return intra-cluster cohesions
	 */
	public static double[] intraClusterCohesions(ArrayList<Integer>[] clusters, IntraClusterMetric intraMetric) {
		int k = clusters.length;
		double[] intraCohesions = new double[k];

		for(int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
			intraCohesions[clusterIndex] = intraMetric.evaluate(clusters[clusterIndex]);

			// Here the direction is reversed and distances are mapped with 1 / (1 - d): d = 0.5
			// gives 2, d = 2 gives -1, and d = 1 gives Infinity.
			if(!intraMetric.isSimilarity()) {
				intraCohesions[clusterIndex] = 1 / (1 - intraCohesions[clusterIndex]);		
			} 
		}

		return intraCohesions;
	}

	/**
	 * Calculates an inter-cluster measure for each pair of clusters.
	 * NOTE: if result of evaluation is a distance, result is converted
	 * to a similarity value.
	 * 
	 * @param clustering clustering solution
	 * @param interMetric metric used for inter-cluster measurement
	 * @return cluster similarity matrix
	 */
	public static SymMatrix buildClusterSimilarityMatrix(HardClustering clustering, InterClusterMetric interMetric) {
		return buildClusterSimilarityMatrix(ClusterUtils.toLists(clustering), interMetric);
	}

	/**
	 * Calculates an inter-cluster measure for each pair of clusters.
	 * NOTE: if result of evaluation is a distance, result is converted
	 * to a similarity value.
	 * 
	 * @param clusters list-based clustering solution
	 * @param interMetric metric used for inter-cluster measurement
	 * @return cluster similarity matrix
	 */
	public static SymMatrix buildClusterSimilarityMatrix(ArrayList<Integer>[] clusters, InterClusterMetric interMetric) {
		int k = clusters.length;
		SymMatrix C = new SymMatrix(k);

		for(int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++) {
			// Starting at clusterIndex1 evaluates each unordered pair and the diagonal once. The
			// symmetric matrix has to answer both (i, j) and (j, i).
			for(int clusterIndex2 = clusterIndex1; clusterIndex2 < k; clusterIndex2++) {
				double eval = interMetric.evaluate(clusters[clusterIndex1], clusters[clusterIndex2]);

				if(!interMetric.isSimilarity()) {
					// Example: distance 0.5 becomes similarity 2, and distance 3 becomes -0.5.
					eval = 1/(1-eval);
				} 
				C.setQuick(clusterIndex1, clusterIndex2, eval);
			}
		}

		return C;
	}

	/**
	 * Calculates an inter-cluster measure for each pair of clusters.
	 * NOTE: if result of evaluation is a similarity, result is converted
	 * to a distance value.
	 * 
	 * @param clustering clustering solution
	 * @param interMetric metric used for inter-cluster measurement
	 * @return cluster distance matrix
	 */
	public static SymMatrix buildClusterDistanceMatrix(HardClustering clustering, InterClusterMetric interMetric) {
		return buildClusterDistanceMatrix(ClusterUtils.toLists(clustering), interMetric);
	}

	/**
	 * Calculates an inter-cluster measure for each pair of clusters.
	 * NOTE: if result of evaluation is a similarity, result is converted
	 * to a distance value.
	 * 
	 * @param clusters list-based clustering solution
	 * @param interMetric metric used for inter-cluster measurement
	 * @return cluster distance matrix
	 */
	public static SymMatrix buildClusterDistanceMatrix(ArrayList<Integer>[] clusters, InterClusterMetric interMetric) {
		int k = clusters.length;
		SymMatrix C = new SymMatrix(k);

		for(int clusterIndex1 = 0; clusterIndex1 < k; clusterIndex1++) {
			for(int clusterIndex2 = clusterIndex1; clusterIndex2 < k; clusterIndex2++) {
				double eval = interMetric.evaluate(clusters[clusterIndex1], clusters[clusterIndex2]);

				if(interMetric.isSimilarity()) {
					// Example: similarity 0.5 becomes distance 2, and similarity 0 becomes 1.
					eval = 1/(1-eval);
				} 
				C.setQuick(clusterIndex1, clusterIndex2, eval);
			}
		}

		return C;
	}

	/**
	 * Builds a column-major object-by-cluster matrix consisting 
	 * of similarities (average linkage).
	 * 
	 * @param clustering clustering solution
	 * @param S similarity matrix
	 * @return object-by-cluster matrix
	 */
	public static DenseMatrix buildObjectClusterSimilarityMatrix(HardClustering clustering, SymMatrix S) {
		return buildObjectClusterSimilarityMatrix(clustering, S, Linkage.AVERAGE);
	}

	/**
	 * Builds a column-major object-by-cluster matrix consisting 
	 * of aggregated (e.g., maximum) similarities.
	 * 
	 * @param clustering clustering solution
	 * @param S similarity matrix
	 * @param linkage linkage method
	 * @return object-by-cluster matrix
	 */
	public static DenseMatrix buildObjectClusterSimilarityMatrix(HardClustering clustering, SymMatrix S, Linkage linkage) {
		// Element (object, cluster) is stored at data[object + cluster*n]; for example, n = 4,
		// object 1, cluster 2 is index 9. k comes from clustering.size(), so memberships must be
		// in [0, k) or -1. Rows of unassigned objects keep the initial fill.
		int[] membership = clustering.getMembership();
		int n = membership.length;
		int k = clustering.size();

		DenseMatrix M = new DenseMatrix(n,k);
		double[] data = M.getData();
		DenseMatrix N = null;

		// single linkage takes maxima, complete linkage takes minima
		if(linkage == Linkage.SINGLE) {
			// The sentinels let any real similarity replace them. A cell that never receives a
			// pair keeps its sentinel.
			Arrays.fill(data, -Double.MAX_VALUE);
		} else if(linkage == Linkage.COMPLETE) {
			Arrays.fill(data, Double.MAX_VALUE);
		} else if(linkage == Linkage.AVERAGE) {
			N = new DenseMatrix(n,k);
		}

		for(int obIndex1 = 0; obIndex1 < n; obIndex1++) {
			int clusterIndex1 = membership[obIndex1];

			if(clusterIndex1 == -1) {
				continue;
			}

			// Starting at obIndex1 + 1 visits each unordered pair once and updates both
			// directions; the self pair is left out.
			for(int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
				int clusterIndex2 = membership[obIndex2];

				if(clusterIndex2 == -1) {
					continue;
				}

				// inner loop, does not run whenever cluster doesn't exist
				double sim = S.getQuick(obIndex1, obIndex2);

				// SINGLE and COMPLETE continue past the summation below. AVERAGE falls through to
				// default, counting the pair in N before summing. Any other linkage sums without
				// counting, so its cells hold plain totals.
				switch(linkage) {
				case SINGLE:
					data[obIndex1+clusterIndex2*n] = Math.max(data[obIndex1+clusterIndex2*n], sim);
					data[obIndex2+clusterIndex1*n] = Math.max(data[obIndex2+clusterIndex1*n], sim);
					continue;
				case COMPLETE:
					data[obIndex1+clusterIndex2*n] = Math.min(data[obIndex1+clusterIndex2*n], sim);
					data[obIndex2+clusterIndex1*n] = Math.min(data[obIndex2+clusterIndex1*n], sim);
					continue;
				case AVERAGE:
					N.add(obIndex1, clusterIndex2, 1.0d);
					N.add(obIndex2, clusterIndex1, 1.0d);
				default:
					break;
				}

				data[obIndex1+clusterIndex2*n] += sim;
				data[obIndex2+clusterIndex1*n] += sim;
			}
		}

		// take average (division occurs empty clusters = 0/0 = 0 handled)
		if(N != null) {
			// Divides each accumulated sum by its pair count to give the average.
			M.assign(N, Functions.safeDiv);
		}

		return M;
	}

	/**
	 * Builds a column-major object-by-cluster matrix consisting 
	 * of distances (average linkage).
	 * 
	 * @param clustering clustering solution
	 * @param D distance matrix
	 * @return object-by-cluster matrix
	 */
	public static DenseMatrix buildObjectClusterDistanceMatrix(HardClustering clustering, SymMatrix D) {
		return buildObjectClusterDistanceMatrix(clustering, D, Linkage.AVERAGE);
	}

	/**
	 * Builds a column-major object-by-cluster matrix consisting 
	 * of distances aggregated by the given linkage.
	 * 
	 * @param clustering clustering solution
	 * @param D distance matrix
	 * @param linkage linkage method
	 * @return object-by-cluster matrix
	 */
	public static DenseMatrix buildObjectClusterDistanceMatrix(HardClustering clustering, SymMatrix D, Linkage linkage) {
		int[] membership = clustering.getMembership();
		int n = membership.length;
		int k = clustering.size();

		DenseMatrix M = new DenseMatrix(n,k);
		double[] data = M.getData();
		DenseMatrix N = null;

		if(linkage == Linkage.SINGLE) {
			// For distances, single linkage keeps the minimum and so starts at Double.MAX_VALUE,
			// while complete linkage keeps the maximum and starts at -Double.MAX_VALUE.
			Arrays.fill(data, Double.MAX_VALUE);
		} else if(linkage == Linkage.COMPLETE) {
			Arrays.fill(data, -Double.MAX_VALUE);
		} else if(linkage == Linkage.AVERAGE) {
			N = new DenseMatrix(n,k);
		}

		for(int obIndex1 = 0; obIndex1 < n; obIndex1++) {
			int clusterIndex1 = membership[obIndex1];

			if(clusterIndex1 == -1) {
				continue;
			}

			// Each unordered pair is visited once and written in both directions; the self pair
			// is left out.
			for(int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
				int clusterIndex2 = membership[obIndex2];

				if(clusterIndex2 == -1) {
					continue;
				}

				// inner loop, does not run whenever cluster doesn't exist
				double dist = D.getQuick(obIndex1, obIndex2);

				// SINGLE and COMPLETE continue past the summation. AVERAGE falls through to
				// default after counting the pair in N, and any other linkage sums without
				// counting.
				switch(linkage) {
				case SINGLE:
					data[obIndex1+clusterIndex2*n] = Math.min(data[obIndex1+clusterIndex2*n], dist);
					data[obIndex2+clusterIndex1*n] = Math.min(data[obIndex2+clusterIndex1*n], dist);
					continue;
				case COMPLETE:
					data[obIndex1+clusterIndex2*n] = Math.max(data[obIndex1+clusterIndex2*n], dist);
					data[obIndex2+clusterIndex1*n] = Math.max(data[obIndex2+clusterIndex1*n], dist);
					continue;
				case AVERAGE:
					N.add(obIndex1, clusterIndex2, 1.0d);
					N.add(obIndex2, clusterIndex1, 1.0d);
				default:
					break;
				}

				data[obIndex1+clusterIndex2*n] += dist;
				data[obIndex2+clusterIndex1*n] += dist;
			}
		}

		// take average (division occurs empty clusters = 0/0 = 0)
		if(N != null) {
			M.assign(N, Functions.safeDiv);
		}

		return M;
	}

}
