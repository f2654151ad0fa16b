package core.data;

import core.clustering.HardClustering;

import matrix.DoubleMatrix;
import matrix.DoubleVector;

import misc.util.StringUtils;

/**
 * Abstract superclass for data sets. This class defines objects for
 * representing n 'x-objects', each with m numerical features. Each x-object is
 * imagined as a point in m-dimensional space, and as such this class provides
 * features for clustering data points in this space.
 * <p>
 * Dataset classes are derived of this class and allow the underlying data set
 * to be stored in specific types of data structures, for example using a
 * row-oriented (each row is a data object) or column-oriented (each column
 * represents a data object) <code>DoubleMatrix</code>.
 */
public abstract class Dataset implements Cloneable {
	/**
	 * Used when no identifier is given.
	 */
	protected static final String DEFAULT_DATASET_ID = "untitled";

	/** An identifier for the data set. */
	protected String datasetId;
	/** Identifiers for the data objects. */
	protected String[] objectIds;
	/** Identifiers for the features of the data objects. */
	protected String[] featureIds;
	/** The natural classes if known. */
	protected HardClustering naturalClasses;

	/**
	 * Creates a dataset with a specified identifier.
	 * 
	 * @param datasetId    an identifier for the data set.
	 * @param objectCount  number of data points in the set
	 * @param featureCount number of features of the data points
	 */
	public Dataset(String datasetId, int objectCount, int featureCount) {
		// Object and feature counts must both be at least 1. The id arrays start out filled with
		// nulls; TabDataStorage.writeData writes generated names in place of blank ids.
		if (objectCount < 1) {
			throw new IllegalArgumentException("Cannot create empty dataset");
		}
		if (featureCount < 1) {
			throw new IllegalArgumentException("Cannot create dataset with no features");
		}
		// The identifier is not checked; a null id prints as "null" in toString.
		this.datasetId = datasetId;
		this.objectIds = new String[objectCount];
		this.featureIds = new String[featureCount];
	}

	/**
	 * Creates a default dataset.
	 * 
	 * @param objectCount  number of data points in the set
	 * @param featureCount number of features of the data points
	 */
	public Dataset(int objectCount, int featureCount) {
		this(DEFAULT_DATASET_ID, objectCount, featureCount);
	}

	/**
	 * Creates a dataset with given string identifiers for data objects and
	 * features. The number of features is derived from the <code>featureIds</code>
	 * array. The number of objects is derived from the <code>objectIds</code> array
	 * 
	 * @param datasetId  identifier for the dataset
	 * @param objectIds  identifiers for data objects
	 * @param featureIds identifiers for data features
	 */
	public Dataset(String datasetId, String[] objectIds, String[] featureIds) {
		// Both arrays must hold at least one entry. A null array throws NullPointerException here.
		// The arrays are kept by reference, so later changes made by the caller show up in this
		// dataset.
		if (objectIds.length < 1) {
			throw new IllegalArgumentException("Cannot create empty dataset");
		}
		if (featureIds.length < 1) {
			throw new IllegalArgumentException("Cannot create dataset with no features");
		}
		this.datasetId = datasetId;
		this.objectIds = objectIds;
		this.featureIds = featureIds;
	}

	/**
	 * Gets the identifier for this dataset.
	 * 
	 * @return the identifier for this dataset.
	 */
	public String getDatasetId() {
		return this.datasetId;
	}

	/**
	 * Gets the identifier of data objects with specified index.
	 * 
	 * @param obIndex index of the data object
	 */
	public String getObjectId(int obIndex) {
		// Bounds are checked against the id array, not size(). The subclass constructors keep the
		// two equal, either by sizing the arrays from the matrix or by rejecting arrays whose
		// length differs from it.
		if (obIndex < 0 || obIndex >= this.objectIds.length) {
			throw new IllegalArgumentException("Invalid index for data object: " + obIndex);
		}
		return this.objectIds[obIndex];
	}

	/**
	 * Sets an identifier for the data object with specified index.
	 * 
	 * @param obIndex  index of the data object
	 * @param objectId identifier for the object
	 */
	public void setObjectId(int obIndex, String objectId) {
		if (obIndex < 0 || obIndex >= this.objectIds.length) {
			throw new IllegalArgumentException("Invalid index for data object: " + obIndex);
		}
		this.objectIds[obIndex] = objectId;
	}

	/**
	 * Gets the index of the object with specified identifier.
	 * <p>
	 * This method makes a linear query in all data object identifiers. If an
	 * identifier occurs twice, the lowest matching index is returned. If no such
	 * identifier is found, -1 is returned.
	 * 
	 * @param objectId identifier for a data object
	 * @return the index of the object with specified identifier, or -1 if no such
	 *         identifier is found.
	 */
	public int indexOfObject(String objectId) {
		return StringUtils.indexOf(this.objectIds, objectId);
	}

	/**
	 * Checks whether this dataset contains a specified object identifier.
	 * 
	 * @param objectId identifier for a data object
	 * @return <code>true</code> if the dataset contains the specified object
	 *         identifier, <code>false</code> if it does not.
	 */
	public boolean containsObject(String objectId) {
		return StringUtils.isContained(this.objectIds, objectId);
	}

