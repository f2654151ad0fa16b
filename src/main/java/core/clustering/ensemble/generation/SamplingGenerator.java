/*
 * Builds ensemble members by clustering a random subsample of the dataset for each member. init
 * draws one boolean mask per member, each marking floor(n × samplingRatio) distinct objects.
 * nextClustering gives the current member's mask to the base clusterer and, when backfit is on,
 * copies the clusterer's predicted labels into the result. Masks are drawn once per init, so the
 * members of one pass use exactly those masks.
 */
package core.clustering.ensemble.generation;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.util.DefaultSamplingClusterer;
import core.data.Dataset;

import java.util.NoSuchElementException;
import java.util.Random;

public class SamplingGenerator extends IterativeGenerator {

	public static final double DEFAULT_SAMPLING_RATIO = 0.8;

	static final boolean DEFAULT_BACKFIT = false;

	/**
	 * Shared by all instances and seeded once from the clock; the stratified subclass also uses it
	 * to draw within clusters.
	 */
	protected static Random random;

	protected double samplingRatio;
	protected boolean backfit;

	protected boolean[][] mask;
	
	public SamplingGenerator(DefaultSamplingClusterer baseClusterer, int members, 
														boolean backfit, double samplingRatio) {
		super(baseClusterer, members);
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		// Going through the setter means a ratio outside (0,1] is rejected at construction time.
		setSamplingRatio(samplingRatio);
		this.backfit = backfit;
	}

	public SamplingGenerator(DefaultSamplingClusterer baseClusterer, int members, boolean backfit) {
		this(baseClusterer, members, backfit, DEFAULT_SAMPLING_RATIO);
	}

	public SamplingGenerator(DefaultSamplingClusterer baseClusterer, int members) {
		this(baseClusterer, members, DEFAULT_BACKFIT, DEFAULT_SAMPLING_RATIO);
	}

	public SamplingGenerator(DefaultSamplingClusterer baseClusterer) {
		this(baseClusterer, DEFAULT_MEMBERS);
	}
	
	@Override
	public void init(Dataset dataset) {
		super.init(dataset);
		
		int n = dataset.size();
		// With n = 10 and the default ratio of 0.8, each mask marks 8 objects; a ratio of 1 marks
		// all of them.
		int reqSamples = (int)(n * samplingRatio);
		
		mask = new boolean[members][n];
		
		for (int memberIndex = 0; memberIndex < members; memberIndex++) {
			for (int i = 0, obIndex; i < reqSamples; i++) {
				// Draws repeat until an unmarked object turns up; reqSamples is at most n, so a
				// free slot always remains.
				do {
					obIndex = random.nextInt(n);
				} while (mask[memberIndex][obIndex]);
				
				mask[memberIndex][obIndex] = true;
			}
		}
	}
	
	@Override
	public HardClustering nextClustering() throws ClusteringException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		
		DefaultSamplingClusterer clusterer = getBaseClusterer();
		
		clusterer.setMask(mask[currentMemberIndex]);
		clusterer.setPredict(backfit);
		
		HardClustering clustering = clusterer.findClusters(dataset);
		
		int[] predictedMembership = clusterer.getPredictedMembership();

		// Entries of -1 in the predicted membership are skipped, so those objects keep the labels
		// findClusters gave them.
		if (backfit && predictedMembership != null) {
			for (int obIndex = 0; obIndex < predictedMembership.length; obIndex++) {
				if (predictedMembership[obIndex] != -1) {
					clustering.assignQuick(obIndex, predictedMembership[obIndex]);
				}
			}
		}
		
		currentMemberIndex++;

		return clustering;
	}

	@Override
	public DefaultSamplingClusterer getBaseClusterer() {
		return (DefaultSamplingClusterer) baseClusterer;
	}
	
	public double getSamplingRatio() {
		return samplingRatio;
	}

	public void setSamplingRatio(double samplingRatio) {
		if (samplingRatio <= 0 || samplingRatio > 1) {
			throw new IllegalArgumentException("Invalid sampling ratio " + 
					samplingRatio + ". Ratio should be in the range (0,1]");
		}
		this.samplingRatio = samplingRatio;
	}

	public boolean getBackfit() {
		return backfit;
	}

	public void setBackfit(boolean backfit) {
		this.backfit = backfit;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() +
			   " (clusterer=" + 
			   baseClusterer.getClass().getSimpleName() +
			   " members=" +
			   members +
			   " sampling=" +
			   samplingRatio +
			   " backfit=" +
			   backfit +
			   ")";
	}
	
}
