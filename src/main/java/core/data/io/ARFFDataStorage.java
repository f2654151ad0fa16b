package core.data.io;

import core.clustering.HardClustering;
import core.data.RowDataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;

import matrix.dense.DenseMatrix;

import misc.util.IntArrays;
import misc.util.StringUtils;

/**
 * Class for reading datasets in ARFF format. The data is imported as a
 * <code>RowDataset</code>.
 */
public class ARFFDataStorage {

	/**
	 * Constructs a dataset from data read from the supplied <code>Reader</code>.
	 * 
	 * @param input reader for the data source
	 * @return a data set read from the specified source
	 * @throws IOException if an I/O error occurs
	 */
	public RowDataset readData(Reader input) throws IOException {
		BufferedReader br = new BufferedReader(input);
		boolean inData = false;
		int lineNumber = 0;
		String datasetId = "untitled";
		String[] classNames = null;
		int featureCount = 0;
		ArrayList<String> featureNames = new ArrayList<String>();
		// data reading
		ArrayList<double[]> objectList = new ArrayList<double[]>();
		ArrayList<Integer> classMembershipList = new ArrayList<Integer>();
		String line;
		while ((line = br.readLine()) != null) {
			// The whole line is lowercased, so keywords match in any case. Dataset, feature and
			// class names all come out in lowercase.
			line = line.trim().toLowerCase();
			lineNumber++;
			if (line.length() == 0 || line.startsWith("%")) {
				continue;
			}
			if (!inData) {
				String[] words = splitQuotedString(line);
				// Header lines other than @relation, @attribute and @data are ignored.
				if (words[0].equals("@data")) {
					// check if feature names in the dataset
					featureCount = featureNames.size();
					if (featureCount == 0) {
						throw new IOException("No feature specified for the data");
					}
					inData = true;
				} else if (words[0].equals("@relation")) {
					// relation name
					if (words.length != 2) {
						throw new IOException("Invalid specification for relation on line " + lineNumber);
					}
					datasetId = words[1];
				} else if (words[0].equals("@attribute")) {
					// An attribute named "class" is read as the natural class labels wherever it
					// is declared. For example, "@attribute class {a,b}" gives classNames {"a",
					// "b"}.
					if (words.length > 1 && words[1].equals("class")) {
						// class attribute (natural classes)
						classNames = new String[words.length - 2];
						for (int i = 2; i < words.length; i++) {
							classNames[i - 2] = words[i];
						}
					} else {
						// feature attribute
						if (words.length < 3) {
							throw new IOException("Invalid specification for feature on line " + lineNumber);
						}
						String type = words[2];
						if (!type.equals("numeric") && !type.equals("integer") && !type.equals("real")) {
							throw new IOException("Unsupported feature type on line " + lineNumber);
						}
						// add feature name
						featureNames.add(words[1]);
					}
				}
				continue;
			}
			// read data
			String[] words = line.split(",");
			// Data values are split on plain commas with no quote handling, and extra trailing
			// fields are allowed. The class label is read only when there are exactly featureCount
			// + 1 fields, and it is always taken from the last field.
			if (words.length < featureCount) {
				throw new IOException(
						"Insufficient number of feature values specified for data object on line " + lineNumber);
			}
			double[] feature = new double[featureCount];
			for (int i = 0; i < featureCount; i++) {
				try {
					feature[i] = Double.parseDouble(words[i]);
				} catch (NumberFormatException e) {
					throw new IOException("Invalid feature value '" + words[i] + "' at line " + lineNumber);
				}
			}
			// add object to list
			objectList.add(feature);
			// natural class
			if (classNames != null && classNames.length > 0 && words.length == (featureCount + 1)) {
				// A label not declared in the class attribute gets index -1.
				classMembershipList.add(StringUtils.indexOf(classNames, words[featureCount].trim()));
			} else {
				classMembershipList.add(-1);
			}
		}
		// create dataset object
		int objectCount = objectList.size();
		DenseMatrix A = new DenseMatrix(objectCount, featureCount);
		String[] objectIds = new String[objectCount];
		for (int i = 0; i < objectCount; i++) {
			double[] obj = objectList.get(i);
			objectIds[i] = "x" + (i + 1);
			for (int j = 0; j < featureCount; j++) {
				// i-th row, j-th column
				A.setQuick(i, j, obj[j]);
			}
		}
		String[] featureIds = new String[featureNames.size()];
		featureNames.toArray(featureIds);
		// return dataset as RowDataset instance
		RowDataset dataset = new RowDataset(datasetId, A, objectIds, featureIds);
		// check if data set also includes natural classes
		if (classNames != null && classNames.length > 0) {
			HardClustering naturalClasses = new HardClustering(dataset, classNames.length,
					IntArrays.toArray(classMembershipList));
			for (int i = 0; i < classNames.length; i++) {
				naturalClasses.setClusterName(i, classNames[i]);
			}
			dataset.setNaturalClasses(naturalClasses);
		}
		return dataset;
	}

	/**
	 * Splits a comma-separated string into tokens. This methods takes quoted
	 * strings into account.
	 * 
	 * @param line string to split into tokens
	 * @return an array of tokens in the string
	 */
	protected String[] splitQuotedString(String line) {
		StreamTokenizer st = new StreamTokenizer(new StringReader(line));
		st.resetSyntax();
		// resetSyntax removes number parsing, so numerals come back as words. The later calls
		// override parts of the word range set on the next line. Commas become separators, and
		// braces become single-character tokens that are dropped.
		st.whitespaceChars(0, ' ');
		st.wordChars('!', 255);
		st.whitespaceChars(',', ',');
		st.commentChar('%');
		st.quoteChar('"');
		st.quoteChar('\'');
		st.ordinaryChar('{');
		st.ordinaryChar('}');
		st.eolIsSignificant(true);
		ArrayList<String> words = new ArrayList<String>();
		int token;
		try {
			do {
				token = st.nextToken();
				switch (token) {
				case StreamTokenizer.TT_NUMBER: // number
					words.add(Double.toString(st.nval));
					break;
				case StreamTokenizer.TT_EOF: // end of data
					break;
				case '{': // accolade
					break;
				case '}': // accolade
					break;
				case StreamTokenizer.TT_EOL: // end of line
					break;
				default: // word (string)
					words.add(st.sval);
					break;
				}
			} while (token != StreamTokenizer.TT_EOF);
		} catch (IOException e) { // cannot occur
			return new String[0];
		}
		String[] tokens = new String[words.size()];
		words.toArray(tokens);
		return tokens;
	}
}
