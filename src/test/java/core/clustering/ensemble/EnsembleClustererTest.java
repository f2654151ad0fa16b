/*
 * Runs the ensemble clusterer end to end on three well-separated groups and checks that it
 * recovers them. Each parameterised test pairs one integrator or generator with a fixed partner.
 * Integrators get ten k-means clusterings from an iterative generator, and generators feed a
 * hierarchical co-association integrator. Other tests check the base accuracy and diversity under
 * the Rand index, the stopping point of the self-stopping correspondence clusterer, label
 * alignment in the correspondence integrator, and how the co-association matrix treats unassigned
 * objects. Every k-means here starts from furthest-first seeds.
 */
package core.clustering.ensemble;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.SoftClustering;
import core.clustering.ensemble.generation.FoldGenerator;
import core.clustering.ensemble.generation.IterativeGenerator;
import core.clustering.ensemble.generation.RandomClusteringGenerator;
import core.clustering.ensemble.generation.RandomKGenerator;
import core.clustering.ensemble.generation.SamplingGenerator;
import core.clustering.ensemble.generation.StrataSamplingGenerator;
import core.clustering.ensemble.integration.BipartiteIntegrator;
import core.clustering.ensemble.integration.CorrespondenceIntegrator;
import core.clustering.ensemble.integration.HierCoAssociationIntegrator;
import core.clustering.ensemble.integration.KernelCoAssociationIntegrator;
import core.clustering.ensemble.integration.MedianPartitionIntegrator;
import core.clustering.ensemble.integration.MetaClusteringIntegrator;
import core.clustering.ensemble.integration.MinMaxCoAssociationIntegrator;
import core.clustering.ensemble.util.CoAssociationMatrix;
import core.clustering.init.InitFurthestFirst;
import core.clustering.partitional.KMeans;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;
import core.data.RowDataset;
import core.validation.external.RandIndex;
import matrix.dense.DenseMatrix;

class EnsembleClustererTest {

	/**
	 * Three groups of five give 15 objects, and object i belongs to group i / 5.
	 */
	static final int K = 3, PER = 5, N = K * PER;

	/** Three groups of five, one along each axis, far apart in angle; object i is in group i / PER. */
	static Dataset groups() {
		// Object 7, for example, is in group 1: it gets 12 on axis 1, 0.2 on axis 2 and 0
		// elsewhere. The natural classes repeat this grouping for the tests that score
		// clusterings.
		DenseMatrix A = new DenseMatrix(N, K);
		int[] classes = new int[N];
		for (int i = 0; i < N; i++) {
			classes[i] = i / PER;
			A.set(i, i / PER, 10 + i % PER);
			A.set(i, (i / PER + 1) % K, 0.1 * (i % PER));
		}
		Dataset dataset = new RowDataset(A);
		dataset.setNaturalClasses(new HardClustering(dataset, K, classes));
		return dataset;
	}

	static KMeans kmeans() {
		KMeans kmeans = new KMeans(K);
		kmeans.setInitStrategy(new InitFurthestFirst());
		return kmeans;
	}

	/** The clustering labels every object and puts two objects together exactly when they share a group. */
	static void assertGroups(Clustering clustering) {
		// Going through toHardClustering lets the check accept soft consensus results too. Because
		// pairs are compared, any numbering of the clusters passes.
		int[] m = ClusterUtils.toHardClustering(clustering).getMembership();
		for (int i = 0; i < N; i++) {
			assertNotEquals(-1, m[i], "object " + i + " unassigned");
			for (int j = i + 1; j < N; j++) {
				assertEquals(i / PER == j / PER, m[i] == m[j], "objects " + i + ", " + j);
			}
		}
	}

