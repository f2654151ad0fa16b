package core.clustering;

import core.data.Dataset;

import java.util.Arrays;

/**
 * Represents a Biclustering that simultaneously clusters rows (objects) and columns (features) of a dataset.
 * In hard clustering, the membership of each column is enumerated by index, or (-1) for unassigned.
 * 
 * @see HardClustering
 *
 */
public class HardBiclustering extends HardClustering implements Biclustering {
	/**
	 * Membership list by column index.
	 */
	protected int[] featureMembership;
	
	/**
	 * Number of features assigned to each cluster.
	 */
	protected int[] featureClusterSizes;
	
	/**
	 * Constructor for empty clustering on the given {@link Dataset}.
	 * 
	 * @param dataset Dataset to cluster
	 * @param k Number of clusters
	 */
	public HardBiclustering(Dataset dataset, int k) {
		// Object arrays come from HardClustering. Features start unassigned (-1), with a zero
		// feature count for every cluster.
		super(dataset, k);
		
		this.featureMembership = new int[dataset.features()];
		// Clear feature membership so that there are no cluster assignments
		Arrays.fill(featureMembership, -1);
		
		this.featureClusterSizes = new int[k];
	}
	
	public HardBiclustering(Dataset dataset, HardBiclustering originalBiclustering) {
		// As in the HardClustering copy constructor, the arrays are shared with the original
		// rather than copied, and that includes the feature arrays below. Changes through either
		// biclustering show in both. The object-count check runs in super before the feature-count
		// check here.
		super(dataset, originalBiclustering);
		
		if(originalBiclustering.featureMembership.length != dataset.features()) {
			throw new IllegalArgumentException("Cannot create new biclustering from original clustering on dataset with different number of features.");
		}
		
		this.featureMembership = originalBiclustering.getFeatureMembership();
		
		this.featureClusterSizes = originalBiclustering.getFeatureClusterSizes();
	}
	
	/**
	 * Returns the cluster of the feature with the given index. 
	 * 
	 * @param featureIndex Feature index
	 * @return Cluster index in range [-1,<tt>size()</tt>) or -1 for unassigned
	 */
	public int getFeatureClusterIndex(int featureIndex) {
		// The result is -1 or a cluster index in [0, k).
		if(featureIndex<0 || featureIndex>=this.featureMembership.length)
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		// return the cluster index or -1 for unassigned
		return featureMembership[featureIndex];
	}
	
