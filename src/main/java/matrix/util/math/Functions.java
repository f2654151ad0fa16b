package matrix.util.math;

import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Function objects for the elementwise operations of matrices, vectors and arrays. In the binary
 * functions x is the entry being changed and y the other operand.
 */
public class Functions {

	/** x*y */
	public static final DoubleBinaryOperator mult = (x, y) -> x * y;

	/** x/y, and 0 where y is 0 */
	public static final DoubleBinaryOperator safeDiv = (x, y) -> y == 0 ? 0 : x / y;

	/** y/x, and 0 where x is 0 */
	public static final DoubleBinaryOperator safeInvDiv = (x, y) -> x == 0 ? 0 : y / x;

	private Functions() {

	}

	/** x/b */
	public static DoubleUnaryOperator div(final double b) {
		return x -> x / b;
	}

	/** x+b */
	public static DoubleUnaryOperator plus(final double b) {
		return x -> x + b;
	}

	/** 1/x */
	public static DoubleUnaryOperator inv() {
		return x -> 1 / x;
	}

	/** 1/sqrt(x) */
	public static DoubleUnaryOperator invSqrt() {
		return x -> 1 / Math.sqrt(x);
	}

	/** b where x equals a, else x */
	public static DoubleUnaryOperator replace(final double a, final double b) {
		return x -> x == a ? b : x;
	}
}
