package core.validation;

/**
 * Interface for validation indices which evaluate clustering of a dataset by
 * assigning a score to each object. This way the ObjectValidator results can be
 * visualized as the data points are colored (according to their scores).
 */
public interface ObjectValidator extends ValidationIndex {
    /**
     * One score per object, usable for coloring the data points.
     */
    public double[] getObjectScores();
}
