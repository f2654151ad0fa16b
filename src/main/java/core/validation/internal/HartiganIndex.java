/*
 * Scores a clustering as the natural logarithm of the within-cluster trace over the
 * between-cluster trace, both taken from TraceIndex.calculateTrace; smaller values are preferred.
 */
package core.validation.internal;

import core.clustering.Clustering;
import core.metrics.similarity.SimilarityMetric;
import core.validation.Objective;
import core.validation.ValidationException;

public class HartiganIndex extends TraceIndex {
    /**
     * The default abbreviation of this validation index.
     */
    private static final String DEFAULT_ABBREVIATION = "hart";
    
    public HartiganIndex(SimilarityMetric metric) {
        super(metric);
    }
    
    public HartiganIndex() {
        super();
    }
    
    @Override
    public double validate(Clustering clustering) throws ValidationException {
        double[] traceValues = calculateTrace(clustering);
        // Adding 1e-8 to both traces keeps the division and the log finite when a trace is zero;
        // within 20 and between 80 give ln 0.25, about -1.386.
        return Math.log((traceValues[0] + 1e-8) / (traceValues[1] + 1e-8));
    }
    
    @Override
    public Objective getObjective() {
        return Objective.MINIMIZE;
    }
    
    @Override
    public String toShortString() {
        return DEFAULT_ABBREVIATION;
    }
}
