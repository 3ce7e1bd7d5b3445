package com.lanbelor.csv.sort;

/**
 * Interface to provider for merge sorting. Provides the value to consider for sorting
 * 
 */
public interface MergeSortValueProvider<T> {

	/**
	 * Gets the value that is taken (numeric) to sort the entries with
	 * 
	 * @param entry the entry or object
	 * @return the value to consider for sorting for
	 */
	public int getValueToSort(T entry);

}
