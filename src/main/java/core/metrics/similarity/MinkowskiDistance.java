package core.metrics.similarity;

import matrix.DoubleVector;

/**
 * Minkowski distance, a generalization of the Euclidean distance. Parameter
 * <i>p</i> can be used to set the degree of this distance.
 */
public class MinkowskiDistance extends AbstractSimilarityMetric {

    private static final int DEFAULT_P = 1;

    protected int p;

    /**
     * Creates a new instance of MinkowskiDistance using the given value of the
     * <i>p</i> parameter.
     * 
     * @param p
     *            The order of the Minkowski distance, i.e. the value of
     *            <i>p</i>
     */
    public MinkowskiDistance(int p) {
	// Goes through the setter so p < 1 is rejected here as well.
	this.setExponent(p);
    }

    /**
     * Creates a new instance of MinkowskiDistance.
     */
    public MinkowskiDistance() {
	this(DEFAULT_P);
    }

    @Override
    public double distance(DoubleVector x, DoubleVector y) {
	double dist;

	int dimensions = x.size();

	dist = 0.0;

	for (int dimension = 0; dimension < dimensions; dimension++) {
	    double d = x.get(dimension) - y.get(dimension);
	    dist += Math.pow(Math.abs(d), this.p);
	}
	// Since p >= 1, the root 1/p is finite. Differences (3, 4) give 5 for p = 2 and 7 for p = 1.
	dist = Math.pow(dist, (1 / (double) this.p));

	return dist;
    }

    @Override
    public double similarity(DoubleVector x, DoubleVector y) {

	// Maps distance into (0, 1], with 1 for identical vectors.
	return Math.exp(-this.distance(x, y));
    }

    /**
     * Returns the value of the exponent <i>p</i>.
     */
    public int getExponent() {
	return this.p;
    }

    /**
     * Sets the exponent <i>p</i> used to create the Minkowski distance.
     * @exception IllegalArgumentException
     *                If the exponent is less than one.
     */
    public void setExponent(int p) {
	if (p < 1) {
	    throw new IllegalArgumentException("Invalid exponent value " + p
		    + ". Exponent should be positive.");
	}
	this.p = p;
    }

    @Override
    public String toString() {
	return getClass().getSimpleName() + " (p=" + this.p + ")";
    }
}
