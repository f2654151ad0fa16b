/*
 * Exercises FileUtils inside a JUnit temporary directory: directory creation and listing, writing
 * and reading files, path string helpers, and Pair ordering. Listings are expected in sorted
 * order, with names starting with a dot left out when the flag is true.
 */
package misc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@TempDir
	Path tmp;

	@Test
	void directoriesListingPathsAndIO() throws IOException {
		File root = tmp.toFile();
		// Missing parent directories are created in the same call.
		FileUtils.ensureDirExists(new File(root, "b/inner"));
		FileUtils.ensureDirExists(new File(root, "a"));
		FileUtils.ensureDirExists(new File(root, ".hid"));
		File lines = new File(root, "x.csv");
		// Lines padded with spaces and blank lines, so trimming and filtering can both be seen
		// when read back.
		FileUtils.writeStream(new ByteArrayInputStream(" one \n\n  \ntwo\n".getBytes(StandardCharsets.UTF_8)), lines);
		Files.writeString(tmp.resolve(".y.csv"), "");
		// z.CSV never appears in the listings, so the extension match is case-sensitive.
		Files.writeString(tmp.resolve("z.CSV"), "");

		// A regular file already at the path makes the call throw.
		assertThrows(IOException.class, () -> FileUtils.ensureDirExists(lines));
		assertArrayEquals(new String[] { "a", "b" }, FileUtils.listSubDirectories(root, true));
		assertArrayEquals(new String[] { ".hid", "a", "b" }, FileUtils.listSubDirectories(root, false));
		assertArrayEquals(new String[] { "x.csv" }, FileUtils.listFiles(root, "csv", true));
		assertArrayEquals(new String[] { ".y.csv", "x.csv" }, FileUtils.listFiles(root, "csv", false));

		String sep = FileUtils.FILE_SEPARATOR;
		assertEquals("a" + sep + "b", FileUtils.joinPaths("a", "b"));
		// Separators at the join point are not doubled.
		assertEquals("a" + sep + "b", FileUtils.joinPaths("a" + sep, sep + "b"));
		// An empty first part yields the second part alone.
		assertEquals("b", FileUtils.joinPaths("", "b"));
		String path = "dir" + File.separator + "file.tar.gz";
		assertEquals("file.tar.gz", FileUtils.removePath(path));
		assertEquals("dir", FileUtils.getPath(path));
		assertEquals("", FileUtils.getPath("file"));
		// Only the part after the last dot counts as the extension.
		assertEquals("gz", FileUtils.getExtension(path));
		assertEquals("dir" + File.separator + "file.tar", FileUtils.removeExtension(path));
		assertEquals("", FileUtils.getExtension("noext"));

		assertEquals(java.util.List.of("one", "two"), FileUtils.readLines(lines, true));
		// Without filtering, blank and space-only lines come back as empty strings, so lines are
		// trimmed either way.
		assertEquals(java.util.List.of("one", "", "", "two"), FileUtils.readLines(lines, false));
		// CRLF becomes a plain newline and a newline is added after the last line.
		assertEquals("p\nq\n", FileUtils.read(new StringReader("p\r\nq")));
		assertEquals(0, new Pair<String, Integer>("x", 1).compareTo(new Pair<String, Integer>("x", 1)));
		// Pairs with equal first elements are ordered by their second.
		assertEquals(-1, new Pair<String, Integer>("x", 1).compareTo(new Pair<String, Integer>("x", 2)));
		assertEquals(1, new Pair<String, Integer>("x", 2).compareTo(new Pair<String, Integer>("x", 1)));
	}
}
