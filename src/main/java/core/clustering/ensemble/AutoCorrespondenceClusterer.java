package core.clustering.ensemble;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.SoftClustering;
import core.clustering.ensemble.generation.SamplingGenerator;
import core.clustering.ensemble.integration.CorrespondenceIntegrator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.clustering.util.FixedKClusterer;
import core.data.Dataset;
import core.validation.Objective;
import core.validation.stability.util.PairwiseStabilityCriterion;

/**
 * Ensemble clusterer that stops drawing base clusterings once the correspondence integrator's
 * overall membership has stopped changing. The integrator is always a CorrespondenceIntegrator and
 * cannot be replaced.
 */
public class AutoCorrespondenceClusterer extends EnsembleClusterer implements FixedKClusterer {

	static final int DEFAULT_MIN_STABLE_ITERATIONS = 30;

	protected int k;
	protected int minStableIterations = DEFAULT_MIN_STABLE_ITERATIONS;
	protected int lastIterationCount;
	
	public AutoCorrespondenceClusterer(Generator generator, int k) {
		super(generator, new CorrespondenceIntegrator());
		this.generator = generator;
		this.k = k;
	}
	
	public AutoCorrespondenceClusterer(DefaultSamplingClusterer baseClusterer, int k) {
		this(new SamplingGenerator(baseClusterer), k);
	}

	@Override
	public SoftClustering findClusters(Dataset dataset) throws ClusteringException {
		CorrespondenceIntegrator integrator = getIntegrator();
		
		// Pushed to the integrator on every call, so a setK between runs takes effect on the next
		// run.
		integrator.setK(k);

		generator.init(dataset);
		integrator.init(dataset);
		
		lastIterationCount = 0;
		baseAccuracy = 0;
		baseDiversity = 0;

		PairwiseStabilityCriterion criterion = null;
		
		if (baseMeasure != null) {
			criterion = new PairwiseStabilityCriterion(baseMeasure);
		}
		
		Clustering clustering;
		
		System.out.print("Integrating.");
		
		int iteration = 0;
		// Starts as all zeros. Comparisons made before iteration 30 never count toward stability,
		// whatever they find.
		int[] lastOverallMembership = new int[dataset.size()];
		int stableIterations = 0;
		boolean reassignment;
		int[] overallMembership;
		
		while (generator.hasNext()) {
			iteration++;
			
			try {
				clustering = generator.nextClustering();
				
				if (criterion != null) {
					baseAccuracy += baseMeasure.validate(clustering);
					criterion.add(ClusterUtils.toHardClustering(clustering));
				}
				
				integrator.addClustering(clustering);
			} catch (IntegrationException e) {
				throw new ClusteringException("Failed to add base clustering to integrator: " + e);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ClusteringException("Failed to generate base clustering: " + e);
			}
			
			overallMembership = integrator.getCurrentMembership();
			
			reassignment = false;
			
			// Any single object whose overall label changed since the previous iteration marks
			// this iteration as unstable.
			for (int i = 0; i < overallMembership.length; i++) {
				if (overallMembership[i] != lastOverallMembership[i]) {
					reassignment = true;
					break;
				}
			}
			
			// Copies the values instead of keeping the reference, so the next comparison is
			// against this iteration's labels.
			System.arraycopy(overallMembership, 0, lastOverallMembership, 0, overallMembership.length);
			
			// count consecutive iterations without any reassignment once past the warm-up
			if (iteration >= 30 && !reassignment) {
				stableIterations++;
			} else {
				stableIterations = 0;
			}
			
			// The check is strict, so minStableIterations + 1 consecutive stable iterations are
			// needed. With the default of 30, the earliest stop is iteration 60. Iteration always
			// equals the number of clusterings added.
			if (stableIterations > minStableIterations) {
				break;
			}
			
			if (iteration % 20 == 0) {
				System.out.print(".");
			}
		}
		
		lastIterationCount = iteration;
		
		if (criterion != null) {
			baseAccuracy /= iteration;
			// A measure that is maximised gives diversity as 1 minus pairwise stability. Any other
			// objective uses the stability value as it is.
			baseDiversity = baseMeasure.getObjective() == 
							Objective.MAXIMIZE 
							? 1 - criterion.evaluate() : criterion.evaluate();
		}

		criterion = null;
		
		System.gc();

		System.out.println();
		
		try {
			return integrator.findClusters();
		} catch (ClusteringException e) {
			throw new ClusteringException("Failed to integrate base clusterings: " + e);
		}
	}
	
	@Override
	public CorrespondenceIntegrator getIntegrator() {
		return (CorrespondenceIntegrator)integrator;
	}
	
	@Override
	public void setIntegrator(Integrator integrator) {
		throw new IllegalArgumentException("Unable to set integrator. Only "
				+ "the default correspondence integration function may be used" 
				+ " with this clusterer.");
	}
	
	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
	}
	
	/**
	 * Gets the number of iterations performed before the algorithm finished.
	 * Note that this method should only be called after invoking
	 * findClusters(...).
	 * 
	 * @return The number of iterations performed.
	 */
	public int getLastIterationCount() {
		return lastIterationCount;
	}
	
	/**
	 * Gets the minimum number of consecutive iterations for which the 
	 * clustering must have stabilized before completing the search.
	 * 
	 * @return The minimum number of consecutive iterations. 
	 */
	public int getMinStableIterations() {
		return minStableIterations;
	}
	
	/**
	 * Sets the minimum number of consecutive iterations for which the 
	 * clustering must have stabilized before completing the search.
	 * 
	 * @param minStableIterations The minimum number of consecutive iterations.
	 */
	public void setMinStableIterations(int minStableIterations) {
		// Values below 1 are rejected here. The field can also be left at its default.
		if (minStableIterations < 1) {
			throw new IllegalArgumentException(
					"Invalid number of iterations: " + minStableIterations);
		}
		this.minStableIterations = minStableIterations;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() +
			   " (gen=" +
			   generator +
			   " k=" + 
			   k +
			   ")";
	}
	
}