	static Stream<Integrator> integrators() {
		// BipartiteIntegrator appears twice, once with the extra true argument, so both of its
		// settings are run.
		return Stream.of(new CorrespondenceIntegrator(K), new HierCoAssociationIntegrator(K),
				new KernelCoAssociationIntegrator(K), new MinMaxCoAssociationIntegrator(K),
				new BipartiteIntegrator(K), new BipartiteIntegrator(K, true),
				new MetaClusteringIntegrator(K), new MedianPartitionIntegrator());
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("integrators")
	void integratorFindsTheGroups(Integrator integrator) throws Exception {
		assertGroups(new EnsembleClusterer(new IterativeGenerator(kmeans(), 10), integrator).findClusters(groups()));
	}

	static Stream<Generator> generators() {
		// Each generator wraps its own fresh k-means from kmeans(), so no two runs share a
		// clusterer instance.
		return Stream.of(new RandomKGenerator(kmeans(), 10, 3, 5), new SamplingGenerator(kmeans(), 10),
				new StrataSamplingGenerator(kmeans(), 10), new FoldGenerator(kmeans(), 20));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("generators")
	void generatorGivesTheGroups(Generator generator) throws Exception {
		assertGroups(new EnsembleClusterer(generator, new HierCoAssociationIntegrator(K)).findClusters(groups()));
	}

	@Test
	void iterativeGeneratorWithBaseMeasure() throws Exception {
		EnsembleClusterer ensemble = new EnsembleClusterer(new IterativeGenerator(kmeans(), 10),
				new HierCoAssociationIntegrator(K));
		// Every base clustering is expected to equal the groups. The test therefore expects an
		// accuracy of 1 under the Rand index and a diversity of 0 between the base clusterings.
		ensemble.setBaseMeasure(new RandIndex());
		assertGroups(ensemble.findClusters(groups()));
		assertEquals(1.0, ensemble.getBaseAccuracy(), 1e-12);
		assertEquals(0.0, ensemble.getBaseDiversity(), 1e-12);
	}

	@Test
	void randomClusteringGeneratorLabelsTheSampledRatio() throws Exception {
		// The median partition is one of the generated clusterings, whatever the random labels.
		HardClustering median = (HardClustering) new EnsembleClusterer(new RandomClusteringGenerator(K, 10, 0.5),
				new MedianPartitionIntegrator()).findClusters(groups());
		assertEquals(K, median.size());
		// N / 2 is integer division, so exactly 7 of the 15 objects are expected to carry a label
		// and the rest to be -1.
		assertEquals(N / 2, median.getAssignedCount());
		for (int label : median.getMembership()) {
			assertTrue(label >= -1 && label < K);
		}
	}

	@Test
	void autoCorrespondenceStopsAndAveragesOverItsClusterings() throws Exception {
		// Runs out after 5 clusterings, all equal to the groups.
		AutoCorrespondenceClusterer auto = new AutoCorrespondenceClusterer(new IterativeGenerator(kmeans(), 5), K);
		auto.setBaseMeasure(new RandIndex());
		assertGroups(auto.findClusters(groups()));
		// With only 5 clusterings available, the run ends when the generator is used up, and all 5
		// are counted.
		assertEquals(5, auto.getLastIterationCount());
		assertEquals(1.0, auto.getBaseAccuracy(), 1e-12);
		assertEquals(0.0, auto.getBaseDiversity(), 1e-12);

		// Stops once the consensus has held from clustering 30 on for more than 2 clusterings.
		auto = new AutoCorrespondenceClusterer(new IterativeGenerator(kmeans(), 100), K);
		auto.setMinStableIterations(2);
		auto.setBaseMeasure(new RandIndex());
		assertGroups(auto.findClusters(groups()));
		// The expected 32 is the 30 clusterings up to the point where the consensus settles, plus
		// the 2 stable ones set by setMinStableIterations.
		assertEquals(32, auto.getLastIterationCount());
		assertEquals(1.0, auto.getBaseAccuracy(), 1e-12);
	}

	@Test
	void correspondenceAlignsRelabelledClusterings() throws Exception {
		// The groups, then the same groups with labels rotated 0->1->2->0: both votes of every
		// object must land in its group's column.
		Dataset dataset = groups();
		int[] rotated = new int[N];
		for (int i = 0; i < N; i++) {
			// Object 7 (group 1), for example, is labelled 2 in the rotated clustering.
			rotated[i] = (i / PER + 1) % K;
		}
		CorrespondenceIntegrator integrator = new CorrespondenceIntegrator(K);
		// The test calls init with the dataset before adding clusterings, and asks for the
		// consensus only after both clusterings are in.
		integrator.init(dataset);
		integrator.addClustering(dataset.getNaturalClasses());
		integrator.addClustering(new HardClustering(dataset, K, rotated));
		SoftClustering consensus = integrator.findClusters();
		for (int i = 0; i < N; i++) {
			// A weight of 1.0 means the rotated vote was mapped back onto the column that the
			// first clustering gave the object's group.
			assertEquals(1.0, consensus.getWeight(i, i / PER), "object " + i);
		}
	}

	@Test
	void coAssociationCountsOnlyPairsWhereBothAreAssigned() {
		// Objects 0 and 1 together in 5 memberships; in 5 more object 1 is unassigned.
		CoAssociationMatrix co = new CoAssociationMatrix(groups());
		// An all-zero membership puts every object in cluster 0; secondOut differs only in object
		// 1 being -1.
		int[] together = new int[N], secondOut = new int[N];
		secondOut[1] = -1;
		for (int i = 0; i < 5; i++) {
			co.add(together);
			co.add(secondOut);
		}
		// The expected 1.0 is 5 joint memberships out of the 5 in which both objects are assigned.
		// Counting all 10 memberships would give 0.5.
		assertEquals(1.0, co.buildMatrix().getQuick(0, 1), 1e-12);
	}
}
