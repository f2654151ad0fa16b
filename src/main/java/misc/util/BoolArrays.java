package misc.util;

import java.util.Arrays;
import java.util.Random;

/**
 * Static helpers for boolean arrays.
 */
public class BoolArrays {

	private static final Random random = new Random();

	private BoolArrays() {

	}

	public static boolean[] copy(boolean[] a) {
		return Arrays.copyOf(a, a.length);
	}

	/**
	 * @return the number of entries equal to v
	 */
	public static int count(boolean[] a, boolean v) {
		int count = 0;
		for (boolean b : a) {
			if (b == v) {
				count++;
			}
		}
		return count;
	}

	public static boolean[] create(int n, boolean v) {
		boolean[] a = new boolean[n];
		Arrays.fill(a, v);
		return a;
	}

	/**
	 * @return a random mask in which each entry is true with probability ratio
	 */
	public static boolean[] createRandom(int n, double ratio) {
		boolean[] a = new boolean[n];
		for (int i = 0; i < n; i++) {
			a[i] = random.nextDouble() < ratio;
		}
		return a;
	}
}
