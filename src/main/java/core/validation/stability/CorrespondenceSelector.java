package core.validation.stability;

import core.clustering.Clusterer;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.SoftClustering;
import core.clustering.ensemble.Generator;
import core.clustering.ensemble.generation.IterativeGenerator;
import core.clustering.ensemble.generation.RandomClusteringGenerator;
import core.clustering.ensemble.generation.SamplingGenerator;
import core.clustering.ensemble.integration.CorrespondenceIntegrator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.validation.Objective;
import core.validation.ValidationException;
import core.validation.fuzzy.FuzzyValidationIndex;

import java.util.ArrayList;

import matrix.dense.DenseVector;

/**
 * Selects the number of clusters k by maximizing the evaluation of the consensus clustering computed by iterative pairwise integration of aligned clusterings.
 * 
 */
public class CorrespondenceSelector extends EnsembleSelector {
	
	/**
	 * The integrator used to compute consensus clusterings.
	 */
	protected CorrespondenceIntegrator integrator;
	
	/**
	 * The internal validation index used to evaluate a consensus clustering.
	 */
	protected FuzzyValidationIndex validationIndex;
	
	/**
	 * Stores each consensus clustering.
	 */
	public ArrayList<HardClustering> clusterings= new ArrayList<>();
	
	/**
	 * If true, writes evaluation values and other debug statements to the standard output stream.
	 */
	protected boolean debug= true;

	/**
	 * Creates a selector with a range of values for k.
	 *
	 * @param validationIndex the validation index
	 * @param generator the clustering ensemble generator
	 * @param kMin the minimum value for k
	 * @param kMax the maximum value for k
	 */
	public CorrespondenceSelector(FuzzyValidationIndex validationIndex, IterativeGenerator generator, int kMin, int kMax) {
		// The integrator is created once and reused for every k; evaluateK sets its k and
		// re-initializes it before each generated sequence.
		super(generator, kMin, kMax);
		this.validationIndex= validationIndex;
		integrator= new CorrespondenceIntegrator();
	}
	
	/**
	 * Creates a selector with a range of values for k based on a sampling clusterer.
	 *
	 * @param validationIndex the validation index
	 * @param clusterer the sampling clusterer
	 * @param members the number of ensemble members
	 * @param kMin the minimum value for k
	 * @param kMax the maximum value for k
	 * @param backfit if true, uses backfitting
	 */
	public CorrespondenceSelector(FuzzyValidationIndex validationIndex, DefaultSamplingClusterer clusterer, int members, int kMin, int kMax, boolean backfit) {
		this(validationIndex, new SamplingGenerator(clusterer, members, backfit), kMin, kMax);
	}
	
	/**
	 * Evaluates a number of clusters k by computing an evaluation of the consensus clustering given by an integrator over the sequence of clusterings generated. The evaluation is normalized by the evaluation obtained for a sequence of random clusterings.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @return the evaluation of the consensus clustering
	 * @throws ClusteringException if an error occurs during clustering
	 */
	@Override
	protected double evaluateK(Dataset dataset, int k) throws ClusteringException {
		if (debug)
			System.out.print("K=" + k);
		
		// Defaults are full sampling and 80 members; they are replaced by the generator's own
		// settings below.
		double expectedValue= 0.0;
		double samplingRatio= 1.0;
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
		// The random sequence is evaluated first with an expected value of 0.0, so it is never
		// normalized itself; its result becomes the reference for the actual sequence.
		randomGenerator.init(dataset);
		if (debug)
			System.out.print(" Expected:");
		// Evaluate the sequence of consensus clusterings produced by the random generator
		expectedValue= evaluateK(dataset, k, randomGenerator, 0.0);
		if (debug)
			System.out.print(" Actual:  ");
		
		// Update the number of clusters on the clustering ensemble generator
		generator.getBaseClusterer().setK(k);
		// The generator is set to k and reset only after the random pass, so the actual sequence
		// starts fresh for this k.
		generator.reset();
		// Evaluate the sequence of consensus clusterings produced by the clustering ensemble generator
		return evaluateK(dataset, k, generator, expectedValue);
	}
	
