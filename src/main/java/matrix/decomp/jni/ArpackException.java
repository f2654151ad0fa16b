package matrix.decomp.jni;

/**
 * Thrown when ARPACK cannot be asked for, or fails to compute, the requested eigenpairs.
 */
public class ArpackException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArpackException(String message) {
		super(message);
	}
}
