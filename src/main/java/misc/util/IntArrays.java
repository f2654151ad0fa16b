package misc.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Static helpers for int arrays.
 */
public class IntArrays {

	private IntArrays() {

	}

	public static boolean contains(int[] a, int v) {
		for (int x : a) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	public static int[] create(int n, int v) {
		int[] a = new int[n];
		Arrays.fill(a, v);
		return a;
	}

	public static int max(int[] a) {
		return a[maxIndex(a)];
	}

	public static int min(int[] a) {
		int min = a[0];
		for (int x : a) {
			min = Math.min(min, x);
		}
		return min;
	}

	/**
	 * @return the index of the first largest entry
	 */
	public static int maxIndex(int[] a) {
		int index = 0;
		for (int i = 1; i < a.length; i++) {
			if (a[i] > a[index]) {
				index = i;
			}
		}
		return index;
	}

	public static double mean(int[] a) {
		double sum = 0;
		for (int x : a) {
			sum += x;
		}
		return sum / a.length;
	}

	/**
	 * Sorts stably without changing a.
	 * @param indices filled with the positions of a in sorted order
	 * @return the sorted values
	 */
	public static int[] sort(int[] a, boolean descending, int[] indices) {
		Integer[] order = new Integer[a.length];
		for (int i = 0; i < a.length; i++) {
			order[i] = i;
		}
		Comparator<Integer> byValue = Comparator.comparingInt(i -> a[i]);
		Arrays.sort(order, descending ? byValue.reversed() : byValue);
		int[] sorted = new int[a.length];
		for (int i = 0; i < a.length; i++) {
			indices[i] = order[i];
			sorted[i] = a[order[i]];
		}
		return sorted;
	}

	public static int[] toArray(ArrayList<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}
}