	/**
	 * Gets the identifier of feature with specified index.
	 * 
	 * @param featureIndex index of the feature
	 * @return an identifier for the specified feature.
	 */
	public String getFeatureId(int featureIndex) {
		if (featureIndex < 0 || featureIndex >= this.featureIds.length) {
			throw new IllegalArgumentException("Invalid index for feature: " + featureIndex);
		}
		return this.featureIds[featureIndex];
	}

	/**
	 * Sets an identifier for the feature with specified index.
	 * 
	 * @param featureIndex index of the feature
	 * @param featureId    identifier for the feature
	 */
	public void setFeatureId(int featureIndex, String featureId) {
		if (featureIndex < 0 || featureIndex >= this.featureIds.length) {
			throw new IllegalArgumentException("Invalid index for feature: " + featureIndex);
		}
		this.featureIds[featureIndex] = featureId;
	}

	/**
	 * Checks whether this dataset contains a specified feature identifier.
	 * 
	 * @param featureId identifier for a feature
	 * @return <code>true</code> if the dataset contains the specified feature
	 *         identifier, <code>false</code> if it does not.
	 */
	public boolean containsFeature(String featureId) {
		return StringUtils.isContained(this.featureIds, featureId);
	}

	/**
	 * Gets the index of the first feature with specified identifier.
	 * 
	 * @param featureId identifier for a feature
	 * @return the index of the feature with specified identifier, or -1 if no such
	 *         feature is found.
	 */
	public int indexOfFeature(String featureId) {
		return StringUtils.indexOf(this.featureIds, featureId);
	}

	/**
	 * Gets the size of this dataset, i.e. the number of objects in the dataset.
	 * 
	 * @return the number of objects in the dataset
	 */
	public abstract int size();

	/**
	 * Gets the number of features of each object.
	 * 
	 * @return the number of features for the objects in this dataset
	 */
	public abstract int features();

	/**
	 * Gets the (i,j)-th element of the data matrix. The first index refers to the
	 * index of the object, and the second index refers to the index of the feature
	 * of the data object, both starting at zero.
	 * 
	 * @param obIndex j-th data object
	 * @param column  column of the data-matrix, i.e. the column of the feature
	 * @return the (i,j)-th element of the data matrix
	 */
	public abstract double getData(int obIndex, int column);

	/**
	 * Sets the element with specified index in the data matrix to a specified
	 * value. The first index refers to the index of the object, and the second
	 * index refers to the index of the feature of the data object, both starting at
	 * zero.
	 * 
	 * @param obIndex j-th data object
	 * @param column  column of the data-matrix, i.e. the column of the feature
	 * @param val     value to set
	 */
	public abstract void setData(int obIndex, int column, double val);

	/**
	 * Gets the j-th data object, which can be manipulated afterwards.
	 * 
	 * @param obIndex j-th data object
	 */
	public abstract DoubleVector getObject(int obIndex);

	/**
	 * Gets the i-th feature for all objects in the data set, which can be
	 * manipulated afterwards.
	 * 
	 * @param featureIndex index of the feature
	 */
	public abstract DoubleVector getFeature(int featureIndex);

	/**
	 * Checks if natural classes are assigned for this dataset. These classes
	 * indicate a 'true' clustering of the objects, if one exists.
	 * 
	 * @return <code>true</code> if this dataset has natural classes,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasNaturalClasses() {
		if (this.naturalClasses != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the natural classes.
	 * 
	 * @return the natural classes of the objects in this dataset. If there are no
	 *         natural classes, <code>null</code> is returned.
	 */
	public HardClustering getNaturalClasses() {
		return this.naturalClasses;
	}

	/**
	 * Sets the natural classes, if they are known. Natural classes define the 'true
	 * clustering' of the data objects, if one exists. This method is used to test
	 * validity and performance of clustering algorithms.
	 * 
	 * @param naturalClasses the 'true' clustering of the data.
	 */
	public void setNaturalClasses(HardClustering naturalClasses) {
		// Passing null removes the natural classes, after which hasNaturalClasses returns false.
		// Nothing here checks that the clustering covers the same objects as this dataset.
		this.naturalClasses = naturalClasses;
	}

	/**
	 * Gets the feature x object matrix used to store this data set.
	 * 
	 * @return matrix which contains the data
	 */
	public abstract DoubleMatrix getFeatureObjectMatrix();

	/**
	 * Gets the object x feature matrix which stores the data.
	 *
	 * @return matrix which contains the data
	 */
	public abstract DoubleMatrix getObjectFeatureMatrix();

	/**
	 * Returns a copy of this data set.
	 * 
	 * @return the cloned data set
	 */
	@Override
	public abstract Dataset clone();

	/**
	 * Returns a descriptive string for the dataset.
	 * 
	 * @return a string representation of this Dataset.
	 */
	@Override
	public String toString() {
		// Counts come from the subclass matrix through size() and features(), not from the id
		// arrays.
		return this.datasetId + " (" + this.getClass().getSimpleName() + ": objects=" + this.size() + " features="
				+ this.features() + ")";
	}
}
