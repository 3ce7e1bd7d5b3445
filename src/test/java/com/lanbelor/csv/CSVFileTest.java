/*
 * Checks that CSVFile maps header names to column positions and that all records can be read in
 * full more than once, across thousands of rows.
 */
package com.lanbelor.csv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CSVFileTest {

	@Test
	public void readsHeaderMapAndEveryRecordOnEachRead(@TempDir Path tempDir) throws Exception {
		Path file = tempDir.resolve("large.csv");
		StringBuilder content = new StringBuilder("Id;Name;Stadt\n");
		// 5000 rows, each with a non-ASCII city, check that every row is read and decoded as
		// UTF-8.
		for (int i = 0; i < 5000; i++) {
			content.append(i).append(";Name").append(i).append(";Zürich\n");
		}
		Files.writeString(file, content, UTF_8);

		try (CSVFile csvFile = new CSVFile(file, UTF_8, ';')) {
			assertEquals(Map.of("Id", 0, "Name", 1, "Stadt", 2), csvFile.getHeaderMap());

			// The second pass must again yield every row from the first, so each getRecords call
			// starts over at the first record.
			for (int read = 0; read < 2; read++) {
				List<CSVRecord> records = csvFile.getRecords().getRecords();
				assertEquals(5000, records.size());
				for (int i = 0; i < records.size(); i++) {
					assertEquals(List.of(String.valueOf(i), "Name" + i, "Zürich"), records.get(i).toList());
				}
			}
		}
	}

}
