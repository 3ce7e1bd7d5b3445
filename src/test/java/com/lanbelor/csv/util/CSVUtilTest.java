/*
 * Checks that determineHeaderIndex returns the column of a header name it finds, and falls back to
 * the given index for a blank or unknown name.
 */
package com.lanbelor.csv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class CSVUtilTest {

	@Test
	public void determineHeaderIndexPrefersAFoundName() {
		Map<String, Integer> headerMap = Map.of("Name", 0, "Id", 1);
		assertEquals(1, CSVUtil.determineHeaderIndex(0, "Id", headerMap));
		assertEquals(0, CSVUtil.determineHeaderIndex(0, " ", headerMap));
		assertEquals(0, CSVUtil.determineHeaderIndex(0, "Unknown", headerMap));
	}

}
