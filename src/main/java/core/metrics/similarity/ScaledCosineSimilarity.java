/*
 * Cosine similarity of two vectors mapped into [0, 1], with distance as its complement; the
 * inherited matrix builders call these for each object pair.
 */
package core.metrics.similarity;

import matrix.DoubleVector;

/** 
 * Cosine Similarity scaled from the range -1 to 1 into the range 0 to 1.
 */
public class ScaledCosineSimilarity extends AbstractSimilarityMetric {
    @Override
    public double similarity(DoubleVector x, DoubleVector y) {
	double dot;
	double xmg;
	double ymg;
	double cosSim;

	int dimensions = x.size();

	dot = 0.0;
	xmg = 0.0;
	ymg = 0.0;

	for (int dimension = 0; dimension < dimensions; dimension++) {
	    double a = x.getQuick(dimension);
	    double b = y.getQuick(dimension);

	    dot += a * b;
	    xmg += a * a;
	    ymg += b * b;
	}

	cosSim = Math.sqrt(xmg * ymg);
	// A zero vector would divide by zero, so the cosine becomes 0 and the similarity 0.5.
	cosSim = (cosSim != 0) ? dot / cosSim : 0.0;

	// scale from [-1, 1] to [0, 1]
	return (1.0 + cosSim) / 2.0;
    }

    @Override
    public double distance(DoubleVector x, DoubleVector y) {
	// Opposite vectors give cosine -1, similarity 0 and distance 1.
	return 1.0 - this.similarity(x, y);
    }
}
