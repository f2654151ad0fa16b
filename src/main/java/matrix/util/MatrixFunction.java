package matrix.util;

/**
 * A function of a matrix entry and its position.
 */
public interface MatrixFunction {

	double apply(int row, int column, double value);
}
