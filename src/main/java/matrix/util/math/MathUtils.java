package matrix.util.math;

import java.util.Random;

/**
 * Static numeric helpers.
 */
public class MathUtils {

	private static final Random random = new Random();

	private MathUtils() {

	}

	/**
	 * @return a uniform random integer in [0,n)
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * @return the logarithm of x to the given base
	 */
	public static double log(double x, double base) {
		return Math.log(x) / Math.log(base);
	}
}
