/*
 * Produces a fixed number of ensemble members by running the base clusterer on the whole dataset
 * once per member. currentMemberIndex counts the members handed out, and subclasses read it to
 * select per-member state before they advance it.
 */
package core.clustering.ensemble.generation;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.ensemble.Generator;
import core.clustering.util.FixedKClusterer;
import core.data.Dataset;

import java.util.NoSuchElementException;

public class IterativeGenerator implements Generator {

	static final int DEFAULT_MEMBERS = 100;

	protected FixedKClusterer baseClusterer;
	protected int members;
	protected int currentMemberIndex;
	protected Dataset dataset;
	
	public IterativeGenerator(FixedKClusterer baseClusterer, int members) {
		this.baseClusterer = baseClusterer;
		this.members = members;
		// Starting at -1 keeps hasNext false until init resets the counter, so a generator that
		// was never initialised yields no members.
		this.currentMemberIndex = -1;
	}
	
	public IterativeGenerator(FixedKClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	@Override
	public void init(Dataset dataset) {
		this.dataset = dataset;
		// Calling init again restarts the count from zero for a new pass over the same number of
		// members.
		reset();
	}

	public void reset() {
		currentMemberIndex = 0;
	}
	
	@Override
	public boolean hasNext() {
		if (currentMemberIndex >= 0 && currentMemberIndex < members) {
			return true;
		}

		return false;
	}

	@Override
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		// The index advances before clustering, so a member whose findClusters call throws still
		// counts as used.
		currentMemberIndex++;
		
		return baseClusterer.findClusters(dataset);
	}
	
	public int getMembers() {
		return members;
	}
	
	public void setMembers(int members) {
		// Only this setter rejects values below one; if the constructor gets such a value, hasNext
		// is false from the start.
		if (members < 1) {
			throw new IllegalArgumentException("Invalid value for number of ensemble members: " + 
												members);
		}
		this.members = members;
	}
	
	public FixedKClusterer getBaseClusterer() {
		return baseClusterer;
	}
	
	public Dataset getDataset() {
		return dataset;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() +
			   " (clusterer=" + 
			   baseClusterer.getClass().getSimpleName() +
			   " members=" +
			   members +
			   ")";
	}
	
}