	/**
	 * Returns <tt>true</tt> if the feature is assigned a cluster.
	 * 
	 * @param featureIndex Feature index
	 * @return <tt>true</tt> if feature has a member index other than -1
	 */
	public boolean isFeatureAssigned(int featureIndex) {
		if(featureIndex<0 || featureIndex>=this.featureMembership.length)
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		if(featureMembership[featureIndex] == -1) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns <tt>true</tt> if the feature is assigned the specified cluster.
	 * 
	 * @param featureIndex Feature index
	 * @param clusterIndex Cluster index
	 * @return <tt>true</tt> if the feature is assigned the cluster
	 */
	public boolean isFeatureAssigned(int featureIndex, int clusterIndex) {
		// clusterIndex is not range-checked, so passing -1 returns true for an unassigned feature.
		if(featureIndex<0 || featureIndex>=this.featureMembership.length)
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		if(featureMembership[featureIndex] == clusterIndex) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Assigns the feature to a cluster. 
	 * 
	 * @param featureIndex Feature index
	 * @param clusterIndex Cluster index or -1 for removing assignment
	 * @return <tt>true</tt> if cluster membership changed
	 */
	public boolean assignFeature(int featureIndex, int clusterIndex) {
		if(featureIndex<0 || featureIndex>=this.featureMembership.length)
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		// -1 is accepted and unassigns the feature, with the same effect as removeFeature.
		if(clusterIndex < -1 || clusterIndex >= this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		// if the new cluster assignment does not change anything
		if(featureMembership[featureIndex] == clusterIndex) {
			// no change!
			return false;
		}
		
		// if the feature was previously assigned, decrement the cluster count
		if(featureMembership[featureIndex] != -1) {
			// The old count must be decremented before the membership entry is overwritten, since
			// the old cluster index is read from that entry.
			featureClusterSizes[featureMembership[featureIndex]]--;
		}
		
		// assign the new membership index
		featureMembership[featureIndex] = clusterIndex;
		
		// if the feature was assigned, increment the cluster count
		if(clusterIndex != -1) {
			featureClusterSizes[clusterIndex]++;
		}
		
		// cluster membership was changed
		return true;
	}
	
	/**
	 * Assigns a membership integer array to the entire clustering. 
	 * 
	 * @param featureMembership Cluster index for each feature
	 */
	public void assignFeatureMembership(int[] featureMembership) {
		// Only the length is checked. Values are copied into the existing array, so the caller's
		// array is not kept.
		if(featureMembership.length != this.featureMembership.length) {
			throw new IllegalArgumentException("Cannot assign membership array to clustering with different number of features.");
		}
		
		// copy the new membership into the clustering and recount the feature cluster sizes
		System.arraycopy(featureMembership, 0, this.featureMembership, 0, featureMembership.length);
		Arrays.fill(featureClusterSizes, 0);
		for(int clusterIndex : this.featureMembership) {
			if(clusterIndex != -1) {
				featureClusterSizes[clusterIndex]++;
			}
		}
	}
	
	/**
	 * Removes the feature from any cluster.
	 * 
	 * @param featureIndex Feature index
	 * @return <tt>true</tt> if cluster membership changed
	 */
	public boolean removeFeature(int featureIndex) {
		if(featureIndex<0 || featureIndex>=this.featureMembership.length)
			throw new IllegalArgumentException("Invalid feature index: "+featureIndex);
		
		// if the feature is not assigned
		if(featureMembership[featureIndex] == -1) {
			// no change!
			return false;
		}
		
		// feature was previously assigned and there should be only one, decrement the cluster count
		featureClusterSizes[featureMembership[featureIndex]]--;
		
		// -1 is unassigned
		featureMembership[featureIndex] = -1;
		
		// cluster membership was changed
		return true;
	}
	
	/**
	 * Removes all assignments to the given cluster.
	 * 
	 * @param clusterIndex Cluster index whose assignments, for both objects and features, are cleared.
	 */
	public void clear(int clusterIndex) {
		// super.clear validates clusterIndex and clears objects first, so an invalid index throws
		// before any feature is touched.
		super.clear(clusterIndex);
		
		// remove all feature assignments to cluster
		for(int featureIndex=0;featureIndex<this.featureMembership.length;featureIndex++) {
			if(featureMembership[featureIndex] == clusterIndex) {
				featureMembership[featureIndex] = -1;
			}
		}
		
		// all feature assignment to the cluster gone
		featureClusterSizes[clusterIndex] = 0;		
	}
	
	/**
	 * Returns the number of features assigned to this cluster.
	 * 
	 * @param clusterIndex Cluster index
	 * @return Number of assigned features
	 */
	public int getFeatureCount(int clusterIndex) {
		if(clusterIndex<0 || clusterIndex>=this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		return featureClusterSizes[clusterIndex];
	}
	
	/**
	 * Returns <tt>true</tt> if any clusters have no assignments.
	 * 
	 * @return <tt>true</tt> if any cluster is empty.
	 */
	public boolean hasEmpty() {
		// check if any cluster is empty
		for(int clusterIndex=0;clusterIndex<this.k;clusterIndex++) {
			// A cluster is empty only when it has neither objects nor features. For example, 0
			// objects and 3 features is not empty.
			if(clusterSizes[clusterIndex] == 0 && featureClusterSizes[clusterIndex] == 0) {
				return true;
			}
		}
		
		// no empty cluster was found
		return false;
	}
	
	/**
	 * Returns <tt>true</tt> if the given cluster has no assignments.
	 * 
	 * @param clusterIndex Cluster index
	 * @return <tt>true</tt> if the cluster is empty
	 */
	public boolean isEmpty(int clusterIndex) {
		if(clusterIndex<0 || clusterIndex>=this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		// This is the same rule as hasEmpty, applied to a single cluster.
		if(clusterSizes[clusterIndex] == 0 && featureClusterSizes[clusterIndex] == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the membership array.
	 * 
	 * @return Membership array of size <tt>features</tt>
	 */
	public int[] getFeatureMembership() {
		// This is the live array. Writes to it bypass featureClusterSizes, which then no longer
		// match the memberships.
		return this.featureMembership;
	}	
	
	/**
	 * Returns the cluster sizes array.
	 * 
	 * @return Number of assigned features for each cluster
	 */
	public int[] getFeatureClusterSizes() {
		// This is the live array, and it is shared with any biclustering built from this one by
		// the copy constructor.
		return this.featureClusterSizes;
	}
	
	public String toString() {
		String[] strElementClusters = new String[this.k];
		Arrays.fill(strElementClusters, "");
		for(int obIndex=0;obIndex<this.membership.length;obIndex++) {
			if(membership[obIndex] == -1) {
				continue;
			}
			
			strElementClusters[membership[obIndex]] += obIndex + ",";
		}
		
		String[] strFeatureClusters = new String[this.k];
		Arrays.fill(strFeatureClusters, "");
		for(int featureIndex=0;featureIndex<this.featureMembership.length;featureIndex++) {
			if(featureMembership[featureIndex] == -1) {
				continue;
			}
			
			strFeatureClusters[featureMembership[featureIndex]] += featureIndex + ",";
		}
		
		StringBuffer buffer = new StringBuffer();
		for(int clusterIndex=0;clusterIndex<this.k;clusterIndex++) {
			buffer.append("C"+clusterIndex+":("+clusterSizes[clusterIndex]+")");
			buffer.append("{"+strElementClusters[clusterIndex]+"}");
			buffer.append("{"+strFeatureClusters[clusterIndex]+"}");
			buffer.append("\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns an exact copy of this clustering. But membership information is deep copied.
	 * 
	 * @return A copy if the dataset and clustering.
	 */
	@Override
	public HardBiclustering copy() {
		// Fresh arrays from the (dataset, k) constructor receive copies of all four arrays. The
		// copy therefore shares no membership state with this one, unlike the copy constructor.
		HardBiclustering dupe = new HardBiclustering(this.dataset, this.k);
		
		System.arraycopy(this.membership, 0, dupe.membership, 0, this.membership.length);
		System.arraycopy(this.clusterSizes, 0, dupe.clusterSizes, 0, this.clusterSizes.length);
		System.arraycopy(this.featureMembership, 0, dupe.featureMembership, 0, this.featureMembership.length);
		System.arraycopy(this.featureClusterSizes, 0, dupe.featureClusterSizes, 0, this.featureClusterSizes.length);
		
		return dupe;
	}
}
