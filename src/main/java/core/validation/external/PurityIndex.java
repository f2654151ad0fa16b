package core.validation.external;

import core.validation.Objective;
import core.validation.external.util.PartitionComparison;

/**
 * The cluster purity indicates if a cluster matches to a single class.
 * 
 * <p>
 * The purity value is affected by extra points, so if all objects from a class
 * are in cluster but the cluster has more objects, then the purity shows that
 * this cluster is impure.
 * </p>
 * 
 */
public class PurityIndex extends ExternalValidationIndex {

	private static final String DEFAULT_ABBREVIATION = "pur";

	@Override
	public double compare(PartitionComparison comparison) {
		int n = comparison.getCommonCount();
		int clusterCount = comparison.getClusterCount();
		int classCount = comparison.getClassCount();

		int[][] confusion = comparison.getConfusionTable();

		double total = 0;

		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {

			double clusterSize = comparison.getClusterSize(clusterIndex);

			// Empty clusters are skipped, avoiding 0/0 in maxCount/clusterSize.
			if (clusterSize == 0) {
				continue;
			}

			double maxCount = 0;

			// find best matching class for clusters

			for (int classIndex = 0; classIndex < classCount; classIndex++) {

				// Only the majority count matters; on ties, which class wins makes no difference.
				if (confusion[clusterIndex][classIndex] > maxCount) {
					maxCount = confusion[clusterIndex][classIndex];
				}
			}

			// (size/n)·(max/size) reduces to max/n. For example, majorities 4 and 3 over 10 items
			// give 0.7.
			total += (clusterSize / n) * (maxCount / clusterSize);
		}

		return total;
	}

	@Override
	public String toShortString() {
		return DEFAULT_ABBREVIATION;
	}

	@Override
	public Objective getObjective() {
		return Objective.MAXIMIZE;
	}
}
