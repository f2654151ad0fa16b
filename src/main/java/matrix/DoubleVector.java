package matrix;

/**
 * A vector of doubles. Row and column views of matrices are live vectors of this type.
 */
public interface DoubleVector {

	int size();

	/**
	 * @return entry i, without bounds checks
	 */
	double getQuick(int i);

	/**
	 * @return entry i, after checking that i lies within the vector
	 */
	default double get(int i) {
		if (i < 0 || i >= size()) {
			throw new IndexOutOfBoundsException("Index " + i + " outside vector of size " + size());
		}
		return getQuick(i);
	}
}
