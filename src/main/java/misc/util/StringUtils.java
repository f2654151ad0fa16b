package misc.util;

/**
 * Static helpers for strings and string arrays.
 */
public class StringUtils {

	private StringUtils() {

	}

	/**
	 * @return the lowest index of s in a (null entries are skipped), or -1
	 */
	public static int indexOf(String[] a, String s) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] != null && a[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isContained(String[] a, String s) {
		return indexOf(a, s) >= 0;
	}

	/**
	 * @return true for null, empty or whitespace-only strings
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
