package core.metrics.similarity;

import core.data.Dataset;
import core.data.util.DataUtils;

import matrix.DoubleVector;
import matrix.SymMatrix;
import matrix.sparse.SparseRowMatrix;

public class DotProduct extends AbstractSimilarityMetric {
    @Override
    public double similarity(DoubleVector x, DoubleVector y) {
	double dot;
	int dimensions = x.size();
	dot = 0.0;

	for (int dimension = 0; dimension < dimensions; dimension++) {
	    double a = x.get(dimension);
	    double b = y.get(dimension);
	    dot += a * b;
	}

	return dot;
    }

    @Override
    public double distance(DoubleVector x, DoubleVector y) {
	// Unbounded: dot products above 1 give negative distances.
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
	if (!DataUtils.isSparse(data)) {
	    return super.buildSimilarityMatrix(data);
	}
	return DotProduct.buildMatrix(
		(SparseRowMatrix) data.getFeatureObjectMatrix(), false);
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
	return DotProduct.buildMatrix(
		(SparseRowMatrix) data.getFeatureObjectMatrix(), true);
    }

    /* ---------------------------------- */

    /**
     * Calculates a similarity or distance matrix for the objects (columns) of
     * the specified feature-object matrix.
     * 
     * @param a
     *            The sparse feature-object matrix.
     * @param createDistance
     *            Whether a distance matrix is to be built instead of a
     *            similarity matrix.
     * 
     * @return Returns the calculated matrix.
     */
    public static SymMatrix buildMatrix(SparseRowMatrix a,
	    boolean createDistance) {
	final int r = a.columns();
	final int c = a.rows();

	final double[] aData = a.getData();
	final int[] aIndices = a.getColumnIndices();
	final int[] aPtrs = a.getRowPointers();

	SymMatrix D = new SymMatrix(r);

	// Same accumulation as in CosineSimilarity.buildMatrix: each nonzero pair within a feature row
	// adds its product once, at the packed i <= j cell.
	for (int featureIndex = 0; featureIndex < c; featureIndex++) {
	    int kk = aPtrs[featureIndex];
	    int l = aPtrs[featureIndex + 1];
	    while (--l >= kk) {
		int k = aPtrs[featureIndex + 1];
		while (--k >= kk) {
		    final int i = aIndices[l];
		    final int j = aIndices[k];

		    if (i <= j) {
			D.getData()[i + (j * (j + 1)) / 2] += aData[l] * aData[k];
		    }
		}
	    }
	}

	// Every stored cell becomes 1 minus the dot product, the diagonal included, so the diagonal is
	// 1 minus the squared norm, not 0.
	if (createDistance) {
	    for (int i = 0; i < D.getData().length; ++i)
		D.getData()[i] = 1 - D.getData()[i];
	}

	return D;
    }
}
