/*
 * Computes the Silhouette index from a symmetric similarity matrix instead of distances, so the
 * nearest other cluster is the one with the largest average similarity. validate follows the same
 * steps as the distance version: convert to a hard clustering, build object-by-cluster average
 * similarities, score each assigned object, then average per cluster and overall. Results are kept
 * in fields read by the getters until the next call.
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

public class SimSilhouetteIndex implements InternalValidationIndex,
ClusterValidator, ObjectValidator {

	private static final String DEFAULT_ABBREVIATION = "ssil";

	/**
	 * Its row count must equal the number of objects in every clustering passed to validate.
	 */
	protected SymMatrix S;

	protected double[] clusterScores;
	/**
	 * Objects with membership -1 keep a score of 0.
	 */
	protected double[] objectScores;

	/**
	 * Constructor.
	 * 
	 * @param S similarity matrix
	 */
	public SimSilhouetteIndex(SymMatrix S) {
		this.S = S;
	}

	/**
	 * Constructor.
	 * 
	 * @param dataset Dataset
	 * @param metric Similarity metric
	 */
	public SimSilhouetteIndex(Dataset dataset, SimilarityMetric metric) {
		this(metric.buildSimilarityMatrix(dataset));
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public double validate(Clustering clustering) throws ValidationException {
		HardClustering hardClustering = ClusterUtils.toHardClustering(clustering);
		int[] membership = hardClustering.getMembership();
		int n = membership.length;

		if(n != S.rows()) {
			throw new ValidationException("Size of dataset on which clustering was generated does not correspond to dimensions of similarity matrix.");
		}

		int[] clusterSizes = hardClustering.getClusterSizes();
		int k = clusterSizes.length;

		// calculate all object-to-cluster similarities
		DenseMatrix M = InternalUtils.buildObjectClusterSimilarityMatrix(hardClustering, S);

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

			// a is the average similarity to the other members of the object's own cluster, with
			// the self pair left out.
			double a = M.getQuick(obIndex, clusterIndex);
			// Starting at -Double.MAX_VALUE lets the first other cluster replace it, so b ends as
			// the largest average similarity to another cluster.
			double b = -Double.MAX_VALUE;

			for(int otherClusterIndex=0; otherClusterIndex<k; otherClusterIndex++) {
				if(otherClusterIndex == clusterIndex) {
					continue;
				}

				if(M.getQuick(obIndex, otherClusterIndex) > b) {
					b = M.getQuick(obIndex, otherClusterIndex);
				}
			}

			// This equals (a - b) / (a + b); for example a = 0.6 and b = 0.2 give 1.2 / 0.8 - 1 =
			// 0.5, and a = 0 gives -1 when b is positive.
			objectScores[obIndex] = 2.0d*a / (a+b) - 1.0d;

			clusterScores[clusterIndex] += objectScores[obIndex];
			overallResult += objectScores[obIndex];
		}

		// xs are divided by clustersizes and divide all xs
		DoubleArrays.apply(clusterScores, clusterSizes, Functions.safeDiv);
		// Divides by the assigned count, not n, so unassigned objects are left out of the mean.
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
	 * Getter for similarity matrix.
	 * 
	 * @return similarity matrix
	 */
	public SymMatrix getSimilarityMatrix() {
		return S;
	}

	/**
	 * Setter for similarity matrix.
	 * 
	 * @param S similarity matrix
	 */
	public void setSimilarityMatrix(SymMatrix S) {
		this.S = S;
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
