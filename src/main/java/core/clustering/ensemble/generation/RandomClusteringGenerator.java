/*
 * Produces random baseline ensembles in which each member puts every object into one of k clusters
 * uniformly at random, without looking at the data values. With a sampling ratio below one, only a
 * random subset of floor(n × ratio) objects receives a label and the rest stay at -1. init only
 * stores the dataset and resets the member count.
 */
package core.clustering.ensemble.generation;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.ensemble.Generator;
import core.data.Dataset;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Random;

public class RandomClusteringGenerator implements Generator {

	static final double DEFAULT_SAMPLING_RATIO = 1;
	
	/**
	 * Shared by all instances and seeded once from the clock.
	 */
	protected static Random random;

	protected int k;
	protected double samplingRatio;
	protected int members;
	protected int currentMemberIndex;
	protected Dataset dataset;
	
	public RandomClusteringGenerator(int k, int members, double samplingRatio) {
		this.k = k;
		this.members = members;
		this.samplingRatio = samplingRatio;
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}
	
	public RandomClusteringGenerator(int k, int members) {
		this(k, members, DEFAULT_SAMPLING_RATIO);
	}
	
	@Override
	public void init(Dataset dataset) {
		this.dataset = dataset;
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
	public HardClustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		int n = dataset.size();
		int[] membership = new int[n];
		
		// Exact equality with 1 selects the full-assignment path, and any other ratio takes the
		// subset path.
		if (samplingRatio == DEFAULT_SAMPLING_RATIO) { 
			for (int obIndex = 0; obIndex < n; obIndex++) {
				membership[obIndex] = random.nextInt(k);
			}
		} else {
			int obIndex;
			// The product is truncated, so a ratio of 0.5 with n = 9 labels 4 objects and leaves 5
			// at -1.
			int req = (int)(samplingRatio * n);

			Arrays.fill(membership, -1);
			
			// Draws repeat until req distinct objects are labelled; with a ratio in (0,1], req is
			// at most n, so the loop can finish.
			for (int assigned = 0; assigned < req; ) {
				obIndex = random.nextInt(n);
				
				if (membership[obIndex] == -1) {
					membership[obIndex] = random.nextInt(k);
					assigned++;
				}
			}
		}

		currentMemberIndex++;
		
		return new HardClustering(dataset, k, membership);
	}

	public double getSamplingRatio() {
		return samplingRatio;
	}
	
	public void setSamplingRatio(double samplingRatio) {
		// Only the setter checks the range; a ratio passed to the constructor is stored as given.
		if (samplingRatio <= 0 || samplingRatio > 1) {
			throw new IllegalArgumentException("Invalid sampling ratio " + 
					samplingRatio + ". Ratio should be in the range (0,1]");
		}
		this.samplingRatio = samplingRatio;
	}
	
	public int getK() {
		return k;
	}
	
	public void setK(int k) {
		// As with the ratio, the lower bound on k is checked only here and not in the constructor.
		if (k < 2) {
			throw new IllegalArgumentException("Invalid value for k: " + 
					k + ". Number of clusters should be greater than one.");
		}
		this.k = k;
	}
	
}
