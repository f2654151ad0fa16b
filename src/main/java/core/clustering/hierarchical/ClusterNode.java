/*
 * Represents a cluster as a growable list of object indices plus a fixed global index, which
 * AgglomerativeClusterer uses as the cluster's key into its similarity cache.
 */
package core.clustering.hierarchical;

import java.util.ArrayList;

public class ClusterNode extends ArrayList<Integer> {

	private static final long serialVersionUID = -2246874140445331926L;

	private int globalIndex;
	
	public ClusterNode(int globalIndex, int initialSize) {
		super(initialSize);
		this.globalIndex = globalIndex;
	}
	
	public ClusterNode(int globalIndex) {
		this(globalIndex, 1);
	}
	
	public void merge(ClusterNode node) {
		ensureCapacity(size() + node.size());
		for (Integer obIndex : node) {
			add(obIndex);
		}		
	}

	int getGlobalIndex() {
		return globalIndex;
	}
	
}
