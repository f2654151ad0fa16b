/*
 * Computes a ratio of the two trace values from TraceIndex.calculateTrace. The between-cluster
 * value is divided by k - 1 and the within-cluster value by n - k, and larger results are
 * preferred.
 */
package core.validation.internal;

import core.clustering.Clustering;
import core.metrics.similarity.SimilarityMetric;
import core.validation.Objective;
import core.validation.ValidationException;

public class CHIndex extends TraceIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "ch";
    
    public CHIndex(SimilarityMetric metric) {
        super(metric);
    }
    
    public CHIndex() {
        super();
    }

    @Override
    public double validate(Clustering clustering) throws ValidationException {
        int n = clustering.getDataset().size();
        int k = clustering.size();

        // With n = 100, k = 4, between 30 and within 60, the result is (30 / 3) / (60 / 96) = 10 /
        // 0.625 = 16.
        double[] traceValues = calculateTrace(clustering);
        
        // Between-cluster trace per k - 1 over within-cluster trace per n - k
        return (traceValues[1] / (k - 1)) / (traceValues[0] / (n - k));
    }
    
    @Override
    public Objective getObjective() {
        return Objective.MAXIMIZE;
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }

}
