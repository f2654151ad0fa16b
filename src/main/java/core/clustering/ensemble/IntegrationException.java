/*
 * Thrown when an integrator cannot take a base clustering or form a consensus; toString reports it
 * with the ClusteringException label.
 */
package core.clustering.ensemble;

import core.clustering.ClusteringException;

public class IntegrationException extends ClusteringException {

	static final long serialVersionUID = -3828545543766246312L;

	public IntegrationException(String message) {
		super(message);
	}
	
	@Override
	public String toString() {
		return "ClusteringException: " + getMessage();    	
	}
	
}
