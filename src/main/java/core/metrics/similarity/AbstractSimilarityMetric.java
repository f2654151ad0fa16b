package core.metrics.similarity;

import core.data.Dataset;

import matrix.DoubleVector;
import matrix.SymMatrix;

/**
 * Abstract base class for similarity metrics.
 */
public abstract class AbstractSimilarityMetric implements SimilarityMetric {

    /**
     * Calculates a distance matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the distance matrix is to be calculated.
     * 
     * @return Returns the calculated distance matrix.
     */
    @Override
    public SymMatrix buildDistanceMatrix(Dataset data) {
	// Fills only the packed upper triangle, row index <= column index, including the diagonal, so
	// each pair is evaluated once for symmetric metrics.
	int n = data.size();
	SymMatrix D = new SymMatrix(n);
	DoubleVector el1, el2;
	double[] symData = D.getData();
	int pos = 0;
	for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
	    el1 = data.getObject(obIndex1);
	    // Packed index of (i, j) is i + j(j+1)/2; this is the diagonal cell (i, i). For i = 2 it
	    // is 5.
	    pos = obIndex1 + (obIndex1 * (obIndex1 + 1)) / 2;
	    symData[pos] = this.distance(el1, el1);
	    for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
		// Moving from column j-1 to j in the same row adds j. For i = 0 the positions run 0, 1, 3,
		// 6.
		pos += obIndex2;
		el2 = data.getObject(obIndex2);
		symData[pos] = this.distance(el1, el2);
	    }
	}
	return D;
    }

    /**
     * Calculates a similarity matrix for the objects in the specified dataset.
     * 
     * @param data
     *            The dataset for which the similarity matrix is to be
     *            calculated.
     * 
     * @return Returns the calculated similarity matrix.
     */
    @Override
    public SymMatrix buildSimilarityMatrix(Dataset data) {
	int n = data.size();
	SymMatrix S = new SymMatrix(n);
	DoubleVector el1, el2;
	double[] symData = S.getData();
	int pos = 0;
	for (int obIndex1 = 0; obIndex1 < n; obIndex1++) {
	    el1 = data.getObject(obIndex1);
	    // Same packed layout as the distance matrix: diagonal cell i + i(i+1)/2, then step by the
	    // column index.
	    pos = obIndex1 + (obIndex1 * (obIndex1 + 1)) / 2;
	    symData[pos] = this.similarity(el1, el1);
	    for (int obIndex2 = obIndex1 + 1; obIndex2 < n; obIndex2++) {
		pos += obIndex2;
		el2 = data.getObject(obIndex2);
		symData[pos] = this.similarity(el1, el2);
	    }
	}
	return S;
    }

    @Override
    public String toString() {
	return this.getClass().getSimpleName();
    }
}
