package core.validation.stability;

import core.clustering.Clusterer;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.Generator;
import core.clustering.ensemble.generation.IterativeGenerator;
import core.clustering.ensemble.generation.RandomClusteringGenerator;
import core.clustering.ensemble.generation.SamplingGenerator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.validation.Objective;
import core.validation.external.CorrectedRandIndex;
import core.validation.external.ExternalValidationIndex;
import core.validation.stability.util.PairwiseStabilityCriterion;

import matrix.dense.DenseVector;

/**
 * Selects the number of clusters k by maximizing the evaluation of a pairwise stability criterion.
 * 
 */
public class StabilitySelector extends EnsembleSelector {
	
	/**
	 * The pairwise stability criterion used to evaluate the sequence of clusterings.
	 */
	protected PairwiseStabilityCriterion criterion;
	
	/**
	 * If true, writes evaluation values and other debug statements to the standard output stream.
	 */
	protected boolean debug= true;
	
	/**
	 * Creates a new selector with a range of values for k and clustering ensemble generator.
	 *
	 * @param criterion the pairwise stability criterion
	 * @param generator the clustering ensemble generator
	 * @param kMin the minimum provided value for k
	 * @param kMax the maximum provided value for k
	 */
	public StabilitySelector(PairwiseStabilityCriterion criterion, IterativeGenerator generator, int kMin, int kMax) {
		super(generator, kMin, kMax);
		this.criterion= criterion;
	}
	
	/**
	 * Creates a new selector with a range of values for k based on a sampling clusterer.
	 *
	 * @param criterion the pairwise stability criterion
	 * @param clusterer the sampling clusterer
	 * @param members the number of ensemble members
	 * @param kMin the minimum provided value for k
	 * @param kMax the maximum provided value for k
	 * @param backfit if true, uses backfitting
	 */
	public StabilitySelector(PairwiseStabilityCriterion criterion, DefaultSamplingClusterer clusterer, int members, int kMin, int kMax, boolean backfit) {
		// The backfit flag is passed to the generator; it also decides whether evaluateK uses the
		// sampling ratio.
		this(criterion, new SamplingGenerator(clusterer, members, backfit), kMin, kMax);
	}
	
	/**
	 * Creates a new selector with the default range of values for k and a clustering ensemble generator.
	 *
	 * @param criterion the pairwise stability criterion
	 * @param generator the clustering ensemble generator
	 */
	public StabilitySelector(PairwiseStabilityCriterion criterion, IterativeGenerator generator) {
		this(criterion, generator, EnsembleSelector.DEFAULT_K_MIN, EnsembleSelector.DEFAULT_K_MAX);
	}
	
	/**
	 * Creates a selector with a pairwise stability criterion for the given validation index.
	 *
	 * @param index the external validation index used to measure the agreement between pairs of clusterings
	 * @param generator the clustering ensemble generator
	 */
	public StabilitySelector(ExternalValidationIndex index, IterativeGenerator generator) {
		this(new PairwiseStabilityCriterion(index), generator, EnsembleSelector.DEFAULT_K_MIN, EnsembleSelector.DEFAULT_K_MAX);
	}
	
