package core.clustering;

import core.data.Dataset;

import java.util.Arrays;

/**
 * Represents a partitional clustering that uses crisp/hard membership boundaries.
 * Each object (row/vector) in a data matrix can only be assigned one cluster (or none).
 * The membership of an index is enumerated by index, or -1 for unassigned.
 * 
 * @see Clustering, SoftClustering
 *
 */
public class HardClustering extends Clustering {

	/**
	 * Membership list by object index.
	 */
	protected int[] membership;
	
	/**
	 * Number of objects assigned to each cluster.
	 */
	protected int[] clusterSizes;
	
	/**
	 * Starts with every object unassigned (-1) and every cluster size zero. membership holds one
	 * entry per dataset object.
	 */
	public HardClustering(Dataset dataset, int k) {
		super(dataset, k);
		
		this.membership = new int[dataset.size()];
		// Clear membership so that there are no cluster assignments
		Arrays.fill(membership, -1);

		this.clusterSizes = new int[k];
	}

	/**
	 * Shares the original's membership and size arrays rather than copying them, so later
	 * assignments through either clustering show in both. The arrays allocated by this(...) are
	 * replaced.
	 */
	public HardClustering(Dataset dataset, HardClustering originalClustering) {
		this(dataset, originalClustering.size());
		
		// The size check runs only after this(...) has already allocated the fresh arrays.
		if(originalClustering.membership.length != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new clustering from original clustering on dataset of different size.");
		}

		this.membership = originalClustering.getMembership();
		
		this.clusterSizes = originalClustering.getClusterSizes();
	}

	/**
	 * Keeps a reference to the given array, so the caller's array is the membership from here on.
	 * Every entry must lie in [-1, k), or an IllegalArgumentException is thrown.
	 */
	public HardClustering(Dataset dataset, int k, int[] membership) {
		this(dataset, k);

		if(membership.length != dataset.size()) {
			throw new IllegalArgumentException("Cannot create new clustering from membership array on dataset of different size.");
		}

		this.membership = membership;
		
		// Sizes are recounted from the array. For example, k=2 and {0,-1,1,0} give clusterSizes
		// {2,1}.
		this.clusterSizes = new int[k];
		
		for(int obIndex=0;obIndex<membership.length;obIndex++) {
			if((membership[obIndex] >= k) || (membership[obIndex] < -1)) {
				throw new IllegalArgumentException("Invalid cluster index "+ membership[obIndex] +" in membership array.");
				
			}
			
			// -1 is not a cluster
			if(membership[obIndex] != -1) {
				// increment count of objects assigned to this cluster
				this.clusterSizes[membership[obIndex]]++;
			}
		}
	}

	/**
	 * Returns the cluster of the object with the given index. 
	 * 
	 * @param obIndex Object index
	 * @return Cluster index in range [-1,<tt>size()</tt>) or -1 for unassigned
	 */
	public int getClusterIndex(int obIndex) {
		if(obIndex<0 || obIndex>=this.membership.length)
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		// return the cluster index or -1 for unassigned
		return membership[obIndex];
	}
	
	/**
	 * Returns <tt>true</tt> if the object is assigned a cluster.
	 * 
	 * @param obIndex Object index
	 * @return <tt>true</tt> if object has a membership index other than -1
	 */
	public boolean isAssigned(int obIndex) {
		if(obIndex<0 || obIndex>=this.membership.length)
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		return (membership[obIndex] != -1);
	}
	
	/**
	 * Returns <tt>true</tt> if the object is assigned the specified cluster.
	 * 
	 * @param obIndex Object index
	 * @param clusterIndex Cluster index
	 * @return <tt>true</tt> if the object is assigned the cluster
	 */
	public boolean isAssigned(int obIndex, int clusterIndex) {
		// clusterIndex is not range-checked, so passing -1 returns true for an unassigned object.
		if(obIndex<0 || obIndex>=this.membership.length)
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		return (membership[obIndex] == clusterIndex);
	}
	
	/**
	 * Returns the number of objects (rows) that are assigned to a cluster.
	 * 
	 * @return Assigned objects
	 */
	public int getAssignedCount() {
		// Counts by scanning every object on each call. The result equals the sum of clusterSizes.
		int assigned = 0;
		
		for(int obIndex=0;obIndex<this.membership.length;obIndex++) {
			// check if object is assigned to a cluster
			if(membership[obIndex] >= 0) {
				assigned++;
			}
		}
		
		return assigned;
	}

