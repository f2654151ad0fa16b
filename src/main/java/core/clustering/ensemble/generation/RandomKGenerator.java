/*
 * Builds ensemble members from one iterative clusterer and sets a new k before each run, drawn
 * uniformly from [kMin, kMax], so members differ in their number of clusters. init checks the
 * range before the base class resets the counter, so an invalid range fails before any member is
 * drawn.
 */
package core.clustering.ensemble.generation;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.util.IterativeClusterer;
import core.data.Dataset;

import java.util.NoSuchElementException;
import java.util.Random;

public class RandomKGenerator extends IterativeGenerator {

	protected static Random random;
	
	protected int kMin;
	protected int kMax;
	
	public RandomKGenerator(IterativeClusterer baseClusterer, int members, int kMin, int kMax) {
		super(baseClusterer, members);
		this.kMin = kMin;
		this.kMax = kMax;
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}
	
	@Override
	public void init(Dataset dataset) {
		// Equal bounds are rejected too, so the range must hold at least two values of k.
		if (kMax <= kMin) {
			throw new IllegalArgumentException("Invalid range for values of K: [" + 
												kMin + "," + kMax + "]");
		}
		
		super.init(dataset);
	}

	@Override
	public Clustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		// nextInt(kMax - kMin + 1) returns 0 to kMax - kMin inclusive; with kMin 2 and kMax 5 that
		// gives four choices, shifted to 2 through 5.
		int k = random.nextInt(kMax - kMin + 1) + kMin;
		
		IterativeClusterer clusterer = getBaseClusterer();
		
		// This changes the shared base clusterer, which keeps the k of the last member after
		// generation ends.
		clusterer.setK(k);
		
		Clustering clustering = clusterer.findClusters(dataset);
		
		currentMemberIndex++;

		return clustering;
	}
	
	@Override
	public IterativeClusterer getBaseClusterer() {
		return (IterativeClusterer) baseClusterer;
	}
	
	public int getKMax() {
		return kMax;
	}

	public void setKMax(int max) {
		if (max < 2) {
			throw new IllegalArgumentException("Invalid value " + max + " for kMax");
		}
		kMax = max;
	}
	
	public int getKMin() {
		return kMin;
	}
	
	public void setKMin(int min) {
		if (min < 2) {
			throw new IllegalArgumentException("Invalid value " + min + " for kMin");
		}
		kMin = min;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() +
			   " (clusterer=" + 
			   baseClusterer +
			   " members=" +
			   members +
			   " kMin=" +
			   kMin + 
			   " kMax=" +
			   kMax +
			   ")";
	}
	
}
