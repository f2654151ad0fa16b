package core.data;

import matrix.DoubleMatrix;
import matrix.DoubleVector;
import matrix.TransposeViewMatrix;
import matrix.dense.DenseMatrix;

/**
 * Implements the Dataset interface using a feature x object matrix. The dataset
 * is 'column-oriented' in the sense that each column of the matrix represents a
 * data object.
 */
public class ColDataset extends Dataset {
	/** Feature x object matrix to store the data. */
	protected DoubleMatrix A;
	/** Cache of vector view to data objects. */
	protected DoubleVector[] cachedObjectVectors;

	/**
	 * Creates a dataset from a feature-object matrix.
	 * 
	 * @param datasetId identifier for the dataset
	 * @param A         n x m matrix, where m is the number of objects and n is the
	 *                  number of features
	 */
	public ColDataset(String datasetId, DoubleMatrix A) {
		// Objects are the matrix columns and features are the rows. For example, a 3 x 10 matrix
		// gives 10 objects with 3 features each. The superclass rejects a matrix with zero rows or
		// columns.
		super(datasetId, A.columns(), A.rows());
		this.A = A;
		this.cachedObjectVectors = new DoubleVector[A.columns()];
	}

	/**
	 * Creates a dataset from a feature-object matrix.
	 * 
	 * @param A an n x m matrix, where m is the number of objects and n is the
	 *          number of features
	 */
	public ColDataset(DoubleMatrix A) {
		this(DEFAULT_DATASET_ID, A);
	}

	/**
	 * Creates an empty dataset with a specified ID.
	 * 
	 * @param datasetId    identifier for the dataset
	 * @param objectCount  number of objects in dataset
	 * @param featureCount number of features for objects in dataset
	 */
	public ColDataset(String datasetId, int objectCount, int featureCount) {
		// DenseMatrix takes (rows, columns), which here is (featureCount, objectCount), the
		// reverse of this constructor's parameter order.
		this(datasetId, new DenseMatrix(featureCount, objectCount));
	}

	/**
	 * Creates a dataset with given underlying data matrix and string identifiers
	 * for data objects and features.
	 * 
	 * @param datasetId  identifier for the dataset
	 * @param A          n x m matrix, where m is the number of objects and n is the
	 *                   number of features in the dataset
	 * @param objectIds  identifiers for data objects
	 * @param featureIds identifiers for data features
	 * @see Dataset
	 */
	public ColDataset(String datasetId, DoubleMatrix A, String[] objectIds, String[] featureIds) {
		// The superclass rejects empty id arrays and stores them without copying. Only after that
		// are the lengths compared with the matrix shape.
		super(datasetId, objectIds, featureIds);
		if (objectIds.length != A.columns()) {
			throw new IllegalArgumentException(
					"Specified number of object identifiers does not correspond to number of rows in feature-object matrix");
		}
		if (featureIds.length != A.rows()) {
			throw new IllegalArgumentException(
					"Specified number of feature identifiers does not correspond to number of columns in feature-object matrix");
		}
		this.A = A;
		this.cachedObjectVectors = new DoubleVector[A.columns()];
	}

	/**
	 * Creates an empty dataset.
	 * 
	 * @param objectCount  number of objects in dataset
	 * @param featureCount number of features for objects in dataset
	 */
	public ColDataset(int objectCount, int featureCount) {
		this(DEFAULT_DATASET_ID, new DenseMatrix(featureCount, objectCount));
	}

	@Override
	public int size() {
		return this.A.columns();
	}

	@Override
	public int features() {
		return this.A.rows();
	}

	@Override
	public double getData(int obIndex, int featureIndex) {
		// The matrix is indexed (feature, object), the reverse of this method's argument order.
		return this.A.getQuick(featureIndex, obIndex);
	}

	@Override
	public void setData(int obIndex, int featureIndex, double value) {
		this.A.setQuick(featureIndex, obIndex, value);
	}

	@Override
	public DoubleVector getObject(int obIndex) {
		// Each view is created once and then cached, so repeated calls return the same instance.
		if (this.cachedObjectVectors[obIndex] == null) {
			this.cachedObjectVectors[obIndex] = this.A.viewColumn(obIndex);
		}
		return this.cachedObjectVectors[obIndex];
	}

	@Override
	public DoubleVector getFeature(int featureIndex) {
		return this.A.viewRow(featureIndex);
	}

	@Override
	public DoubleMatrix getFeatureObjectMatrix() {
		return this.A;
	}

	@Override
	public DoubleMatrix getObjectFeatureMatrix() {
		// A new transpose wrapper is built on every call.
		return new TransposeViewMatrix(this.A);
	}

	@Override
	public ColDataset clone() {
		// The clone copies the matrix and id arrays but not the natural classes. Its vector cache
		// starts empty.
		return new ColDataset(this.datasetId, this.A.clone(), this.objectIds.clone(), this.featureIds.clone());
	}
}
