package core.metrics.similarity;

import matrix.DoubleVector;

/**
 * Euclidean distance, its value is never negative. If the value is zero, the
 * two vectors are identical.
 */
public class EuclideanDistance extends AbstractSimilarityMetric {
    @Override
    public double distance(DoubleVector x, DoubleVector y) {
	double dist;

	int dimensions = x.size();

	dist = 0.0;

	for (int dimension = 0; dimension < dimensions; dimension++) {
	    double d = x.get(dimension) - y.get(dimension);
	    dist += d * d;
	}
	dist = Math.sqrt(dist);

	return dist;
    }

    @Override
    public double similarity(DoubleVector x, DoubleVector y) {

	// Maps distance into (0, 1]: 1 for identical vectors, about 0.368 at distance 1.
	return Math.exp(-this.distance(x, y));
    }
}
