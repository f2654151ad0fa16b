/*
 * Builds a consensus clustering by pulling base clusterings from a Generator one at a time,
 * handing each to an Integrator, and asking the integrator for the combined result once the
 * generator has no more members. Both collaborators are initialised with the same dataset before
 * the loop starts. When an external index is set, each base clustering is also scored, so average
 * accuracy and pairwise diversity can be read after the run. These figures are stored in instance
 * fields, so they describe only the most recent findClusters call.
 */
package core.clustering.ensemble;

import core.clustering.Clusterer;
import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.ensemble.generation.SamplingGenerator;
import core.clustering.util.ClusterUtils;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;
import core.validation.Objective;
import core.validation.external.ExternalValidationIndex;
import core.validation.stability.util.PairwiseStabilityCriterion;

public class EnsembleClusterer implements Clusterer {

	protected Generator generator;
	protected Integrator integrator;
	/**
	 * When null, no per-member scoring happens and baseAccuracy and baseDiversity stay at zero
	 * after findClusters.
	 */
	protected ExternalValidationIndex baseMeasure;
	protected double baseAccuracy;
	protected double baseDiversity;
	protected boolean debug = true;

	public EnsembleClusterer(Generator generator, Integrator integrator) {
		this.generator = generator;
		this.integrator = integrator;
	}
	
	public EnsembleClusterer(DefaultSamplingClusterer baseClusterer, 
											Integrator integrator) {
		this(new SamplingGenerator(baseClusterer), integrator);
	}
	
	@Override
	public Clustering findClusters(Dataset dataset) throws ClusteringException {
		
		// Both calls must come before the first nextClustering or addClustering, since each uses
		// the dataset it is given here.
		generator.init(dataset);
		integrator.init(dataset);
		
		baseAccuracy = 0;
		baseDiversity = 0;

		PairwiseStabilityCriterion criterion = null;
		
		if (baseMeasure != null) {
			criterion = new PairwiseStabilityCriterion(baseMeasure);
		}
		
		Clustering clustering;
		
		int count = 0;
		
		while (generator.hasNext()) {
			try {
				clustering = generator.nextClustering();
				
				if (criterion != null) {
					// Scores are summed here and averaged after the loop, e.g. scores 0.6 and 0.8
					// over two members give 0.7.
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
			
			if (debug && count % 20 == 0) {
				System.out.print(".");
			}
			
			count++;
		}
		
		if (criterion != null) {
			// If the generator yielded nothing, count is zero and the double division gives NaN.
			baseAccuracy /= count;
			// For a maximising index the stability score is turned into 1 minus the score, so a
			// higher value means less agreement between members; stability 0.75 gives diversity
			// 0.25.
			baseDiversity = baseMeasure.getObjective() == 
							Objective.MAXIMIZE 
							? 1 - criterion.evaluate() : criterion.evaluate();
		}

		criterion = null;
		
		System.gc();

		try {
			return integrator.findClusters();
		} catch (IntegrationException e) {
			throw new ClusteringException("Failed to integrate base clusterings: " + e);
		}
	}
	
	public Generator getGenerator() {
		return generator;
	}

	public void setGenerator(Generator generator) {
		this.generator = generator;
	}

	public Integrator getIntegrator() {
		return integrator;
	}

	public void setIntegrator(Integrator integrator) {
		this.integrator = integrator;
	}

	public double getBaseAccuracy() {
		return baseAccuracy;
	}
	
	public double getBaseDiversity() {
		return baseDiversity;
	}
	
	public ExternalValidationIndex getBaseMeasure() {
		return baseMeasure;
	}
	
	public void setBaseMeasure(ExternalValidationIndex baseMeasure) {
		this.baseMeasure = baseMeasure;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() +
			   " (generator=" +
			   generator +
			   " integrator=" +
			   integrator +
			   ")";
	}
	
}
