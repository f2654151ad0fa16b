/*
 * Scores a hard clustering against a symmetric distance matrix with the Silhouette index, where
 * higher is better. validate gets each object's average distance to every cluster from
 * InternalUtils and compares the object's own-cluster average with its nearest other cluster.
 * Per-object and per-cluster scores stay in fields for the getters until the next validate call,
 * and the mean over assigned objects is returned.
 */
package core.validation.internal;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.metrics.similarity.SimilarityMetric;
import core.validation.ClusterValidator;
import core.validation.ObjectValidator;
import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.internal.util.InternalUtils;

import matrix.SymMatrix;
import matrix.dense.DenseMatrix;
import matrix.util.math.Functions;

import misc.util.DoubleArrays;

/**
 * Implements the Silhouette index.
 * <p>
 * The Silhouette index ranges within [-1, 1], where higher values are better.
 * NOTE: hard clustering only!
 * 
 */
public class SilhouetteIndex implements InternalValidationIndex,
ClusterValidator, ObjectValidator {

	private static final String DEFAULT_ABBREVIATION = "sil";

	/**
	 * Keeps the score's denominator above zero; when a and b are both 0 the score is 0 instead of
	 * NaN.
	 */
	protected static final double EPSILON = 1e-12d;

	/**
	 * Its row count must equal the number of objects in every clustering passed to validate.
	 */
	protected SymMatrix D;

	/**
	 * Rebuilt by each validate call and null before the first; holds the mean object score per
	 * cluster index.
	 */
	protected double[] clusterScores;
	protected double[] objectScores;

	/**
	 * Constructor.
	 * 
	 * @param D distance matrix
	 */
	public SilhouetteIndex(SymMatrix D) {
		this.D = D;
	}

	/**
	 * Constructor.
	 * 
	 * @param dataset
	 * @param metric
	 */
	public SilhouetteIndex(Dataset dataset, SimilarityMetric metric) {
		this(metric.buildDistanceMatrix(dataset));
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public double validate(Clustering clustering) throws ValidationException {
		HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
		int[] membership = hardClustering.getMembership();
		int n = membership.length;

		if(n != D.rows()) {
			throw new ValidationException("Size of dataset on which clustering was generated does not correspond to dimensions of distance matrix.");
		}

		int[] clusterSizes = hardClustering.getClusterSizes();
		int k = clusterSizes.length;

		// calculate all object-to-cluster distances
		DenseMatrix M = InternalUtils.buildObjectClusterDistanceMatrix(hardClustering, D);

		// calculate silhouette index
		objectScores = new double[n];
		clusterScores = new double[k];
		double overallResult = 0.0d;
		int assignedCount = 0;

		for(int obIndex=0; obIndex<n; obIndex++) {
			int clusterIndex = membership[obIndex];

			if(clusterIndex == -1) {
				continue;
			}

			assignedCount++;

			// InternalUtils leaves out the self pair, so a is the average distance to the other
			// members; in a singleton cluster it is 0.
			double a = M.getQuick(obIndex, clusterIndex);
			// b ends as the smallest average distance to any other cluster, and starting at
			// Double.MAX_VALUE lets the first one replace it.
			double b = Double.MAX_VALUE;

			for(int otherClusterIndex=0; otherClusterIndex<k; otherClusterIndex++) {
				if(otherClusterIndex == clusterIndex) {
					continue;
				}

				if(M.getQuick(obIndex, otherClusterIndex) < b) {
					b = M.getQuick(obIndex, otherClusterIndex);
				}
			}

			// Example: a = 2 and b = 4 give 2 / 4 = 0.5, while a = 4 and b = 2 give -0.5, an
			// object nearer to another cluster.
			objectScores[obIndex] = (b-a) / (Math.max(a, b) + EPSILON);

			clusterScores[clusterIndex] += objectScores[obIndex];
			overallResult += objectScores[obIndex];
		}

		// xs are divided by clustersizes and divide all xs
		DoubleArrays.apply(clusterScores, clusterSizes, Functions.safeDiv);
		// Dividing by the assigned count rather than n keeps unassigned objects, whose scores stay
		// 0, from pulling the result toward 0.
		overallResult /= assignedCount;

		return overallResult;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	@Override
	public double[] getClusterScores() {
		return clusterScores;
	}

	@Override
	public double[] getObjectScores() {
		return objectScores;
	}

	/**
	 * Getter for distance matrix.
	 * 
	 * @return distance matrix
	 */
	public SymMatrix getDistanceMatrix() {
		return D;
	}

	/**
	 * Setter for distance matrix.
	 * 
	 * @param D distance matrix
	 */
	public void setDistanceMatrix(SymMatrix D) {
		this.D = D;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

}
