/*
 * Scores a clustering against its classes by pairing clusters and classes one-to-one in a greedy
 * way. Each round takes the largest confusion-table count among rows and columns not yet paired.
 * The sum of the matched counts is then divided by the number of common items.
 */
package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PartitionComparison;

/**
 * The class accuracy assigns classes to clusters such that the
 * accuracy is maximized.
 *
 */
public class ClassAccuracy extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "acc";

	@Override
	public double compare(PartitionComparison comparison) {
		// extract data

		int[][] confusion = comparison.getConfusionTable();

		int n = comparison.getCommonCount();
		int clusterCount = comparison.getClusterCount();
		int classCount = comparison.getClassCount();

		double total = 0;

		boolean[] selectedClasses = new boolean[classCount];
		boolean[] selectedClusters = new boolean[clusterCount];

		int matchCount = Math.min(clusterCount, classCount);

		// Runs min(clusterCount, classCount) rounds; for example, confusion [[5,1],[2,4]] with n =
		// 12 takes 5, then 4, giving 9 / 12 = 0.75.
		for (int match = 0; match < matchCount; match++) {

			// The strict comparison against 0 means a round in which every remaining cell is zero
			// adds nothing and leaves both indices at 0.
			int maxCount = 0;
			int bestClassIndex = 0;
			int bestClusterIndex = 0;

			for (int classIndex = 0; classIndex < classCount; classIndex++) {

				// avoid selecting a class twice

				if (selectedClasses[classIndex]) {
					continue;
				}

				for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {

					// avoid selecting a cluster twice

					if (selectedClusters[clusterIndex]) {
						continue;
					}

					// found a better match

					if (confusion[clusterIndex][classIndex] > maxCount) {
						maxCount = confusion[clusterIndex][classIndex];
						bestClassIndex = classIndex;
						bestClusterIndex = clusterIndex;
					}
				}
			}

			// set them as selected

			selectedClasses[bestClassIndex] = true;
			selectedClusters[bestClusterIndex] = true;

			total += maxCount;

		}

		total /= n;

		return total;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}
}
