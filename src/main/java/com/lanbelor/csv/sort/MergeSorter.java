package com.lanbelor.csv.sort;

import java.lang.reflect.Array;

/**
 * Implementation of merge sorting
 *
 */
public class MergeSorter {

	/**
	 * Merge sort array of entries. Calls itself recursively (divide and conquer).
	 * 
	 * @param clazz             the Class of the resulting array (entries)
	 * @param input             the entries to sort
	 * @param size              the number of (currently valid) entries in the array
	 * @param sortValueProvider provider to find out the sort order of entries
	 */
	@SuppressWarnings("unchecked")
	public static <T> void mergeSort(Class<T> clazz, T[] input, int size, MergeSortValueProvider<T> sortValueProvider) {
		// Zero or one entry is already sorted, which ends the recursion; slots at or beyond size
		// are never read or written.
		if (size < 2) {
			return;
		}
		// With an odd size the right half takes the extra entry, e.g. size 5 gives left 2 and
		// right 3.
		int mid = size / 2;
		int left = mid;
		int right = size - mid;
		// Array.newInstance builds arrays of the runtime class, because a generic T[] cannot be
		// created directly.
		T[] inputLeft = (T[]) Array.newInstance(clazz, left);
		T[] inputRight = (T[]) Array.newInstance(clazz, right);
		for (int i = 0; i < mid; i++) {
			inputLeft[i] = input[i];
		}
		for (int i = mid; i < size; i++) {
			inputRight[i - mid] = input[i];
		}
		mergeSort(clazz, inputLeft, left, sortValueProvider);
		mergeSort(clazz, inputRight, right, sortValueProvider);
		merge(input, inputLeft, inputRight, left, right, sortValueProvider);
	}

	/**
	 * Merges left and right entries into given input entries
	 * 
	 * @param input Entries to fill with sorted entries
	 * @param left  Entries with first half of entries to sort
	 * @param right Entries with second half of entries to sort
	 */
	protected static <T> void merge(T[] input, T[] left, T[] right, int nLeft, int nRight, MergeSortValueProvider<T> valueToSortProvider) {
		int i = 0, j = 0, k = 0;
		while (i < nLeft && j < nRight) {
			// "<=" takes the left entry on ties, so entries with equal values keep their input
			// order.
			if (valueToSortProvider.getValueToSort(left[i]) <= valueToSortProvider.getValueToSort(right[j])) {
				input[k++] = left[i++];
			} else {
				input[k++] = right[j++];
			}
		}
		// Only one of these loops copies anything: the rest of whichever half is not used up.
		while (i < nLeft) {
			input[k++] = left[i++];
		}
		while (j < nRight) {
			input[k++] = right[j++];
		}
	}

}
