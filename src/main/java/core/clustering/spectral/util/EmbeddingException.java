/*
 * Checked exception for a failed spectral embedding; toString shows the class name and message.
 */
package core.clustering.spectral.util;

public class EmbeddingException extends Exception {

	static final long serialVersionUID = -3888335356334326748L;
	
	public EmbeddingException(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		return "EmbeddingException: "+this.getMessage();
	}

}
