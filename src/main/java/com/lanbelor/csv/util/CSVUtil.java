package com.lanbelor.csv.util;

import java.util.Map;

/**
 * Provides some utility methods that can be used with CSV formats.
 * 
 * 
 *
 */
public class CSVUtil {

  /**
   * Returns the header index to use. Checks if there is a header index with the index headerName. If there is return that index if not just return
   * the indexingHeader value.
   * 
   * @param indexingHeader
   *          the indexing header to use if no header index with headerName value exists.
   * @param indexingHeaderName
   *          the name of the indexing header to search for.
   * @param headerMap
   *          the header map to check if index headerName exists
   * @return the index to use for indexing
   */
  public static int determineHeaderIndex(final int indexingHeader, final String indexingHeaderName,
      final Map<String, Integer> headerMap) {
    int indexHeaderToUse = indexingHeader;
    // A null or blank name returns indexingHeader without touching headerMap; otherwise the lookup
    // uses the untrimmed name.
    if (indexingHeaderName != null && !indexingHeaderName.trim().isEmpty()) {
      // try to load index with index headerName
      Integer foundHeaderIndex = headerMap.get(indexingHeaderName);
      // A name absent from headerMap also falls back to indexingHeader.
      if (foundHeaderIndex != null) {
        indexHeaderToUse = foundHeaderIndex.intValue();
      }
    }
    return indexHeaderToUse;
  }

  /**
   * Computes a hash for the object that is passed in.
   * 
   * @param createHashFrom
   *          The object to get hash from.
   * @return The hash of the object, 0 for null.
   */
  public static final int hash(Object createHashFrom) {
    int hash = 0;
    if (createHashFrom != null) {
      hash = createHashFrom.hashCode();
      // Mixes the high 16 bits into the low 16, e.g. hashCode 0x00010000 becomes 0x00010001, so
      // tables indexing by low bits still see the high bits.
      hash ^= (hash >>> 16);
    }
    return hash;
  }
}
