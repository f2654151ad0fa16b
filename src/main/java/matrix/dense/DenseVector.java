package matrix.dense;

import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;

import matrix.DoubleVector;

/**
 * A vector backed by one double array, which getData returns live.
 */
public class DenseVector implements DoubleVector {

	protected final double[] data;

	public DenseVector(int n) {
		this.data = new double[n];
	}

	/**
	 * Wraps the array without copying it.
	 */
	public DenseVector(double[] data) {
		this.data = data;
	}

	/**
	 * Copies the values of v.
	 */
	public DenseVector(DoubleVector v) {
		this(v.size());
		for (int i = 0; i < data.length; i++) {
			data[i] = v.getQuick(i);
		}
	}

	public double[] getData() {
		return data;
	}

	@Override
	public int size() {
		return data.length;
	}

	@Override
	public double getQuick(int i) {
		return data[i];
	}

	public void setQuick(int i, double v) {
		data[i] = v;
	}

	public void add(int i, double v) {
		data[i] += v;
	}

	public void zero() {
		Arrays.fill(data, 0);
	}

	public void assign(DoubleUnaryOperator f) {
		for (int i = 0; i < data.length; i++) {
			data[i] = f.applyAsDouble(data[i]);
		}
	}
}
