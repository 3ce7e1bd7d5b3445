/*
 * Runs the validator's main method with command-line options and compares the status digit it
 * prints. The cases cover blank and duplicate values, a missing column, the error log and missing
 * required options.
 */
package com.lanbelor.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CSVFileValidatorTest {

	@TempDir
	Path tempDir;

	/**
	 * Writes the file and runs the validator on it with the given checks
	 */
	private String validate(String content, String... options) throws IOException {
		Path file = tempDir.resolve("input.csv");
		Files.writeString(file, content);
		// The file, charset and separator options come first, followed by the checks of each test.
		String[] args = new String[options.length + 6];
		System.arraycopy(new String[] { "-file", file.toString(), "-charset", "UTF-8", "-separator", ";" }, 0, args, 0, 6);
		System.arraycopy(options, 0, args, 6, options.length);
		return run(args);
	}

	/**
	 * Runs the validator as the program is run and returns what it prints to standard output
	 */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally, so a main that throws
		// does not leave later output going into the buffer.
		System.setOut(new PrintStream(captured, true));
		try {
			CSVFileValidator.main(args);
		} finally {
			System.setOut(out);
		}
		return captured.toString().trim();
	}

	@Test
	public void printsStatusOfEachKindOfFile() throws IOException {
		String[] checks = { "-nonNullFields", "Id", "Name", "-uniqueFields", "Code" };
		// The expected statuses are 1 with no errors, 2 when a blank Name counts as null, 3 when
		// ABC and abc count as duplicates, and 5 when the Code column is missing.
		assertEquals("1", validate("Id;Name;Code\n1;Ann;A\n2;Bob;B\n", checks));
		assertEquals("2", validate("Id;Name;Code\n1;Ann;A\n2; ;B\n", checks));
		assertEquals("3", validate("Id;Name;Code\n1;Ann;ABC\n2;Bob;abc\n", checks));
		assertEquals("5", validate("Id;Name\n1;Ann\n", checks));
	}

	@Test
	public void writesOneLogLinePerError() throws IOException {
		Path log = tempDir.resolve("errors.log");
		// Two blank names and a case-insensitive duplicate of A together give status 4 and three
		// log lines.
		assertEquals("4", validate("Id;Name;Code\n1;Ann;A\n2;;B\n3;Cid;a\n4;;C\n", "-nonNullFields", "Name", "-uniqueFields", "Code", "-logfile", log.toString()));
		assertEquals(3, Files.readAllLines(log).size());
	}

	@Test
	public void missingOptionsPrintUsageAndNoStatus() {
		// Without -charset and -separator, only the usage text is printed.
		String printed = run("-file", "input.csv", "-nonNullFields", "Id");
		assertTrue(printed.startsWith("usage: CSVFileValidator"));
		assertTrue(printed.lines().noneMatch(line -> line.matches("[1-5]")));
	}

}
