/*
 * Runs the release info program with -t and checks that the text it prints to standard output
 * names the project and its version.
 */
package com.lanbelor.releaseinfo.csvutils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class AppReleaseInfoTest {

	@Test
	public void printsReleaseInfoAsText() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is captured in a buffer and restored in finally, even when main throws.
		System.setOut(new PrintStream(captured, true));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("Project: CSVUtils"));
		assertTrue(captured.toString().contains("Version: 6.0.0"));
	}

}
