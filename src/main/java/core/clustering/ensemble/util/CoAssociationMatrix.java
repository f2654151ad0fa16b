/*
 * Accumulates, over several hard clusterings of one dataset, how often each pair of objects shares
 * a cluster and how often both objects were assigned at all, then divides the two counts into a
 * co-association kernel. Call add once per clustering before buildMatrix. A membership of -1 marks
 * an unassigned object, and such an object is left out of both counts.
 */
package core.clustering.ensemble.util;

import core.clustering.Clustering;
import core.clustering.HardClustering;
import core.clustering.util.ClusterUtils;
import core.data.Dataset;

import matrix.SymMatrix;
import matrix.util.MatrixUtils;

public class CoAssociationMatrix {

	protected SymMatrix coCounts;
	protected SymMatrix pairCounts;
	protected double expectedValue = 0;

	public CoAssociationMatrix(Dataset dataset) {
		coCounts = new SymMatrix(dataset.size());
		pairCounts = new SymMatrix(dataset.size());
	}

	public void add(Clustering baseClustering) {
		HardClustering clustering = ClusterUtils
				.toHardClustering(baseClustering);
		add(clustering.getMembership());
	}

	public void add(int[] membership) {
		int n = membership.length;
		for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
			if (membership[obIndex1] != -1) {
				for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
					// count pairs that share the same cluster
					if (membership[obIndex1] == membership[obIndex2]) {
						// Since obIndex1 is not -1 here, equal labels also mean obIndex2 is
						// assigned, so a co-count never exceeds its pair count.
						coCounts.add(obIndex1, obIndex2, 1);
					}
					if (membership[obIndex2] != -1) {
						pairCounts.add(obIndex1, obIndex2, 1);
					}
				}
			}
		}
	}

	public SymMatrix buildMatrix() {
		SymMatrix kernel = new SymMatrix(coCounts.rows());
		double[] coData = coCounts.getData();
		double[] pairData = pairCounts.getData();
		double[] kernelData = kernel.getData();
		for (int i = 0; i < kernelData.length; i++) {
			if (pairData[i] != 0) {
				// For example, a pair assigned together in 4 clusterings and co-clustered in 3
				// gets 0.75; a pair never both assigned stays 0.
				kernelData[i] = coData[i] / pairData[i];
				// Unlike ClusteringMatrix, only a positive expected value triggers the rescaling.
				if (expectedValue > 0) {
					kernelData[i] = (kernelData[i] - expectedValue) / (1 - expectedValue);
				}
			}
		}
		// The diagonal is forced to 1 after the loop, whatever the counts gave.
		MatrixUtils.setDiagonal(kernel, 1);
		return kernel;
	}

	public double getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(double expectedValue) {
		this.expectedValue = expectedValue;
	}

}
