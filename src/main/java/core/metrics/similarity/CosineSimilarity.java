package core.metrics.similarity;

import core.data.Dataset;
import core.data.util.DataUtils;

import matrix.DoubleVector;
import matrix.SymMatrix;
import matrix.sparse.SparseRowMatrix;

/**
 * Cosine Similarity. 1 means the two vectors point in the same direction.
 */
public class CosineSimilarity extends AbstractSimilarityMetric {
    @Override
    public double similarity(DoubleVector x, DoubleVector y) {
	double dot;
	double xmg;
	double ymg;
	double sim;

	int dimensions = x.size();

	dot = 0.0;
	xmg = 0.0;
	ymg = 0.0;

	for (int dimension = 0; dimension < dimensions; dimension++) {
	    double a = x.getQuick(dimension);
	    double b = y.getQuick(dimension);

	    dot += a * b;
	    xmg += a * a;
	    ymg += b * b;
	}

	sim = Math.sqrt(xmg * ymg);
	// Either vector has zero magnitude, so similarity is taken as 0 rather than NaN from 0/0.
	sim = (sim != 0) ? dot / sim : 0.0;

	return sim;

    }

    @Override
    public double distance(DoubleVector x, DoubleVector y) {
	// Ranges from 0 for the same direction to 2 for opposite directions.
	return 1.0 - this.similarity(x, y);
    }

    @Override
    /**
     * Calculates a similarity matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the similarity matrix is to be
     *            calculated.
     * 
     * @return Returns the calculated similarity matrix.
     */
    public SymMatrix buildSimilarityMatrix(Dataset data) {
	// Only sparse datasets take the sparse path; dense data uses the pairwise loop in the base
	// class.
	if (!DataUtils.isSparse(data)) {
	    return super.buildSimilarityMatrix(data);
	}
	return CosineSimilarity.buildMatrix(
		(SparseRowMatrix) data.getFeatureObjectMatrix(), null, false);
    }

    /* ----------------------- */

    @Override
    /**
     * Calculates a distance matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the distance matrix is to be calculated.
     * 
     * @return Returns the calculated distance matrix.
     */
    public SymMatrix buildDistanceMatrix(Dataset data) {
	if (!DataUtils.isSparse(data)) {
	    return super.buildDistanceMatrix(data);
	}
	return CosineSimilarity.buildMatrix(
		(SparseRowMatrix) data.getFeatureObjectMatrix(), null, true);
    }

    /* ---------------------------------- */

    /**
     * Calculates a similarity or distance matrix for the objects (columns) of
     * the specified feature-object matrix.
     * 
     * @param a
     *            The sparse feature-object matrix.
     * @param mask
     *            Features to use, or null to use all features.
     * @param createDistance
     *            Whether a distance matrix is to be built instead of a
     *            similarity matrix.
     * 
     * @return Returns the calculated matrix.
     */
    public static SymMatrix buildMatrix(SparseRowMatrix a, boolean[] mask,
	    boolean createDistance) {
	// Rows of the sparse matrix are features and columns are objects, so the result is r by r over
	// objects.
	final int r = a.columns();
	final int c = a.rows();

	final double[] aData = a.getData();
	final int[] aIndices = a.getColumnIndices();
	final int[] aPtrs = a.getRowPointers();

	SymMatrix D = new SymMatrix(r);

	for (int featureIndex = 0; featureIndex < c; featureIndex++) {
	    if (mask != null && !mask[featureIndex])
		continue;

	    int kk = aPtrs[featureIndex];
	    int l = aPtrs[featureIndex + 1];
	    // For every pair of nonzeros in one feature row, including an entry with itself, the
	    // product adds to that pair's dot product.
	    while (--l >= kk) {
		int k = aPtrs[featureIndex + 1];
		while (--k >= kk) {
		    final int i = aIndices[l];
		    final int j = aIndices[k];

		    // Each unordered pair is seen in both orders; keeping only i <= j adds it once to the
		    // packed upper triangle.
		    if (i <= j) {
			D.getData()[i + (j * (j + 1)) / 2] += aData[l] * aData[k];
		    }
		}
	    }
	}

	// yet another loop, I hope it's not a bottleneck
	final double[] sums = new double[r];

	// Squared norm of each object over all stored entries, used as the cosine denominator.
	for (int i = 0; i < aData.length; i++) {
	    sums[aIndices[i]] += aData[i] * aData[i];
	}

	if (!createDistance) {
	    // sim
	    for (int i = 0; i < r; i++) {
		int pos = i + (i * (i + 1)) / 2;

		// The diagonal is set to 1 directly, replacing the accumulated squared norm.
		D.getData()[pos] = 1;

		for (int j = i + 1; j < r; j++) {
		    pos += j;

		    double denom = Math.sqrt(sums[i] * sums[j]);

		    // A zero-norm object gets similarity 0 with every other object.
		    D.getData()[pos] = (denom == 0) ? 0.0 : D.getData()[pos]
			    / denom;
		}
	    }

	} else {
	    // dist
	    for (int i = 0; i < r; i++) {
		int pos = i + (i * (i + 1)) / 2;

		// Diagonal distance is 0; a zero-norm pair gets distance 1.
		D.getData()[pos] = 0;

		for (int j = i + 1; j < r; j++) {
		    pos += j;

		    double denom = Math.sqrt(sums[i] * sums[j]);
		    D.getData()[pos] = (denom == 0) ? 1.0 : 1.0 - D.getData()[pos]
			    / denom;
		}
	    }
	}

	return D;
    }
}
