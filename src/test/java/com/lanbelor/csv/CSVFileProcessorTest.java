/*
 * Checks that a record reaches the consumer only when the check returns null, and that every
 * exception the check returns is collected instead.
 */
package com.lanbelor.csv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CSVFileProcessorTest {

	@Test
	public void collectsFailingRecordsAndConsumesTheOthers(@TempDir Path tempDir) throws Exception {
		Path file = tempDir.resolve("input.csv");
		// Record 2 has a negative age, so only records 1 and 3 should reach the consumer, and one
		// error should be returned.
		Files.writeString(file, "Id;Age\n1;30\n2;-4\n3;51\n");

		List<String> consumed = new ArrayList<>();
		List<Exception> errors = CSVFileProcessor.process(file, UTF_8, ';', record -> consumed.add(record.get("Id")),
				record -> Integer.parseInt(record.get("Age")) < 0 ? new IllegalArgumentException("negative age " + record.get("Id")) : null);

		assertEquals(List.of("1", "3"), consumed);
		assertEquals(1, errors.size());
		assertEquals("negative age 2", errors.get(0).getMessage());
	}

}
