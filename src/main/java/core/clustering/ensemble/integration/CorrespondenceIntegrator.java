package core.clustering.ensemble.integration;

import core.clustering.Clustering;
import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.SoftClustering;
import core.clustering.ensemble.IntegrationException;
import core.clustering.ensemble.Integrator;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.validation.external.util.Contingency;
import core.validation.external.util.HungarianAssignment;

import matrix.dense.DenseMatrix;
import matrix.util.MatrixUtils;

/**
 * Correspondence integrator.
 * <p>
 * Proceeds by aligning labels to an individual baseline clustering and summing
 * up responsibilities for each label. More specifically, initializes the
 * matrix {@code V} of cumulative responsabilities
 * with the first clustering of the ensemble. Subsequently, the {@code ith}
 * clustering is reordered based on some score of the current estimate, and
 * {@code V} is updated.
 * <p>
 * The available contingency statistics are enumerated in {@link Contingency}
 * <p>
 * 
 */
public class CorrespondenceIntegrator implements Integrator {
	/**
	 * Default value for computeDynamic
	 */
	final static boolean DEFAULT_COMPUTE_DYNAMIC = true;

	/**
	 * Default correspondence function
	 */
	protected HungarianAssignment correspondenceFunction = new HungarianAssignment();

	/**
	 * Default number of consensus clusters
	 */
	final static int DEFAULT_K = 2;

	/**
	 * Default statistic.
	 */
	final static Contingency.ContingencyStatistic DEFAULT_STATISTIC =
			Contingency.ContingencyStatistic.Error;

	/**
	 * Tool to build contingency matrix
	 */
	protected Contingency contingency;

	/**
	 * If true, compare each clustering to the dynamic baseline consisting of
	 * all clusterings aligned so far. If false, compute static baseline
	 * corresponding to aggregation of first clustering in ensemble.
	 */
	protected boolean computeDynamic;

	/**
	 * Number of consensus clusters
	 */
	protected int k;

	/**
	 * current dataset
	 */
	protected Dataset dataset;

	/**
	 * Matrix V[i,j] records the number of times that object {@code i} was assigned the aligned cluster label {@code j}
	 */
	protected DenseMatrix V;

	/**
	 * frequency counts for matrix V
	 */
	protected double[] freq;

	/**
	 * First (hard) clustering in the ensemble
	 */
	protected int[] initialMembership;

	/**
	 * Constructor
	 * 
	 * @param statistic
	 *            contingency statistic
	 * @param k
	 *            number of consensus clusters
	 */
	public CorrespondenceIntegrator(Contingency.ContingencyStatistic statistic, int k) {
		// initialize members
		contingency = new Contingency(statistic);
		computeDynamic = DEFAULT_COMPUTE_DYNAMIC;
		this.k = k;
	}

	/**
	 * Constructor
	 * 
	 * @param statistic
	 *            contingency statistic
	 */
	public CorrespondenceIntegrator(Contingency.ContingencyStatistic statistic) {
		this(statistic, DEFAULT_K);
	}

	/**
	 * Constructor
	 * 
	 * @param k
	 *            number of consensus clusters
	 */
	public CorrespondenceIntegrator(int k) {
		this(DEFAULT_STATISTIC, k);
	}

	/**
	 * Constructor
	 */
	public CorrespondenceIntegrator() {
		this(DEFAULT_STATISTIC, DEFAULT_K);
	}

	public void init(Dataset dataset) {
		// initialize members
		this.dataset = dataset;
		this.initialMembership = null;
		// V and freq are sized from the dataset and the current k, so init has to be called again
		// after setK.
		V = new DenseMatrix(dataset.size(), k);
		freq = new double[dataset.size()];
	}

	/**
	 * Initialize dataset and initial clustering for the ensemble
	 * 
	 * @param dataset
	 *            clustered dataset
	 * @param initialClustering
	 *            initial dataset partition
	 */
	public void init(Dataset dataset, HardClustering initialClustering) {
		init(dataset);
		try {
			// The first clustering added after init becomes the baseline, with identity label
			// order.
			addClustering(initialClustering);
		} catch (ClusteringException e) {
			throw new IllegalArgumentException("Invalid initial clustering: "
					+ e.getMessage());
		}
	}

