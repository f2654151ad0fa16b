package misc.util;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Static helpers for double arrays.
 */
public class DoubleArrays {

	private static final Random random = new Random();

	private DoubleArrays() {

	}

	/**
	 * @return the summed absolute difference of a and b
	 */
	public static double absDiff(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.abs(a[i] - b[i]);
		}
		return sum;
	}

	/**
	 * In place, each a[i] becomes f(a[i]).
	 */
	public static void apply(double[] a, DoubleUnaryOperator f) {
		for (int i = 0; i < a.length; i++) {
			a[i] = f.applyAsDouble(a[i]);
		}
	}

	/**
	 * In place, each a[i] becomes f(a[i], b[i]).
	 */
	public static void apply(double[] a, int[] b, DoubleBinaryOperator f) {
		for (int i = 0; i < a.length; i++) {
			a[i] = f.applyAsDouble(a[i], b[i]);
		}
	}

	/**
	 * Fills a with uniform random values in [0,1).
	 */
	public static void fillRandom(double[] a) {
		for (int i = 0; i < a.length; i++) {
			a[i] = random.nextDouble();
		}
	}

	public static double max(double[] a) {
		return a[maxIndex(a)];
	}

	/**
	 * @return the index of the first largest entry
	 */
	public static int maxIndex(double[] a) {
		int index = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] > a[index]) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * @return the index of the first smallest entry
	 */
	public static int minIndex(double[] a) {
		int index = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] < a[index]) {
				index = i;
			}
		}
		return index;
	}

	public static double mean(double[] a) {
		return sum(a) / a.length;
	}

	public static double sum(double[] a) {
		double sum = 0;
		for (double v : a) {
			sum += v;
		}
		return sum;
	}

	/**
	 * @param data column-major values: entry (i,j) is at i + j*rows
	 * @return the rows x cols array with m[i][j] = data[i + j*rows]
	 */
	public static double[][] to2DArray(double[] data, int rows, int cols) {
		double[][] m = new double[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				m[i][j] = data[i + j * rows];
			}
		}
		return m;
	}

	public static double[] toArray(ArrayList<Double> list) {
		double[] a = new double[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}
}
