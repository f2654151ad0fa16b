/*
 * Checked exception that Clusterer.findClusters declares for failures while forming a clustering.
 */
package core.clustering;

public class ClusteringException extends Exception {

	static final long serialVersionUID = -3888355125666246748L;
	
	public ClusteringException(String message) {
        super(message);
    }

    /**
     * Prints the short class name instead of the default fully qualified
     * "core.clustering.ClusteringException" prefix.
     */
    public String toString() {
        return "ClusteringException: " + getMessage();
    }

}
