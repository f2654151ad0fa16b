package core.metrics.similarity;

import core.data.Dataset;

import matrix.DoubleVector;
import matrix.SymMatrix;

/**
 * Interface for classes implementing a similarity metric. Similarity metrics
 * considered here are functions that take two vectors and produce double
 * precision distance. The real distance, from the metric point of view, must be
 * at least positive try to be proper metrics.
 */
public interface SimilarityMetric {

    /**
     * Computes distance between two vectors.
     * 
     * @param x
     *            The first vector.
     * @param y
     *            The second vector.
     * 
     * @return Returns the distance between x and y.
     */
    public double distance(DoubleVector x, DoubleVector y);

    /**
     * @param x
     *            The first vector.
     * @param y
     *            The second vector.
     * 
     * @return Returns the similarity between x and y.
     */
    public double similarity(DoubleVector x, DoubleVector y);

    /**
     * Calculates a distance matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the distance matrix is to be calculated.
     * 
     * @return Returns the calculated distance matrix.
     */
    public SymMatrix buildDistanceMatrix(Dataset data);

    /**
     * Calculates a similarity matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the similarity matrix is to be
     *            calculated.
     * 
     * @return Returns the calculated similarity matrix.
     */
    public SymMatrix buildSimilarityMatrix(Dataset data);
}
