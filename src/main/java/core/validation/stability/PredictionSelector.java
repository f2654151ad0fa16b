package core.validation.stability;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.generation.FoldGenerator;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.validation.Objective;
import core.validation.external.CorrectedRandIndex;
import core.validation.stability.util.PredictionCriterion;

import java.util.Arrays;
import java.util.Random;

import matrix.dense.DenseVector;

/**
 * Selects the number of clusters k by maximizing a prediction strength criterion.
 * 
 */
public class PredictionSelector extends EnsembleSelector {
	
	/**
	 * Random number generator used to generate random memberships for the expected evaluation.
	 */
	protected static Random random;
	
	/**
	 * The prediction strength criterion function to be used.
	 */
	protected PredictionCriterion criterion;
	
	/**
	 * If true, writes evaluation values and other debug statements to the standard output stream.
	 */
	protected boolean debug= true;
	
	/**
	 * Creates a new selector with a range of values for k.
	 *
	 * @param criterion the prediction strength criterion
	 * @param generator the clustering ensemble generator
	 * @param kMin the minimum value for k
	 * @param kMax the maximum value for k
	 */
	public PredictionSelector(PredictionCriterion criterion, FoldGenerator generator, int kMin, int kMax) {
		super(generator, kMin, kMax);
		this.criterion= criterion;
		// The generator is static and shared by all instances. It is seeded from the clock only on
		// the first construction.
		if (random == null)
			random= new Random(System.currentTimeMillis());
	}
	
	/**
	 * Creates a new selector with a range of values for k based on a sampling clusterer.
	 *
	 * @param criterion the prediction strength criterion
	 * @param clusterer the sampling clusterer
	 * @param members the number of ensemble members
	 * @param kMin the minimum value for k
	 * @param kMax the maximum value for k
	 */
	public PredictionSelector(PredictionCriterion criterion, DefaultSamplingClusterer clusterer, int members, int kMin, int kMax) {
		this(criterion, new FoldGenerator(clusterer, members), kMin, kMax);
	}
	
	/**
	 * Creates a new selector with the default range of values for k based on a sampling clusterer.
	 *
	 * @param criterion the prediction strength criterion
	 * @param clusterer the sampling clusterer
	 * @param members the number of ensemble members
	 */
	public PredictionSelector(PredictionCriterion criterion, DefaultSamplingClusterer clusterer, int members) {
		this(criterion, clusterer, members, DEFAULT_K_MIN, DEFAULT_K_MAX);
	}
	
	/**
	 * Evaluates a number of clusters k by computing a prediction strength criterion over a generated sequence of clusterings for a given number of clusters k. Normalizes the evaluation for any criterion distinct to the corrected Rand index by evaluating a sequence of randomly generated clusterings with the same number of clusters.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @return the evaluation for k
	 * @throws ClusteringException if an error occurs during clustering
	 */
	@Override
	protected double evaluateK(Dataset dataset, int k) throws ClusteringException {
		double expectedValue= 0.0;
		// Set the expected value as zero (no normalisation)
		criterion.setExpectedValue(0.0);
		// The corrected Rand index is already adjusted for chance, so the expected value stays 0
		// for it. Otherwise the expected value was zeroed just above, so the random pass below is
		// itself unnormalized.
		if (!(criterion.getValidationIndex() instanceof CorrectedRandIndex)) {
			if (debug)
				System.out.print("K=" + k + " Expected:");
			// Evaluate the random sequence of clusterings and set the result as the expected value
			expectedValue= evaluateRandomK(dataset, k);
		}
		if (debug)
			System.out.print(" Actual:  ");
		// Set the expected evaluation
		criterion.setExpectedValue(expectedValue);
		// Clear the criterion at the start of a new k evaluation
		criterion.clear();
		// Get the generator and base clusterer
		FoldGenerator foldGenerator= getGenerator();
		// Reset comes before setK here. Both happen before the loop makes its first clustering.
		DefaultSamplingClusterer baseClusterer= foldGenerator.getBaseClusterer();
		// Reset the generator
		foldGenerator.reset();
		// Update the number of clusters on the clustering ensemble generator
		baseClusterer.setK(k);
		int trial= 0, emptyCount= 0, totalIterations= 0;
		// Each step yields a training and a test clustering, each with a predicted membership for
		// the other.
		while (foldGenerator.hasNext()) {
			trial++;
			// Generate the next training clustering 
			HardClustering trainClustering= foldGenerator.nextTrainingClustering();
			// Get the predicted membership for the test clustering from the projection over the training clustering
			int[] predictedTestMembership= baseClusterer.getPredictedMembership();
			// The predicted membership and the iteration count are read right after each
			// clustering call, before the next call replaces them.
			totalIterations+= baseClusterer.getLastIterationCount();
			// Generate the next test clustering
			HardClustering testClustering= foldGenerator.nextClustering();
			// Get the predicted membership for the training clustering from the projection over the test clustering
			int[] predictedTrainMembership= baseClusterer.getPredictedMembership();
			totalIterations+= baseClusterer.getLastIterationCount();
			// Add both predictions to the criterion unless a clustering has empty clusters
			if (!trainClustering.hasEmpty() && !testClustering.hasEmpty()) {
				criterion.add(k, testClustering.getMembership(), predictedTestMembership);
				criterion.add(k, trainClustering.getMembership(), predictedTrainMembership);
				if (trial % 20 == 0 && debug)
					System.out.print(".");
			}
			else
				emptyCount++;
		}
		// Average per kept pair, covering two runs each, e.g. two runs of 5 iterations give 10;
		// when every pair had an empty cluster, none is kept and the sum stays 0.
		totalIterations/= Math.max(1, trial - emptyCount);
		// Percentage of pairs discarded, e.g. 4 of 40 gives 10.
		double fracEmpty= (double)emptyCount / trial * 100.0;
		if (debug)
			System.out.print(" iterations=" + totalIterations + " empty=" + (int)fracEmpty + "%");
		// Compute the current evaluation
		double evaluation= criterion.evaluate();
		if (debug)
			System.out.printf(" => %.2f\n", evaluation);
		return evaluation;
	}
	
