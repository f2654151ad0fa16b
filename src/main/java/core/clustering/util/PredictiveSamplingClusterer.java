package core.clustering.util;

/**
 * Sampling clusterer with the ability to predict cluster membership for the
 * sample instances.
 */
public interface PredictiveSamplingClusterer extends SamplingClusterer {

	/**
	 * Gets the predicted cluster membership for the examples in the sample set.
	 * 
	 * @return the cluster membership for the sample instances predicted by the
	 *         clustering algorithm, or <code>null</code> if no
	 *         predictions could be made.
	 */
	public int[] getPredictedMembership();

	/**
	 * Turn the prediction mechanism for this algorithm on or off.
	 * 
	 * @param predict <code>true</code> to turn prediction on, or
	 *                <code>false</code> to turn it off.
	 */
	public void setPredict(boolean predict);

	/**
	 * Checks whether prediction of cluster membership is turned on for this
	 * algorithm.
	 * 
	 * @return <code>true</code> if the algorithm has prediction enabled,
	 *         <code>false</code> if it does not.
	 */
	public boolean getPredict();
}
