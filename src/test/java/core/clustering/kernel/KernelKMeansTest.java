package core.clustering.kernel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import core.clustering.ClusteringException;
import core.clustering.HardClustering;
import core.clustering.init.InitPrior;
import core.data.Dataset;
import core.data.RowDataset;
import core.metrics.kernel.LinearKernel;
import core.metrics.similarity.CosineSimilarity;
import core.metrics.similarity.DotProduct;
import core.metrics.similarity.EuclideanDistance;
import matrix.SymMatrix;
import matrix.dense.DenseMatrix;

public class KernelKMeansTest {

	/**
	 * 8 objects, object i near axis i % 2 (10 + i/10 on it, sqrt(i)/3 on the other), so the groups
	 * are far apart and nearly orthogonal.
	 */
	public static Dataset twoGroups() {
		DenseMatrix A = new DenseMatrix(8, 2);
		for (int i = 0; i < 8; i++) {
			A.setQuick(i, i % 2, 10 + i / 10.0);
			A.setQuick(i, (i + 1) % 2, Math.sqrt(i) / 3);
		}
		return new RowDataset(A);
	}

	/** exp(-d^2 / 50) from Euclidean distances d. */
	public static SymMatrix gaussian(Dataset data) {
		SymMatrix D = new EuclideanDistance().buildDistanceMatrix(data);
		SymMatrix S = new SymMatrix(data.size());
		for (int i = 0; i < data.size(); i++)
			for (int j = 0; j <= i; j++)
				S.setQuick(i, j, Math.exp(-D.getQuick(i, j) * D.getQuick(i, j) / 50));
		return S;
	}

	static void assertTwoGroups(int[] membership) {
		for (int i = 0; i < membership.length; i++)
			for (int j = 0; j < i; j++)
				assertEquals(i % 2 == j % 2, membership[i] == membership[j], Arrays.toString(membership));
	}

	/** 1-D points x with the linear kernel x * x'. */
	static LinearKernel line(double... x) {
		DenseMatrix A = new DenseMatrix(x.length, 1);
		for (int i = 0; i < x.length; i++)
			A.setQuick(i, 0, x[i]);
		Dataset data = new RowDataset(A);
		return new LinearKernel(data, new DotProduct().buildSimilarityMatrix(data));
	}

	/** Runs kkm on its kernel's dataset, starting from the given membership. */
	static int[] cluster(KernelKMeans kkm, int... prior) throws ClusteringException {
		Dataset data = kkm.getKernel().getDataset();
		kkm.setInitStrategy(new InitPrior(new HardClustering(data, 2, prior)));
		return kkm.findClusters(data).getMembership();
	}

	@Test
	void kernelKMeansVariantsFindTwoGroups() throws ClusteringException {
		Dataset data = twoGroups();
		LinearKernel cosine = new LinearKernel(data, new CosineSimilarity().buildSimilarityMatrix(data));
		// from any random start
		for (int run = 0; run < 10; run++) {
			assertTwoGroups(new KernelKMeans(cosine, 2).findClusters(data).getMembership());
			assertTwoGroups(new NCutKernelKMeans(cosine, 2).findClusters(data).getMembership());
		}
		// with the diagonal shift, from a start with objects 0 and 1 swapped
		NCutKernelKMeans shifted = new NCutKernelKMeans(new LinearKernel(data, gaussian(data)), 2, true);
		assertArrayEquals(new int[] { 0, 1, 0, 1, 0, 1, 0, 1 }, cluster(shifted, 1, 0, 0, 1, 0, 1, 0, 1));
	}

	@Test
	void clusterMeansFollowTheKernelAndTheWeights() throws ClusteringException {
		// 1-D points 0, 4, 5.5, 10 from {0,4} {5.5,10}: the means 2 and 7.75 keep 5.5 where it is;
		// a weight of 100 on 10 moves the second mean to 9.96, and 5.5 joins the first cluster
		LinearKernel points = line(0, 4, 5.5, 10);
		assertArrayEquals(new int[] { 0, 0, 1, 1 }, cluster(new KernelKMeans(points, 2), 0, 0, 1, 1));
		KernelKMeans weighted = new KernelKMeans(points, 2);
		weighted.setWeights(new double[] { 1, 1, 1, 100 });
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, cluster(weighted, 0, 0, 1, 1));

		// the adjusted variant measures an object against its own cluster without it: 0 leaves
		// {0, 10, 11, 12} (mean 11 without it) for {1, 2}
		assertArrayEquals(new int[] { 1, 1, 1, 0, 0, 0 }, cluster(new AdjustedKernelKMeans(line(0, 1, 2, 10, 11, 12), 2), 0, 1, 1, 0, 0, 0));
	}
}