	/**
	 * Evaluates a generated sequence of clusterings for a given number of clusters k. Each clustering in the sequence is integrated with the others by the integrator and the validation index is used to evaluate the resulting consensus clustering. This method also normalizes the evaluation. If the absolute value of the provided expected value is greater than 1e-8, it is used to normalize the actual evaluation; otherwise no normalization is performed.
	 *
	 * @param dataset the dataset
	 * @param k the number of clusters
	 * @param kGenerator the clustering ensemble generator configured for clustering with k clusters
	 * @param expectedValue the expected evaluation
	 * @return the resulting evaluation
	 * @throws ClusteringException if an error occurs during clustering
	 */
	protected double evaluateK(Dataset dataset, int k, Generator kGenerator, double expectedValue) throws ClusteringException {		
		DefaultSamplingClusterer baseClusterer= null;
		// Update the number of clusters used by the integrator
		integrator.setK(k);
		if (kGenerator instanceof IterativeGenerator) { 
			// Get the base clusterer of the generator
			Clusterer clusterer= ((IterativeGenerator)kGenerator).getBaseClusterer();
			if (clusterer instanceof DefaultSamplingClusterer) {
				baseClusterer= (DefaultSamplingClusterer)clusterer;
				// Initialize the integrator with a reference clustering for correspondence matching
				integrator.init(dataset, baseClusterer.findClusters(dataset));
			}
		}
		// This is reached when the generator is not iterative or its base clusterer is not a
		// DefaultSamplingClusterer; no reference clustering is used then.
		if (baseClusterer == null) {
			// Initialize the integrator without a reference clustering for correspondence matching
			integrator.init(dataset);
		}
		int trial= 0, emptyCount= 0, totalIterations= 0;
		while (kGenerator.hasNext()) {
			trial++;
			// Get the next hard k-clustering from the generator
			HardClustering clustering= ClusterUtils.toHardClustering(kGenerator.nextClustering());
			// Clusterings with an empty cluster are left out of the consensus. They still count in
			// trial, so the empty percentage is taken over all generated clusterings.
			if (clustering.hasEmpty()) {
				emptyCount++;
				continue;
			}
			if (baseClusterer != null) {
				// The iteration count is read right after nextClustering, before the next run
				// replaces it.
				totalIterations+= baseClusterer.getLastIterationCount();
			}
			// Add the current clustering to the integrator
			integrator.addClustering(clustering);
			if (trial % 20 == 0 && debug)
				System.out.print(".");
		}
		// Compute the resulting consensus clustering
		SoftClustering finalClustering= integrator.findClusters();
		// Every call appends one consensus, so each k adds two entries: the random one first, then
		// the actual one.
		clusterings.add(ClusterUtils.toHardClustering(finalClustering));
		// Compute the evaluation of the consensus clustering
		double evaluation;
		try {
			evaluation= validationIndex.validate(finalClustering);
		}
		catch(ValidationException e) {
			// Only the message of the ValidationException is carried into the ClusteringException.
			throw new ClusteringException("Failed to validate final clustering: " + e.getMessage());
		}
		if (baseClusterer != null) {
			// Integer average over the kept clusterings, e.g. 400 iterations over 80 kept gives 5;
			// when every clustering had an empty cluster, none is kept and the sum stays 0.
			totalIterations/= Math.max(1, trial - emptyCount);
			// Percentage of generated clusterings that were skipped, e.g. 8 of 80 gives 10.
			double fracEmpty= (double)emptyCount / trial * 100.0;
			if (debug)
				System.out.print(" iterations=" + totalIterations + " empty=" + (int)fracEmpty + "%");
		}
		// If the expected evaluation is given, normalize the evaluation
		if (Math.abs(expectedValue) > 1e-8) {
			if (validationIndex.getObjective() == Objective.MINIMIZE) {
				// For minimisation, normalize with a ratio
				evaluation/= expectedValue;
			}
			else {
				// For maximisation, normalize with a linear transform
				evaluation= (evaluation - expectedValue) / (1.0 - expectedValue);
			}
			if (debug)
				System.out.printf(" => %.2f", evaluation);
		}
		// The line ends only when a base clusterer was used, so the random pass and the actual
		// pass print on one line.
		if (baseClusterer != null && debug)
			System.out.println();
		return evaluation;
	}
	
	/**
	 * Sorts the k-evaluations contained in the score array by depending on the direction of the validation index. An array containing the indices of the sorted elements is returned.
	 *
	 * @param scores the k-evaluations
	 * @return the ordered indices
	 */
	@Override
	protected int[] rankK(DenseVector scores) {
		// The direction comes from the validation index and must be set before the base ranking
		// sorts.
		maximizeScores= validationIndex.getObjective() == Objective.MAXIMIZE;
		return super.rankK(scores);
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
			.append(" (").append("kMin=").append(kMin).append(" kMax=").append(kMax)
			.append(" val=").append(validationIndex.getClass().getSimpleName())
			.append(")")
			.toString();
	}

}
