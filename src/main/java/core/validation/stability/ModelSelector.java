package core.validation.stability;

import core.clustering.ClusteringException;
import core.data.Dataset;

/**
 * Interface for model-based methods for the prediction of the number of clusters k.
 * 
 */
public interface ModelSelector {
	
	/**
	 * Selects the number of clusters k for the dataset and returns an array containing all candidate k values ordered by their k-evaluations. The first value of the array will be the best candidate. 
	 *
	 * @param dataset the dataset
	 * @return the ordered k values
	 * @throws ClusteringException if an error occurs during clustering
	 */
	public int[] selectK(Dataset dataset) throws ClusteringException;
	
	/**
	 * Selects the number of clusters k for the dataset and returns an array containing all candidate k values ordered by their k-evaluations. The k-evaluations are stored in the given array.
	 *
	 * @param dataset the dataset
	 * @param kScores the ordered k-evaluations
	 * @return the ordered k values
	 * @throws ClusteringException if an error occurs during clustering
	 */
	public int[] selectK(Dataset dataset, double[] kScores) throws ClusteringException;

}
