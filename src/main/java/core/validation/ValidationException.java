package core.validation;

/**
 * An indicator for a problem in the validation of a clustering.
 */
public class ValidationException extends Exception {

    /**
     * Creates a new instance of this class with the given message.
     * 
     * @param message
     *            The description of the problem that occured.
     */
    public ValidationException(String message) {
	super(message);
    }

    @Override
    public String toString() {
	// Prefixes the class name to the message.
	return "ValidationException: " + getMessage();
    }

    /**
     * A fixed value keeps serialized instances readable across recompiles.
     */
    static final long serialVersionUID = -3324355624536536241L;
}
