package matrix.util;

import java.util.Arrays;
import java.util.Collection;

import matrix.DoubleVector;
import matrix.dense.DenseVector;

/**
 * Static helpers for vectors. None of them changes its input.
 */
public class VectorUtils {

	private VectorUtils() {

	}

	/**
	 * @return the values of v sorted, largest first when descending
	 */
	public static DenseVector sort(DoubleVector v, boolean descending) {
		return sort(v, descending, new int[v.size()]);
	}

	/**
	 * Sorts stably.
	 * @param indices filled in its first v.size() entries with the positions in v of the sorted
	 *            values
	 * @return the sorted values, largest first when descending
	 */
	public static DenseVector sort(DoubleVector v, boolean descending, int[] indices) {
		int n = v.size();
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		Arrays.sort(order, (i, j) -> descending ? Double.compare(v.getQuick(j), v.getQuick(i)) : Double.compare(v.getQuick(i), v.getQuick(j)));
		DenseVector sorted = new DenseVector(n);
		for (int i = 0; i < n; i++) {
			indices[i] = order[i];
			sorted.setQuick(i, v.getQuick(order[i]));
		}
		return sorted;
	}

	public static double normL2(DoubleVector v) {
		double sum = 0;
		for (int i = 0; i < v.size(); i++) {
			sum += v.getQuick(i) * v.getQuick(i);
		}
		return Math.sqrt(sum);
	}

	public static DenseVector createVector(Collection<Double> values) {
		DenseVector v = new DenseVector(values.size());
		int i = 0;
		for (double value : values) {
			v.setQuick(i++, value);
		}
		return v;
	}

	public static double mean(DoubleVector v) {
		double sum = 0;
		for (int i = 0; i < v.size(); i++) {
			sum += v.getQuick(i);
		}
		return sum / v.size();
	}

	/**
	 * @return the middle value, or the mean of the two middle values at even length
	 */
	public static double median(DoubleVector v) {
		DenseVector sorted = sort(v, false);
		int n = v.size();
		return n % 2 == 1 ? sorted.getQuick(n / 2) : (sorted.getQuick(n / 2 - 1) + sorted.getQuick(n / 2)) / 2;
	}

	/**
	 * @return the values separated by commas
	 */
	public static String toCommaString(DoubleVector v) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < v.size(); i++) {
			buffer.append(i > 0 ? "," : "").append(v.getQuick(i));
		}
		return buffer.toString();
	}
}
