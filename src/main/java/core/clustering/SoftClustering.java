package core.clustering;

import core.data.Dataset;

import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;
import matrix.util.VectorUtils;

/**
 * Represents a partitional clustering that uses continuous/soft membership boundaries.
 * Each object (row/vector) in a data matrix can be assigned a floating point weight
 * in each cluster. Assignment is done using a membership matrix indicating membership
 * strength.
 * 
 * @see Clustering, HardClustering
 *
 */
public class SoftClustering extends Clustering {

	/**
	 * Fuzzy membership matrix specifying each object's strength in each cluster.
	 */
	protected DenseMatrix V;
	
	/**
	 * Constructor for empty clustering on the given {@link Dataset}.
	 * 
	 * @param dataset Dataset to cluster
	 * @param k Number of clusters
	 */
	public SoftClustering(Dataset dataset, int k) {
		super(dataset, k);
		
		// V has one row per object and one column per cluster.
		this.V = new DenseMatrix(dataset.size(), k);
	}
	
	public SoftClustering(Dataset dataset, SoftClustering originalClustering) {
		// Shares the original's V rather than copying it, so weight changes through either
		// clustering show in both.
		super(dataset, originalClustering.size());
		
		if(originalClustering.getWeights().rows() != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new clustering from original clustering on dataset of different size.");
		}
		
		this.V = originalClustering.getWeights();
	}
	
	public SoftClustering(Dataset dataset, DenseMatrix V) {
		// k is taken from V's column count, so a matrix with no columns is rejected by the
		// Clustering constructor. V is kept by reference.
		super(dataset, V.columns());
		
		if(V.rows() != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new soft clustering from membership matrix on dataset of different size.");
		}
		
		this.V = V;
	}
	
	/**
	 * Returns the fuzzy degree of membership an object with the given index has with respect
	 * to the given cluster.
	 * 
	 * @param obIndex Object index
	 * @param clusterIndex Cluster index
	 * @return Fuzzy membership between [0,inf)
	 */
	public double getWeight(int obIndex, int clusterIndex) {
		if(obIndex<0 || obIndex>=V.rows())
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		return V.getQuick(obIndex, clusterIndex);
	}
	
	public void setWeight(int obIndex, int clusterIndex, double weight) {
		if(obIndex<0 || obIndex>=V.rows())
			throw new IllegalArgumentException("Invalid object index "+obIndex);
		
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index "+clusterIndex);
		
		V.setQuick(obIndex, clusterIndex, weight);
	}
	
	public void assignWeights(DenseMatrix V) {
		// Dimensions are checked before any value is written, so a mismatched matrix leaves V
		// untouched.
		if(MatrixUtils.isSameDimensions(V, this.V) == false) {
			throw new IllegalArgumentException("Cannot assign object weights from matrix of size "+ V.rows() + "x" + V.columns());
		}
		
		this.V.assign(V);
	}

	public void clear(int clusterIndex) {
		// Only this cluster's column is zeroed. The other weights of each object are left as they
		// are.
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		// set all element weights to zero for the given cluster
		int n = V.rows();
		for(int obIndex=0;obIndex<n;obIndex++) {
			V.setQuick(obIndex, clusterIndex, 0.0);
		}
	}
	
	public DenseMatrix getWeights() {
		return V;
	}
	
	/**
	 * Returns an exact copy of this clustering. But membership matrix values are deep copied.
	 * 
	 * @return A copy of the dataset and clustering.
	 */
	public SoftClustering copy() {
		// dupe is built from the same dataset and k, so its matrix has the same shape as V and the
		// raw arrays line up for copying.
		SoftClustering dupe = new SoftClustering(this.dataset, this.k);
		
		double[] data = this.V.getData();
		double[] dupeData = dupe.getWeights().getData();
		System.arraycopy(data, 0, dupeData, 0, data.length);
		
		return dupe;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		for(int clusterIndex=0;clusterIndex<k;clusterIndex++) {
			// One line per cluster, listing that column's object weights.
			buffer.append("C"+clusterIndex+":{"+ VectorUtils.toCommaString(V.viewColumn(clusterIndex)) + "}");
			buffer.append("\n");
		}
		
		return buffer.toString();
	}

}
