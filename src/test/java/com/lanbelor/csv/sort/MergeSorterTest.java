/*
 * Checks that MergeSorter keeps equal keys in input order, handles an odd length and sorts only
 * the first size entries.
 */
package com.lanbelor.csv.sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

public class MergeSorterTest {

	/**
	 * Sorts by the number before the colon
	 */
	private static final MergeSortValueProvider<String> BY_NUMBER = entry -> Integer.parseInt(entry.substring(0, entry.indexOf(':')));

	@Test
	public void sortsStablyOddSizesAndOnlyTheGivenSize() {
		String[] entries = { "2:a", "1:b", "2:c", "1:d", "0:e" };
		MergeSorter.mergeSort(String.class, entries, entries.length, BY_NUMBER);
		assertArrayEquals(new String[] { "0:e", "1:b", "1:d", "2:a", "2:c" }, entries);

		String[] partly = { "3:a", "1:b", "2:c", "0:d" };
		// Size 3 sorts just the first three entries, so 0:d stays last although its key is the
		// smallest.
		MergeSorter.mergeSort(String.class, partly, 3, BY_NUMBER);
		assertArrayEquals(new String[] { "1:b", "2:c", "3:a", "0:d" }, partly);
	}

}
