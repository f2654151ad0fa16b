package core.clustering;

import core.data.Dataset;

import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;
import matrix.util.VectorUtils;

/**
 * Represents a Biclustering that simultaneously clusters rows (objects) and columns (features) of a dataset.
 * For each column (feature) there is a vector indicating a fuzzy degree of membership to each cluster. 
 * In soft clustering, the membership of each column is enumerated by a floating point value that indicates
 * the fuzzy degree of membership it has with respect to each cluster.
 * 
 * @see SoftClustering
 *
 */
public class SoftBiclustering extends SoftClustering implements Biclustering {
	/**
	 * Fuzzy membership matrix specifying each feature's weight in each cluster.
	 */
	protected DenseMatrix U;
	
	/**
	 * Constructor for empty clustering on the given {@link Dataset}.
	 * 
	 * @param dataset Dataset to cluster
	 * @param k Number of clusters
	 */
	public SoftBiclustering(Dataset dataset, int k) {
		super(dataset, k);
		
		// U has one row per feature and one column per cluster.
		this.U = new DenseMatrix(dataset.features(), k);
	}
	
	public SoftBiclustering(Dataset dataset, SoftBiclustering originalBiclustering) {
		// Shares V (through SoftClustering) and U with the original, so changes through either
		// clustering show in both. The object count is checked in super before the feature count
		// below.
		super(dataset, originalBiclustering);
		
		if(originalBiclustering.getFeatureWeights().rows() != dataset.features()) {
			throw new IllegalArgumentException("Cannot create new clustering from original clustering on dataset with different number of dimensions.");
		}
		
		this.U = originalBiclustering.getFeatureWeights();
	}
	
	public SoftBiclustering(Dataset dataset, DenseMatrix V, DenseMatrix U) {
		// V fixes k through SoftClustering. U is kept by reference, and only its row count is
		// checked here.
		super(dataset, V);
		
		if(U.rows() != dataset.features()) {
			throw new IllegalArgumentException("Cannot create new soft clustering from feature membership matrix with different number of dimensions.");
		}
		
		this.U = U;
	}
	
	/**
	 * Returns the fuzzy degree of membership a feature with the given index has with respect
	 * to the given cluster.
	 * 
	 * @param featureIndex Feature index
	 * @param clusterIndex Cluster index
	 * @return Fuzzy membership between [0,inf)
	 */
	public double getFeatureWeight(int featureIndex, int clusterIndex) {
		if(featureIndex<0 || featureIndex>=U.rows())
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		return U.getQuick(featureIndex, clusterIndex);
	}
	
	public void setFeatureWeight(int featureIndex, int clusterIndex, double weight) {
		if(featureIndex<0 || featureIndex>=U.rows())
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		U.setQuick(featureIndex, clusterIndex, weight);
	}
	
	public void assignFeatureWeights(DenseMatrix U) {
		// Checked against the current U before anything is written, so a mismatched matrix leaves
		// U unchanged.
		if(MatrixUtils.isSameDimensions(U, this.U) == false) {
			throw new IllegalArgumentException("Cannot assign features weights from matrix of size "+U.rows()+"x"+U.columns());
		}
		
		this.U.assign(U);
	}

	@Override
	public void clear(int clusterIndex) {
		// super validates clusterIndex and zeroes the object column before this loop zeroes the
		// feature column.
		super.clear(clusterIndex);
		
		// set all feature weights to zero for the given cluster
		int m = U.rows();
		for(int featureIndex=0;featureIndex<m;featureIndex++) {
			U.setQuick(featureIndex, clusterIndex, 0.0);
		}
	}
	
	/**
	 * Returns the actual membership matrix where rows are features and columns are membership weights
	 * in each cluster.
	 * 
	 * @return Membership matrix
	 */
	public DenseMatrix getFeatureWeights() {
		return U;
	}
	
	/**
	 * Returns an exact copy of this clustering. But membership matrix values are deep copied.
	 * 
	 * @return A copy if the dataset and clustering.
	 */
	@Override
	public SoftBiclustering copy() {
		// dupe has the same dataset and k, so both of its matrices have the same shapes as V and
		// U, and the raw arrays line up for copying.
		SoftBiclustering dupe = new SoftBiclustering(this.dataset, this.k);
		
		double[] elData = this.V.getData();
		double[] dupeElData = dupe.getWeights().getData();
		System.arraycopy(elData, 0, dupeElData, 0, elData.length);
		
		double[] featureData = this.U.getData();
		double[] dupeFeatureData = dupe.getFeatureWeights().getData();
		System.arraycopy(featureData, 0, dupeFeatureData, 0, featureData.length);
		
		return dupe;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		for(int clusterIndex=0;clusterIndex<k;clusterIndex++) {
			// For each cluster, the object weight column comes first, then the feature weight
			// column.
			buffer.append("C"+clusterIndex+":{"+ VectorUtils.toCommaString(V.viewColumn(clusterIndex)) + "}");
			buffer.append(			"{"+ VectorUtils.toCommaString(U.viewColumn(clusterIndex)) + "}");
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

}
