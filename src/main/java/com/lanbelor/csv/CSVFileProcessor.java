package com.lanbelor.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Helper for CSV file processing
 *
 */
public class CSVFileProcessor {

	
	/**
	 * Returns the CSV records of a given file
	 * @param path the path of the file
	 * @param charset the file charset
	 * @param separator the separator character
	 * @return set of records
	 * @throws IOException if an error occurs
	 */
	public static CSVParser getRecords(String path, Charset charset, char separator) throws IOException {
		return getRecords(Paths.get(path),charset,separator);
	}
	
	/**
	 * Returns the CSV records of a given file
	 * @param path the path of the file
	 * @param charset the file charset
	 * @param separator the separator character
	 * @return set of records
	 * @throws IOException if an error occurs
	 */
	public static CSVParser getRecords(Path path, Charset charset, char separator) throws IOException {
		// The returned parser owns the opened reader; the caller must close it. Unlike CSVFile,
		// quoting is left at the RFC 4180 default.
		return CSVFormat.RFC4180
				.withFirstRecordAsHeader()
				.withDelimiter(separator)
				.withSkipHeaderRecord(true)
				.withIgnoreEmptyLines(true)
				.parse(Files.newBufferedReader(path, charset));
	}
	
	/**
	 * Process a file using the provided validator function, and return the errors
	 * @param path the path of the file
	 * @param charset the file charset
	 * @param separator the separator
	 * @param consumer consumer for each element, may be null
	 * @param validtor a test function, returns null if the record is valid, and an exception otherwise
	 * @return a list of errors
	 * @throws Exception if an error occurs
	 */
	public static List<Exception> process(Path path, Charset charset, char separator, Consumer<CSVRecord> consumer, Function<CSVRecord,Exception> validtor) throws Exception {
		
		List<Exception> ret = new ArrayList<>();
		
		// Both the reader and the parser are closed when processing ends, including on failure.
		try (BufferedReader br = Files.newBufferedReader(path, charset); 
				CSVParser records = CSVFormat.RFC4180
				.withFirstRecordAsHeader()
				.withDelimiter(separator)
				.withSkipHeaderRecord(true)
				.withIgnoreEmptyLines(true)
				.parse(br)) {

			
			for (CSVRecord record : records) {
				// Any exception from the validator or the consumer is collected and processing
				// continues. The consumer is skipped for records that fail validation.
				try {
					
					if (validtor!=null) {
						
						Exception error = validtor.apply(record);
						if (error!=null)
							throw error;
						
					}
					
					if (consumer!=null)
						consumer.accept(record);
					
				} catch(Exception e) {
					ret.add(e);
				}
			}			

		} 
				
		return ret;
	}

	/**
	 * Process a file with given non null and unique column checks
	 * @param path the path of the file
	 * @param charset the file charset
	 * @param separator the separator
	 * @param consumer consumer for each element, may be null
	 * @param nonNullFields a list of column names which should not be null
	 * @param uniqueFields a list of column names whose values should be unique
	 * @return a list of errors
	 * @throws Exception if an error occurs
	 */
	public static List<Exception> process(Path path, Charset charset, char separator, Consumer<CSVRecord> consumer, List<String> nonNullFields, List<String> uniqueFields) throws Exception {
		
		/**
		 * Hashsets to maintain uniqueness for each defined column
		 */
		
		Hashtable<String, HashSet<String>> uniqueValues = new Hashtable<>();
		// Each unique field gets its own value set for this call only. Hashtable rejects a null
		// field name.
		if (uniqueFields!=null)
			uniqueFields.forEach(x -> uniqueValues.put(x,new HashSet<>()));
		
		/**
		 * Validator method encapsulating the null and unique constraints of given values
		 */
		
		Function<CSVRecord,Exception> v = x -> {
			
			/**
			 * check nullities
			 */
			for (String s: nonNullFields) {
				
				String val = null;
				try {
					val = x.get(s);
				}catch(Exception e) {
					throw new RuntimeException("Unable to extract attribute " + s + " from "+x);
				}
				
				// Blank counts as null. The returned NullPointerException is a marker the
				// validator counts as a null value. The first failing field ends the check, so
				// uniqueness is not tested for that record.
				if (val==null || val.trim().length()==0)
					return new NullPointerException(s+" must not be null in record "+x.toString());
			}
			
			/**
			 * check uniqueness
			 */
			
			for (String s: uniqueValues.keySet()) {
				String val = null;
				try {
					val = x.get(s);
				}catch(Exception e) {
					throw new RuntimeException("Unable to extract attribute " + s + " from "+x);
				}
				
					
				if (val!=null) {
					// Comparison ignores case, and the first occurrence is kept: "ABC" followed by
					// "abc" reports the second one.
					if (uniqueValues.get(s).contains(val.toLowerCase()))
						return new UniqueConstraintException(val+" of record "+x.toString()+" exists already!");
					else
						uniqueValues.get(s).add(val.toLowerCase());
				}
			}
			
			return null;
			
		};
		
		return process(path, charset, separator, consumer, v);
				
		
	}
		
}
