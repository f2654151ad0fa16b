package core.data.io;

import core.clustering.HardClustering;
import core.data.Dataset;
import core.data.RowDataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.Vector;

import matrix.dense.DenseMatrix;

import misc.util.StringUtils;

/**
 * Class for reading and writing datasets in a tab delimited text format. The
 * data is represented as a RowDataset instance.
 */
public class TabDataStorage {

	/**
	 * Writes data in a tab delimited format. The first line of the output contains
	 * the number objects, a tab, the number of features, and a tab-delimited list
	 * of featureIDs. The following lines contain an identifier for the data object,
	 * a tab, the natural class of the object if available (else a question mark),
	 * a tab and then the feature values tab-delimited.
	 *
	 * @param output an output writer
	 * @param data   dataset to write
	 * @throws IOException if an I/O error occurs
	 */
	public void writeData(Writer output, Dataset data) throws IOException {
		PrintWriter p = new PrintWriter(output);
		int objectCount = data.size();
		int featureCount = data.features();
		HardClustering natural = data.getNaturalClasses();
		p.printf("%d\t%d", objectCount, featureCount);
		// header - featureId
		for (int j = 0; j < featureCount; j++) {
			String featureId = data.getFeatureId(j);
			// Blank ids are written as generated names such as f1 or x1, so the header and rows
			// always have a value in every field.
			if (StringUtils.isBlank(featureId)) {
				featureId = "f" + (j + 1);
			}
			p.printf("\t%s", featureId);
		}
		p.println();
		// data
		for (int i = 0; i < objectCount; i++) {
			String objectId = data.getObjectId(i);
			if (StringUtils.isBlank(objectId)) {
				objectId = "x" + (i + 1);
			}
			String classStr = "?";
			if (natural != null && natural.isAssigned(i)) {
				// Objects without an assigned class are written as "?", which readData reads back
				// as -1.
				classStr = natural.getClusterName(natural.getClusterIndex(i));
				// A class without a name is written as a generated name such as c1.
				if (StringUtils.isBlank(classStr)) {
					classStr = "c" + (natural.getClusterIndex(i) + 1);
				}
			}
			p.printf("%s\t%s", objectId, classStr);
			for (int j = 0; j < featureCount; j++) {
				// Locale.US always writes '.' as the decimal point, which matches
				// Double.parseDouble in readData. Six decimals lose precision on a round trip; for
				// example, 0.1234567 is written as 0.123457.
				p.format(Locale.US, "\t%.6f", data.getData(i, j));
			}
			p.println();
		}
		// PrintWriter keeps write errors to itself, so they are raised here.
		if (p.checkError()) {
			throw new IOException("Failed to write data");
		}
	}

	/**
	 * Constructs a RowDataset from data read from the supplied reader.
	 * 
	 * @param input     reader for the data source
	 * @param datasetId an identifier for the data set.
	 * @throws IOException if an I/O error occurs
	 */
	public RowDataset readData(Reader input, String datasetId) throws IOException {
		BufferedReader br = new BufferedReader(input);
		boolean inData = false;
		int lineNumber = 0;
		int objectCount = 0;
		int featureCount = 0;
		String[] objectIds = null;
		String[] featureIds = null;
		DenseMatrix A = null;
		int[] naturalClasses = null;
		Vector<String> classNames = new Vector<String>();
		int currentObIndex = 0;
		String line;
		while ((line = br.readLine()) != null) {
			// Lowercasing applies to ids, feature names and class labels alike.
			line = line.trim().toLowerCase();
			lineNumber++;
			if (line.length() == 0 || line.startsWith("%")) {
				continue;
			}
			String[] words = line.split("\t");
			if (!inData) {
				// read header
				if (words.length < 3) {
					throw new IOException("Invalid number of entries on header row");
				}
				try {
					objectCount = Integer.parseInt(words[0]);
					featureCount = Integer.parseInt(words[1]);
				} catch (NumberFormatException e) {
					throw new IOException("Invalid integer value in header at line " + lineNumber);
				}
				// The product bound keeps the matrix element count within int range. For example,
				// 100000 objects with 30000 features is 3e9 elements and is rejected.
				if (objectCount < 1 || featureCount < 1
						|| (long) objectCount * (long) featureCount > Integer.MAX_VALUE) {
					throw new IOException("Invalid number of objects or features in header at line " + lineNumber);
				}
				if (words.length < (featureCount + 2)) {
					throw new IOException(
							"Insufficient number of feature names specified in header at line " + lineNumber);
				}
				featureIds = new String[featureCount];
				System.arraycopy(words, 2, featureIds, 0, featureCount);
				// allocate memory for dataset
				objectIds = new String[objectCount];
				A = new DenseMatrix(objectCount, featureCount);
				naturalClasses = new int[objectCount];
				inData = true;
			} else {
				// read data
				if (currentObIndex >= objectCount) {
					throw new IOException("Number of data objects exceeds count specified in header at line "
							+ lineNumber);
				}
				// Extra trailing values on a data line are ignored.
				if (words.length < (featureCount + 2)) {
					throw new IOException(
							"Insufficient number of values specified for data object at line " + lineNumber);
				}
				objectIds[currentObIndex] = words[0];
				if (words[1].equals("?")) {
					naturalClasses[currentObIndex] = -1;
				} else {
					// index of natural class
					int classIndex = classNames.indexOf(words[1]);
					if (classIndex == -1) {
						classIndex = classNames.size();
						classNames.add(words[1]); // add name for class
					}
					naturalClasses[currentObIndex] = classIndex;
				}
				for (int j = 0; j < featureCount; j++) {
					try {
						A.setQuick(currentObIndex, j, Double.parseDouble(words[j + 2]));
					} catch (NumberFormatException e) {
						throw new IOException("Invalid feature value '" + words[j + 2] + "' at line " + lineNumber);
					}
				}
				currentObIndex++;
			}

		}
		if (currentObIndex < objectCount) {
			throw new IOException("Number of data objects is less than count specified in header");
		}
		// construct data set
		RowDataset dataset = new RowDataset(datasetId, A, objectIds, featureIds);
		// Natural classes are attached only when at least two distinct labels were read. A single
		// label, or all "?", leaves the dataset without them.
		if (classNames.size() > 1) {
			HardClustering naturalClustering = new HardClustering(dataset, classNames.size(), naturalClasses);
			for (int i = 0; i < classNames.size(); i++) {
				naturalClustering.setClusterName(i, classNames.get(i));
			}
			dataset.setNaturalClasses(naturalClustering);
		}
		return dataset;
	}
}
