/*
 * Produces ensemble members by splitting the dataset into two random parts per member: a training
 * mask of exactly n/2 objects and a testing mask holding the rest. init draws every mask up front.
 * nextTrainingClustering and nextClustering both read the mask at the current member index, and
 * only nextClustering advances it, so a member's training call must come before its testing call.
 */
package core.clustering.ensemble.generation;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;

import java.util.Random;

public class FoldGenerator extends IterativeGenerator {

	/**
	 * Shared by all instances and seeded once from the clock, so the splits change from one run to
	 * the next.
	 */
	protected static Random random;
	
	protected boolean[][] trainingMask;
	protected boolean[][] testingMask;
	
	public FoldGenerator(DefaultSamplingClusterer baseClusterer, int members) {
		super(baseClusterer, members);
		baseClusterer.setPredict(true);
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
	}

	public FoldGenerator(DefaultSamplingClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	@Override
	public void init(Dataset dataset) {
		super.init(dataset);
		
		int n = dataset.size();
		
		trainingMask = new boolean[members][n];
		testingMask = new boolean[members][n];
		
		for (int memberIndex = 0; memberIndex < members; memberIndex++) {
			// Draws are repeated until n/2 distinct objects are marked; with n = 7 that gives 3
			// training and 4 testing objects.
			for (int selected = 0, obIndex; selected < n / 2;) {
				obIndex = random.nextInt(n);
				
				if (!trainingMask[memberIndex][obIndex]) {
					trainingMask[memberIndex][obIndex] = true;
					selected++;
				}
			}
			
			for (int obIndex = 0; obIndex < n; obIndex++) {
				testingMask[memberIndex][obIndex] = !trainingMask[memberIndex][obIndex];
			}
		}
	}

	public HardClustering nextTrainingClustering() throws ClusteringException {
		DefaultSamplingClusterer clusterer = getBaseClusterer();
		
		clusterer.setMask(trainingMask[currentMemberIndex]);
		
		return clusterer.findClusters(dataset);
	}

	@Override
	public HardClustering nextClustering() throws ClusteringException {
		DefaultSamplingClusterer clusterer = getBaseClusterer();
		
		clusterer.setMask(testingMask[currentMemberIndex]);
		
		HardClustering clustering = clusterer.findClusters(dataset);
		
		currentMemberIndex++;

		return clustering;
	}
	
	@Override
	public DefaultSamplingClusterer getBaseClusterer() {
		return (DefaultSamplingClusterer) baseClusterer;
	}
	
}
