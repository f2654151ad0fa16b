package core.validation.stability;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

import core.clustering.init.InitFurthestFirst;
import core.clustering.partitional.KMeans;
import core.data.RowDataset;
import core.metrics.similarity.EuclideanDistance;
import core.validation.external.JaccardIndex;
import core.validation.external.PredictionStrength;
import core.validation.fuzzy.PartitionCoefficient;
import core.validation.stability.util.PairwiseStabilityCriterion;
import core.validation.stability.util.PredictionCriterion;

/**
 * Three planted groups and k from 2 to 4. k-means seeded furthest-first (random first seed)
 * always finds the three groups at k = 3, while at k = 2 and k = 4 the result depends on the seed.
 */
class SelectorsTest {

	static final EuclideanDistance EUCLID = new EuclideanDistance();

	/**
	 * 30 points in three groups of 10 around points 6 from the origin, 120 degrees apart; each
	 * group is the first one turned by 120 or 240 degrees, so no pair of groups is closer than
	 * another.
	 */
	static RowDataset threeGroups() {
		Random random = new Random(1);
		RowDataset d = new RowDataset(30, 2);
		for (int j = 0; j < 10; j++) {
			double x = 0.5 * random.nextGaussian(), y = 6 + 0.5 * random.nextGaussian();
			for (int g = 0; g < 3; g++) {
				double t = 2 * Math.PI * g / 3;
				d.setData(3 * j + g, 0, Math.cos(t) * x - Math.sin(t) * y);
				d.setData(3 * j + g, 1, Math.sin(t) * x + Math.cos(t) * y);
			}
		}
		return d;
	}

	static KMeans kMeans() {
		KMeans kMeans = new KMeans(EUCLID, 2);
		kMeans.setInitStrategy(new InitFurthestFirst(EUCLID));
		return kMeans;
	}

	@Test
	void stabilitySelector() throws Exception {
		StabilitySelector selector = new StabilitySelector(new PairwiseStabilityCriterion(new JaccardIndex()), kMeans(), 10, 2, 4, false);
		assertEquals(3, selector.selectK(threeGroups())[0]);
	}

	@Test
	void correspondenceSelector() throws Exception {
		CorrespondenceSelector selector = new CorrespondenceSelector(new PartitionCoefficient(), kMeans(), 10, 2, 4, false);
		assertEquals(3, selector.selectK(threeGroups())[0]);
	}

	@Test
	void predictionSelector() throws Exception {
		PredictionSelector selector = new PredictionSelector(new PredictionCriterion(new PredictionStrength()), kMeans(), 10, 2, 4);
		assertEquals(3, selector.selectK(threeGroups())[0]);
	}

	@Test
	void kWithAnEmptyClusterInEveryRunScoresNothing() throws Exception {
		// three distinct points, five copies each: every 4-clustering leaves a cluster empty, so k = 4
		// keeps no clustering and scores 0 (the consensus of the correspondence selector is the
		// initial clustering alone)
		RowDataset d = new RowDataset(15, 3);
		for (int i = 0; i < 15; i++)
			d.setData(i, i % 3, 1);
		double[] scores = new double[2];
		assertArrayEquals(new int[] {3, 4}, new StabilitySelector(new PairwiseStabilityCriterion(new JaccardIndex()), kMeans(), 5, 3, 4, false).selectK(d, scores));
		assertEquals(0, scores[1]);
		assertArrayEquals(new int[] {3, 4}, new PredictionSelector(new PredictionCriterion(new PredictionStrength()), kMeans(), 5, 3, 4).selectK(d, scores));
		assertEquals(0, scores[1]);
		assertEquals(2, new CorrespondenceSelector(new PartitionCoefficient(), kMeans(), 5, 3, 4, false).selectK(d).length);
	}
}