	/**
	 * Evaluates a number of clusters k by computing a pairwise evaluation of a set of clustering replications generated for a dataset and number of clusters k. Replications are compared by means of an external validation index. Normalizes the evaluation for any criterion distinct to the corrected Rand index by evaluating a sequence of randomly generated clusterings with the same number of clusters.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @return the evaluation for k
	 * @throws ClusteringException if an error occurs during clustering
	 */
	@Override
	protected double evaluateK(Dataset dataset, int k) throws ClusteringException {
		if (debug)
			System.out.printf("K=%d",k);
		double expectedValue= 0.0;
		// Set the expected value as zero (no normalisation)
		criterion.setExpectedValue(0.0);
		// The corrected Rand index is already adjusted for chance, so the expected value stays 0
		// for it. The criterion was zeroed just above, so the random pass is itself unnormalized.
		if (!(criterion.getValidationIndex() instanceof CorrectedRandIndex)) { 
			if (debug)
				System.out.print(" Expected:");
			// Initialize values of the number of ensemble members and sub-sampling fraction
			double samplingRatio= 1.0;
			// Defaults are 80 members and full sampling; they are replaced by the generator's own
			// settings below.
			int members= 80;
			// With backfitting on, the ratio stays 1.0 instead of taking the generator's sampling
			// ratio.
			if (generator instanceof IterativeGenerator) { 
				// Get the number of ensemble members
				members= generator.getMembers();
				// Get the sub-sampling ratio
				if (generator instanceof SamplingGenerator && !((SamplingGenerator)generator).getBackfit()) 
					samplingRatio= ((SamplingGenerator)generator).getSamplingRatio();
			}
			// Create a random clustering generator with the same number of clusters, members and sub-sampling proportion
			RandomClusteringGenerator randomGenerator= new RandomClusteringGenerator(k, members, samplingRatio);
			randomGenerator.init(dataset);
			// Evaluate the random sequence of clusterings and set the result as the expected value
			expectedValue= evaluate(randomGenerator);
			if (debug)
				System.out.printf(" => %.2f", expectedValue);
		}
		if (debug)
			System.out.print(" Actual:");
		// Set the expected evaluation
		criterion.setExpectedValue(expectedValue);
		// Update the number of clusters on the clustering ensemble generator
		generator.getBaseClusterer().setK(k);
		// The random pass runs before the generator is set to k and reset, so the actual sequence
		// starts fresh.
		generator.reset();
		// Evaluate the sequence of clusterings produced by the clustering ensemble generator
		double evaluation= evaluate(generator);
		if (debug)
			System.out.printf(" => %.2f\n", evaluation);
		return evaluation;
	}
	
	/**
	 * Evaluates a generated sequence of clusterings for a given number of clusters k.
	 *
	 * @param kGenerator the clustering ensemble generator configured for clustering with k clusters
	 * @return the resulting evaluation
	 * @throws ClusteringException if an error occurs during clustering
	 */
	protected double evaluate(Generator kGenerator) throws ClusteringException {
		// Clear the criterion at the start of a new k evaluation
		criterion.clear();
		DefaultSamplingClusterer baseClusterer= null;
		if (kGenerator instanceof IterativeGenerator) { 
			Clusterer clusterer= ((IterativeGenerator)kGenerator).getBaseClusterer();
			// Iteration statistics are gathered only for a DefaultSamplingClusterer; other
			// generators report no iterations.
			if (clusterer instanceof DefaultSamplingClusterer)
				baseClusterer= (DefaultSamplingClusterer)clusterer;
		}
		int trial= 0, emptyCount= 0, totalIterations= 0;
		while (kGenerator.hasNext()) {
			trial++;
			// Get the next hard k-clustering from the generator
			HardClustering clustering= ClusterUtils.toHardClustering(kGenerator.nextClustering());
			// Clusterings with an empty cluster are left out of the criterion. They still count in
			// trial, so the empty percentage is taken over all generated clusterings.
			if (clustering.hasEmpty()) {
				emptyCount++;
				continue;
			}
			if (baseClusterer != null) 
				totalIterations+= baseClusterer.getLastIterationCount();
			// Add the current clustering to the criterion ensemble
			criterion.add(clustering);
			if (debug && trial % 20 == 0)
				System.out.print(".");				
		}
		if (baseClusterer != null) {
			// Integer average over the kept clusterings, e.g. 400 iterations over 80 kept gives 5;
			// when every clustering had an empty cluster, none is kept and the sum stays 0.
			totalIterations/= Math.max(1, trial - emptyCount);
			double fracEmpty= (double)emptyCount / trial * 100.0;
			if (debug)
				System.out.print(" iterations=" + totalIterations + " empty=" + (int)fracEmpty + "%");
		}
		// Calculate the stability-based evaluation
		return criterion.evaluate();
	}
	
	/**
	 * Sorts the k-evaluations contained in the score array by depending on the direction of the criterion. An array containing the indices of the sorted elements is returned.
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
	 * Gets the criterion.
	 *
	 * @return the criterion
	 */
	public PairwiseStabilityCriterion getCriterion() {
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