	public void addClustering(Clustering baseClustering)
			throws IntegrationException {

		// transform to hard clustering
		HardClustering hardClustering = ClusterUtils.toHardClustering(baseClustering);
		// fetch membership
		int k = hardClustering.size();
		// V has exactly k columns and permutations are sized k, so every base clustering must have
		// exactly k clusters.
		if (this.k != k)
			throw new IntegrationException(
					"Cannot add base clustering of different size (" + k + "!="
							+ this.k + ")");
		int[] membership = hardClustering.getMembership();

		int[] permutation; // best permutation of cluster labels

		// The first clustering fixes the label order. Later ones are aligned either to the
		// row-wise argmax of V so far (dynamic) or to this first membership (static).
		if (this.initialMembership == null) {
			this.initialMembership = membership; // record cluster membership
			// permutation is identity
			permutation = new int[k];
			for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
				permutation[clusterIndex] = clusterIndex;
			}
		} else {

			/**
			 * compute optimal permutation of labels
			 */

			// class memebership: basline to perform comparison
			int[] classMembership;

			// if necessary, determine baseline for comparison
			if (computeDynamic) {
				// dynamic: compare with current estimated
				classMembership = getCurrentMembership();
			} else {
				// static: compare with first clustering in ensemble
				classMembership = initialMembership;
			}

			// build contingency matrix
			DenseMatrix C = contingency.buildMatrix(k, membership, k, classMembership);
			
			// determine best cluster correspondence
			permutation = correspondenceFunction.match(C);
		}

		// update cumulative label counts with effect of new clustering
		for (int obIndex = 0; obIndex < membership.length; obIndex++) {
			// Objects labelled -1 add to neither V nor freq, so an object never clustered keeps
			// freq 0.
			if (membership[obIndex] != -1) { // is object clustered?
				// The permutation maps the base label to the aligned label. With permutation
				// {1,0}, an object labelled 0 is counted in column 1.
				V.add(obIndex, permutation[membership[obIndex]], 1);
				freq[obIndex]++;
			}
		}
	}

	/**
	 * V is null after setK until init is called again. After init with nothing added, every weight
	 * is zero.
	 */
	public SoftClustering findClusters() throws IntegrationException {
		// ensemble is empty?
		if (V == null) 
			throw new IntegrationException(
					"Cannot perform integration. No base clusterings have been added to the ensemble.");

		// return matrix of posteriors as soft clustering
		return new SoftClustering(dataset, getCurrentWeights());
	}

	/**
	 * Computes current cluster memberships based on the summation of discrete
	 * responsibilities
	 * 
	 * @return current cluster memberships
	 */
	public int[] getCurrentMembership() {
		return MatrixUtils.rowMaxIndices(V);
	}

	/**
	 * Computes current posterior distributions by normalizing elements of
	 * {@link #V} over rows for any cumulative frequency different from zero
	 * 
	 * @return object posterior
	 */
	public DenseMatrix getCurrentWeights() {

		DenseMatrix V2 = V.like(); // new matrix of the same shape
		// get matrix dimensions
		final int n = V2.rows();
		final int k = V2.columns();

		for (int obIndex = 0; obIndex < n; obIndex++) {
			// guard against zero-frequncies
			if (freq[obIndex] != 0) {
				// Rows with zero frequency are skipped to avoid dividing by zero. Otherwise, for
				// example, aligned labels 0,0,1 over three clusterings give V row {2,1}, freq 3,
				// and weights {0.667, 0.333}.
				for (int clusterIndex = 0; clusterIndex < k; clusterIndex++) {
					V2.setQuick(obIndex, clusterIndex, V.getQuick(obIndex,
							clusterIndex) / freq[obIndex]);
				}
			}
		}
		return V2;
	}

	/**
	 * Returns number of clusters
	 * 
	 * @return number of clusters
	 */
	public int getK() {
		return k;
	}

	/**
	 * Sets number of clusters
	 * <p>
	 * 
	 * @param k
	 *            number of clusters. Should be greater than one. Default value
	 *            is 2.
	 */
	public void setK(int k) {
		if (k < 2)
			throw new IllegalArgumentException(
					"Invalid value for k: " + k
							+ ". Number of clusters should be greater than one.");
		// Accumulated counts depend on k, so they are discarded here. init must be called before
		// the next addClustering.
		this.k = k;
		// set all members left to their initial state
		this.V = null;
		this.freq = null;
		this.initialMembership = null;

	}

	/**
	 * Returns the value of computeDynamic
	 * 
	 * @return computeDynamic
	 */
	public boolean getComputeDynamic() {
		return computeDynamic;
	}

	/**
	 * Determines whether add operations are compared with the dynamic baseline
	 * consisting of all objects aligned so far or whether clusterings are
	 * compared to the first clustering in the ensemble
	 * 
	 * @param computeDynamic
	 *            the value of computeDynamic
	 */
	public void setComputeDynamic(boolean computeDynamic) {
		this.computeDynamic = computeDynamic;
	}

	@Override
	public String toString() {
		String type;
		if (computeDynamic) {
			type = "(dynamic)";
		} else {
			type = "";
		}
		return getClass().getSimpleName() + " (k=" + k + " "
				+ correspondenceFunction.getClass().getSimpleName() + "-"
				+ contingency.getStatistic().toString().toLowerCase() + type + ")";
	}
}
