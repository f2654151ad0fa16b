/*
 * Wraps an embedding matrix Z as a row dataset named after the source dataset's id with "_embed"
 * appended. It records whether Z is bipartite from its row count.
 */
package core.clustering.spectral.util;

import core.data.Dataset;
import core.data.RowDataset;

import matrix.DoubleMatrix;

public class Embedding extends RowDataset {

	protected boolean bipartite;
	protected Dataset originalDataset;
	
	public Embedding(Dataset originalDataset, DoubleMatrix Z) {
		super(originalDataset.getDatasetId()+"_embed", Z);
		int n = originalDataset.size();
		int m = originalDataset.features();
		int rows = Z.rows();
		// With 100 objects and 20 features, 120 rows mean bipartite and 100 mean unipartite; any
		// other count throws. The bipartite case is tested first.
		if (rows == m + n)
			this.bipartite = true;
		else if (rows == n)
			this.bipartite = false;
		else
			throw new IllegalArgumentException("Invalid number of rows in embedding ("+rows+"). Embedding should be unipartite ("+n+") or bipartite ("+(m+n)+")");
			
		this.originalDataset = originalDataset;
	}
	
	/**
	 * @return the originalDataset
	 */
	public Dataset getOriginalDataset() {
		return originalDataset;
	}
	
	/**
	 * @return the bipartite
	 */
	public boolean isBipartite() {
		return bipartite;
	}
	
}