	/**
	 * Assigns an object index to the given cluster.
	 * 
	 * @param obIndex Object index
	 * @param clusterIndex Cluster index
	 * @return <tt>true</tt> if cluster membership changed
	 */
	public boolean assign(int obIndex, int clusterIndex) {
		// Both indices are validated here, because assignQuick does no checking of its own.
		if(obIndex<0 || obIndex>=this.membership.length)
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		if(clusterIndex < -1 || clusterIndex >= this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		return assignQuick(obIndex, clusterIndex);
	}
	
	/**
	 * Assigns an object index to the given cluster without checking the indices.
	 * 
	 * @param obIndex Object index
	 * @param clusterIndex Cluster index
	 * @return <tt>true</tt> if cluster membership changed
	 */
	public boolean assignQuick(int obIndex, int clusterIndex) {
		// if the new cluster assignment does not change anything
		if(membership[obIndex] == clusterIndex) {
			// no change!
			return false;
		}
		
		// if the object was previously assigned, decrement the cluster count
		if(membership[obIndex] != -1) {
			// Callers must pass obIndex in [0, n) and clusterIndex in [-1, k). The old count must
			// be decremented before membership is overwritten, since the old index is read from
			// it.
			clusterSizes[membership[obIndex]]--;
		}
		
		// assign the new membership index
		membership[obIndex] = clusterIndex;
		
		// if the object is assigned, increment the cluster count
		if(clusterIndex != -1) {
			clusterSizes[clusterIndex]++;
		}
		
		// cluster membership was changed
		return true;
	}
	
	/**
	 * Unlike the constructor, this never throws on bad indices; out-of-range entries are stored as
	 * -1. Values are copied, so the caller's array is not kept. For example, k=2 and {0,5,-3,1}
	 * store {0,-1,-1,1} with sizes {1,1}.
	 */
	public void assignMembership(int[] membership) {
		if(membership.length != this.membership.length) {
			throw new IllegalArgumentException("Cannot assign membership array to clustering with different number of objects.");
		}
		
		// set all clusters to zero size
		Arrays.fill(clusterSizes, 0);
		
		// verify membership indices for valid indices and copy over
		for(int obIndex=0;obIndex<membership.length;obIndex++) {
			// check if cluster index is valid
			if(membership[obIndex] < 0 || membership[obIndex] >= k) {
				// unassign object
				this.membership[obIndex] = -1;
			} else {
				// store membership
				this.membership[obIndex] = membership[obIndex];
				// increment cluster size
				clusterSizes[membership[obIndex]]++;
			}
		}
	}
	
	/**
	 * Removes the object from any cluster.
	 * 
	 * @param obIndex Object index
	 * @return <tt>true</tt> if cluster membership changed
	 */
	public boolean remove(int obIndex) {
		// Same effect as assign(obIndex, -1). Returns false when the object is already unassigned.
		if(obIndex<0 || obIndex>=this.membership.length)
			throw new IllegalArgumentException("Invalid object index: "+obIndex);
		
		// if the object is not assigned
		if(membership[obIndex] == -1) {
			// no change!
			return false;
		}
		
		// object was previously assigned and there should be only one, decrement the cluster count
		clusterSizes[membership[obIndex]]--;
		
		// -1 is unassigned
		membership[obIndex] = -1;
		
		// cluster membership was changed
		return true;
	}
	
	/**
	 * Removes all assignments to the given cluster.
	 * 
	 * @param clusterIndex Cluster index whose assignments are cleared.
	 */
	public void clear(int clusterIndex) {
		// This check also guards HardBiclustering.clear, which calls this method before touching
		// its feature arrays.
		if(clusterIndex<0 || clusterIndex>=this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		// remove all object assignments to cluster
		for(int obIndex=0;obIndex<this.membership.length;obIndex++) {
			if(membership[obIndex] == clusterIndex) {
				membership[obIndex] = -1;
			}
		}
		
		// all object assignment to the cluster gone
		clusterSizes[clusterIndex] = 0;		
	}
	
	/**
	 * Returns the number of objects assigned to this cluster.
	 * 
	 * @param clusterIndex Cluster index
	 * @return Number of assigned objects
	 */
	public int getClusterSize(int clusterIndex) {
		if(clusterIndex<0 || clusterIndex>=this.k)
			throw new IllegalArgumentException("Invalid cluster index: "+clusterIndex);
		
		return clusterSizes[clusterIndex];
	}
	
	/**
	 * Returns <tt>true</tt> if any clusters have no assignments.
	 * 
	 * @return <tt>true</tt> if any cluster is empty.
	 */
	public boolean hasEmpty() {
		// check if any cluster is empty
		for(int clusterIndex=0;clusterIndex<this.k;clusterIndex++) {
			// Returns at the first cluster with no objects. Unassigned objects (-1) count toward
			// no cluster.
			if(clusterSizes[clusterIndex] == 0) {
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
			throw new IllegalArgumentException("Invalid cluster index "+clusterIndex);
		
		return clusterSizes[clusterIndex] == 0;
	}
	
	/**
	 * Returns the membership array.
	 * 
	 * @return Membership array of size <tt>size</tt>
	 */
	public int[] getMembership() {
		// This is the live array. Writes to it bypass clusterSizes, which then no longer match.
		return this.membership;
	}	
	
	/**
	 * Returns the cluster sizes array.
	 * 
	 * @return Number of assigned objects for each cluster
	 */
	public int[] getClusterSizes() {
		// This is the live array. Each entry must equal the number of objects in membership
		// holding that cluster index.
		return this.clusterSizes;
	}
	
	public String toFormatString() {
		String[] strElementClusters = new String[this.k];
		Arrays.fill(strElementClusters, "");
		for(int obIndex=0;obIndex<this.membership.length;obIndex++) {
			if(membership[obIndex] == -1) {
				continue;
			}
			
			strElementClusters[membership[obIndex]] += obIndex + ",";
		}
		
		StringBuffer buffer = new StringBuffer();
		for(int clusterIndex=0;clusterIndex<this.k;clusterIndex++) {
			buffer.append("C"+clusterIndex+":("+clusterSizes[clusterIndex]+")");
			buffer.append("{"+strElementClusters[clusterIndex]+"}");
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
	public HardClustering copy() {
		// Builds new arrays through (dataset, k) and copies into them, so nothing is shared with
		// this clustering, unlike the copy constructor.
		HardClustering dupe = new HardClustering(this.dataset, this.k);
		
		System.arraycopy(this.membership, 0, dupe.membership, 0, this.membership.length);
		
		System.arraycopy(this.clusterSizes, 0, dupe.clusterSizes, 0, this.clusterSizes.length);
		
		return dupe;
	}

}
