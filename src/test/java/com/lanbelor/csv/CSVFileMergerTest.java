/*
 * Tests merging several CSV files on a shared id column through chunk files. It checks the merged
 * text, the charset handling, and that the chunk folder is removed afterwards.
 */
package com.lanbelor.csv;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CSVFileMergerTest {

	@TempDir
	Path tempDir;

	/**
	 * Merges files of the given contents and returns the text of the output file
	 */
	private String merge(Charset charset, int chunks, int headerIndex, String headerIndexName, String... contents) throws IOException {
		// Each input is written to its own file and read back with ';' as the separator, in the
		// charset under test.
		List<CSVFile> csvFiles = new ArrayList<>();
		for (int i = 0; i < contents.length; i++) {
			Path file = tempDir.resolve("input" + i + ".csv");
			Files.writeString(file, contents[i], charset);
			csvFiles.add(new CSVFile(file, charset, ';'));
		}
		Path output = tempDir.resolve("out/merged.csv");
		Path chunksFolder = tempDir.resolve("chunks");

		// Both delimiters are ';', and the '-' argument fills the columns of a file that has no
		// row for an id, as the expected outputs show.
		CSVFileMerger.merge(csvFiles, ";", ";", "-", output.toString(), chunksFolder.toString(), chunks, headerIndex, headerIndexName, charset);

		// The merge must leave no chunk folder behind.
		assertFalse(Files.exists(chunksFolder));
		return Files.readString(output, charset);
	}

	@Test
	public void mergesRowsOfEachIdThroughChunks() throws IOException {
		// Ids go to chunk hash % 3: "3" to chunk 0, "1" and "4" to chunk 1, "2" to chunk 2.
		String merged = merge(UTF_8, 3, 0, "Id",
				"Id;Name\n1;Ann\n2;Bob\n3;Cid\n",
				"Salary;Id\n100;1\n300;3\n400;4\n",
				"City;Id\nBern;2\nChur;1\n");

		// The header joins the columns of all files in file order, with the Id column once, and
		// the text ends without a final line break.
		assertEquals("Id;Name;Salary;City\n3;Cid;300;-\n1;Ann;100;Chur\n4;-;400;-\n2;Bob;-;Bern", merged);
	}

	@Test
	public void usesHeaderIndexWithoutHeaderIndexName() throws IOException {
		String merged = merge(UTF_8, 1, 0, null, "Id;Name\n1;Ann\n2;Bob\n3;Cid\n", "Id;Salary\n2;200\n1;100\n");

		// With a null name the id is column 0 of every file, and with one chunk all rows share one
		// sorted chunk, so the reversed order of the second file does not carry over.
		assertEquals("Id;Name;Salary\n1;Ann;100\n2;Bob;200\n3;Cid;-", merged);
	}

	@Test
	public void writesOutputInGivenCharset() throws IOException {
		String merged = merge(ISO_8859_1, 1, 0, "Id", "Id;Stadt\n1;Zürich\n", "Id;Straße\n1;Bäckerweg\n");

		// The umlauts and ß survive only if reading, chunking and writing all use ISO-8859-1.
		assertEquals("Id;Stadt;Straße\n1;Zürich;Bäckerweg", merged);
	}

}