	/**
	 * Evaluates a sequence of randomly generated clusterings for a given number of clusters k, used as the expected value for normalization of the criterion. For each pair of memberships, half of the objects are selected at random and each is assigned an integer in the range [0,k) according to a uniform probability distribution.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @return the resulting evaluation
	 * @throws ClusteringException if an error occurs during clustering
	 */
	protected double evaluateRandomK(Dataset dataset, int k) throws ClusteringException {
		criterion.clear();
		int n= dataset.size();
		// Calculate the number of ensemble members used (50% more than in the prediction strength replications)
		int members= (int)(getGenerator().getMembers() * 1.5);
		// The arrays are reused across trials and refilled with -1 at the start of each one.
		int[] membership1= new int[n], membership2= new int[n];
		for (int trial= 0; trial < members; trial++) {
			// Generate two random memberships over half of the objects
			int selected= 0;
			// -1 marks objects not chosen in this trial.
			Arrays.fill(membership1, -1);
			Arrays.fill(membership2, -1);
			// Exactly n/2 distinct objects are chosen, e.g. 50 when n is 101. Draws that hit an
			// object already chosen are repeated. With n below 2, nothing is chosen.
			while (selected < n/2) {
				// Select an object at random
				int obIndex= random.nextInt(n);
				if (membership1[obIndex] == -1) {
					// The two labels are drawn independently, so any agreement between the
					// memberships is by chance.
					membership1[obIndex]= random.nextInt(k);
					membership2[obIndex]= random.nextInt(k);
					selected++;
				}
			}
			// Evaluate and add the resulting measure to the criterion ensemble
			criterion.add(k, membership1, membership2);
			if (debug && trial % 20 == 0)
				System.out.print(".");
		}
		// Calculate the final evaluation as the expected value for this k
		double evaluation= criterion.evaluate();
		if (debug)
			System.out.printf(" => %.2f", evaluation);
		return evaluation;
	}

	/**
	 * Sorts the k-evaluations contained in the score array by depending on the direction of the prediction strength criterion. An array containing the indices of the sorted elements is returned.
	 *
	 * @param scores the k-evaluations
	 * @return the ordered indices
	 */
	@Override
	protected int[] rankK(DenseVector scores) {
		// The direction comes from the criterion and must be set before the base ranking sorts.
		maximizeScores= criterion.getObjective() == Objective.MAXIMIZE;
		return super.rankK(scores);
	}
	
	/**
	 * Gets the clustering ensemble generator.
	 *
	 * @return the clustering ensemble generator
	 */
	@Override
	public FoldGenerator getGenerator() {
		// Both constructors store a FoldGenerator, so this cast holds as long as the field is not
		// replaced.
		return (FoldGenerator)generator;
	}

	/**
	 * Gets the criterion.
	 *
	 * @return the criterion
	 */
	public PredictionCriterion getCriterion() {
		return criterion;
	}
	
	/**
	 * Gets a string representation of the selector.
	 *
	 * @return the string representation
	 */
	@Override
	public String toString() {
		return new StringBuilder()
			.append(getClass().getSimpleName())
			.append(" (").append("crit=").append(criterion).append(" kMin=").append(kMin).append(" kMax=").append(kMax).append(" gen=").append(generator)
			.append(")")
			.toString();
	}
}
