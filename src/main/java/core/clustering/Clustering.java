package core.clustering;

import core.data.Dataset;

/**
 * Generic hierarchy for all types of clusters.
 *
 */
public abstract class Clustering {
	
	/**
	 * Number of clusters
	 */
	protected int k;
	
	/**
	 * The dataset for this clustering.
	 */
	protected Dataset dataset;
	
	/**
	 * Title of this clustering.
	 */
	protected String name;
	
	/**
	 * Names for cluster identifiers.
	 */
	protected String[] clusterNames;
	
	/**
	 * Constructor for creating a new clustering on the given {@link Dataset}.
	 * 
	 * @param dataset Dataset to cluster
	 * @param k Number of clusters, must be positive
	 */
	public Clustering(Dataset dataset, int k) {
		// k is checked before dataset, so k < 1 with a null dataset reports the cluster count
		// rather than the null.
		if(k < 1) {
			throw new IllegalArgumentException("Number of clusters must be positive (k="+k+")");
		}
		if(dataset == null) {
			throw new NullPointerException("Cannot create clustering on NULL dataset");
		}
		this.k = k;
		this.dataset = dataset;
		// An empty name keeps toString free of the ":name" suffix.
		this.name = "";
		// Every cluster name stays null until setClusterName is called for it.
		this.clusterNames = new String[k];
	}
	
	/**
	 * Gets the {@link Dataset} for this clustering.
	 * 
	 * @return The dataset.
	 */
	public Dataset getDataset() {
		return dataset;
	}

	/**
	 * Number of clusters
	 */
	public int size() {
		// This is the cluster count k, not the number of objects in the dataset.
		return k;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getClusterName(int clusterIndex) {
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		return this.clusterNames[clusterIndex];
	}
	
	public void setClusterName(int clusterIndex, String name) {
		if(clusterIndex<0 || clusterIndex>=k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		this.clusterNames[clusterIndex] = name;
	}
	
	/**
	 * Returns an exact copy of this clustering. But membership information is deep copied.
	 * 
	 * @return A copy if the dataset and clustering.
	 */
	public abstract Clustering copy();
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getSimpleName());
		
		if(this.name != null && this.name.length() != 0) {
			buffer.append(":"+this.name);
		}
		
		// For example "HardClustering:genes(k=3)", or "HardClustering(k=3)" when unnamed.
		buffer.append("(k="+size()+")");

		return buffer.toString();
	}

}
