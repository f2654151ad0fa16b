package core.data;

import matrix.DoubleMatrix;
import matrix.DoubleVector;
import matrix.TransposeViewMatrix;
import matrix.dense.DenseMatrix;

/**
 * Implements the dataset interface using an object x feature matrix. The
 * dataset is 'row-oriented' in the sense that each row of the matrix
 * represents an object, and each column represents one of m features of the
 * objects.
 */
public class RowDataset extends Dataset {
	/** Object x feature matrix to store the data. */
	protected DoubleMatrix A;
	/** Cache of vector view to data objects. */
	protected DoubleVector[] cachedObjectVectors;

	/**
	 * Creates a dataset from an object-feature matrix.
	 * 
	 * @param datasetId identifier for the dataset
	 * @param A         n x m matrix, where n is the number of objects and m is the
	 *                  number of features
	 */
	public RowDataset(String datasetId, DoubleMatrix A) {
		// Objects are the matrix rows and features are the columns. For example, a 10 x 3 matrix
		// gives 10 objects with 3 features each. The superclass rejects a matrix with zero rows or
		// columns.
		super(datasetId, A.rows(), A.columns());
		this.A = A;
		this.cachedObjectVectors = new DoubleVector[A.rows()];
	}

	/**
	 * Creates a dataset from an object-feature matrix with given string
	 * identifiers for data objects and features.
	 * 
	 * @param datasetId  identifier for the dataset
	 * @param A          n x m matrix, where n is the number of objects and m is the
	 *                   number of features in the dataset
	 * @param objectIds  identifiers for data objects
	 * @param featureIds identifiers for data features
	 * @see Dataset
	 */
	public RowDataset(String datasetId, DoubleMatrix A, String[] objectIds, String[] featureIds) {
		// The superclass rejects empty id arrays and stores them without copying. Their lengths
		// must then equal the matrix rows and columns exactly.
		super(datasetId, objectIds, featureIds);
		if (objectIds.length != A.rows()) {
			throw new IllegalArgumentException(
					"Specified number of object identifiers does not correspond to number of rows in object-feature matrix");
		}
		if (featureIds.length != A.columns()) {
			throw new IllegalArgumentException(
					"Specified number of feature identifiers does not correspond to number of columns in object-feature matrix");
		}
		this.A = A;
		this.cachedObjectVectors = new DoubleVector[A.rows()];
	}

	/**
	 * Creates a dataset from an object-feature matrix.
	 * 
	 * @param A an n x m matrix, where n is the number of objects and m is the
	 *          number of features
	 */
	public RowDataset(DoubleMatrix A) {
		this(DEFAULT_DATASET_ID, A);
	}

	/**
	 * Creates an empty dataset with a specified ID.
	 * 
	 * @param datasetId    identifier for the dataset
	 * @param objectCount  number of objects in dataset
	 * @param featureCount number of features for objects in dataset
	 */
	public RowDataset(String datasetId, int objectCount, int featureCount) {
		// DenseMatrix(rows, columns) matches this parameter order here, unlike in ColDataset,
		// where the two counts are swapped.
		this(datasetId, new DenseMatrix(objectCount, featureCount));
	}

	/**
	 * Creates an empty dataset.
	 * 
	 * @param objectCount  number of objects in dataset
	 * @param featureCount number of features for objects in dataset
	 */
	public RowDataset(int objectCount, int featureCount) {
		this(DEFAULT_DATASET_ID, new DenseMatrix(objectCount, featureCount));
	}

	@Override
	public int size() {
		return this.A.rows();
	}

	@Override
	public int features() {
		return this.A.columns();
	}

	@Override
	public double getData(int obIndex, int featureIndex) {
		return this.A.get(obIndex, featureIndex);
	}

	@Override
	public void setData(int obIndex, int column, double val) {
		this.A.set(obIndex, column, val);
	}

	@Override
	public DoubleVector getObject(int obIndex) {
		// Each row view is created once and then cached, so repeated calls return the same
		// instance.
		if (this.cachedObjectVectors[obIndex] == null) {
			this.cachedObjectVectors[obIndex] = this.A.viewRow(obIndex);
		}
		return this.cachedObjectVectors[obIndex];
	}

	@Override
	public DoubleVector getFeature(int featureIndex) {
		return this.A.viewColumn(featureIndex);
	}

	@Override
	public DoubleMatrix getFeatureObjectMatrix() {
		// A new transpose wrapper is built on every call.
		return new TransposeViewMatrix(this.A);
	}

	@Override
	public DoubleMatrix getObjectFeatureMatrix() {
		return this.A;
	}

	@Override
	public RowDataset clone() {
		// The clone copies the matrix and id arrays but not the natural classes. Its vector cache
		// starts empty.
		return new RowDataset(this.datasetId, this.A.clone(), this.objectIds.clone(), this.featureIds.clone());
	}
}
