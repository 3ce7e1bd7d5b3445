package com.lanbelor.csv;

import com.lanbelor.csv.chunk.CSVChunksCreator;
import com.lanbelor.stopwatch.Stopwatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSVFileMerger {

	protected static final Logger LOGGER = LogManager.getLogger(CSVFileMerger.class);

	/**
	 * <pre>
	 * Merges the given CSVFiles into an single output file
	 * 
	 * The whole merge operation is done step by step in following order with the appropriate sub methods:
	 * - split the CSVFiles into Chunks
	 * - sort the Chunks
	 * - determine Headers of merged CSV
	 * - create file for merged output
	 * - create FileWriter
	 * - write the Headers
	 * - determine headerIndexName
	 * - check parameter headerIndex (is index of headerIndexName within index-range of actual headers)
	 * 
	 *  - merge process
	 * </pre>
	 * 
	 * @param csvFilesToMerge  CSVFiles to merge
	 * @param delimiterCsvFile delimiter to use in the resulting merged CSV file
	 * @param delimiterChunkFile delimiter to use in the Chunk file during merge process
	 * @param defaultValue value to write for empty or missing columns
	 * @param filePathOutput file path of the merged CSV file
	 * @param filePathChunksFolder file path to a folder to write the Chunk files to
	 * @param chunks number of chunk files to create and split the csv files to merge up
	 * @param headerIndex index of the csv header to use to split into chunks
	 * @param headerIndexName name of the header to use as unique identifier to merge (must be unique over all CSVFiles to merge)
	 * @param charset charset to use for all files involved in the merger (source, chunk, destination)
	 * @throws IOException
	 */
	public static void merge(
			List<CSVFile> csvFilesToMerge, String delimiterCsvFile, String delimiterChunkFile,
			String defaultValue, String filePathOutput, String filePathChunksFolder,
			int chunks, int headerIndex, String headerIndexName,
			Charset charset) throws IOException {

		LOGGER.info("Merge started");

		if (LOGGER.isDebugEnabled()) {
			// @formatter:off
			LOGGER.debug("delimiterCsvFile: "+ delimiterCsvFile);
			LOGGER.debug("delimiterChunkFile: "+ delimiterChunkFile);

			LOGGER.debug("defaultValue: "+ defaultValue);
			
			LOGGER.debug("filePathOutput: "+ filePathOutput);
			LOGGER.debug("filePathChunksFolder: "+ filePathChunksFolder);
			
			LOGGER.debug("chunks: "+ chunks);
			
			LOGGER.debug("headerIndex: "+ headerIndex);
			LOGGER.debug("headerIndexName: "+ headerIndexName);
			
			LOGGER.debug("charset: "+ charset);
			// @formatter:on
		}

		// do nothing on null lists or lists with only one entry
		if (csvFilesToMerge != null && csvFilesToMerge.size() > 1) {

			CSVChunksCreator csvChunksCreator = null;

			BufferedWriter bufferedWriter = null;

			try {

				//work
				{

					// split CSVFiles to merge into chunks
					Stopwatch.start("CreateChunks");
					{
						// Chunk lines are read back as "<index into
						// csvFilesToMerge><delimiterChunkFile><record>", so the list order must
						// stay unchanged until the merge ends.
						csvChunksCreator = new CSVChunksCreator(csvFilesToMerge, headerIndex, headerIndexName, delimiterCsvFile, delimiterChunkFile, chunks, filePathChunksFolder, charset);
						csvChunksCreator.createChunks();
					}
					Stopwatch.stop("CreateChunks");

					// sort the chunks
					String[] chunkFilePathsSorted;
					Stopwatch.start("SortChunks");
					{
						csvChunksCreator.sortChunks();
						chunkFilePathsSorted = csvChunksCreator.getChunkSortedFilePaths();
					}
					Stopwatch.stop("SortChunks");

					// create valid CSVFormat to parse the chunk CSV records with Apache CSV Library
					CSVFormat format = CSVFormat.RFC4180.withDelimiter(delimiterCsvFile.charAt(0)).withSkipHeaderRecord(true).withIgnoreEmptyLines(true).withQuote(null);

					// determine the Headers to use in output with no duplicates. String is key of csv header, Integer the index in the entry
					List<String> headersMerged = new ArrayList<String>();
					{
						// @formatter:off
						Map<String, Integer> headers;

						// Columns keep first-seen order and shared names collapse, e.g. [Id, Name]
						// and [Id, Age] give Id;Name;Age.
						for (CSVFile currentCsvFile : csvFilesToMerge) {
							headers = currentCsvFile.getHeaderMap();

							if (headers != null && !headers.isEmpty()) {
								for (Map.Entry<String, Integer> currentHeader : headers.entrySet()) {
									String headerKey = currentHeader.getKey();
									if (!headersMerged.contains(headerKey)) {
										headersMerged.add(headerKey);
									}
								}
							}
						}
						// @formatter:on
					}

					// create the output file
					File fileOutput = createFileToWrite(filePathOutput);

					// create filewriter
					bufferedWriter = createFileWriter(fileOutput, charset);

					// write the resulting headers to file
					{
						// The header line gets no line break; each record writes its own break
						// before its fields, so the file has no trailing newline.
						String headerStringToWrite = "";

						Iterator<String> headersMergedIterator = headersMerged.iterator();


						while (headersMergedIterator.hasNext()) {

							String currentHeader = headersMergedIterator.next();
							headerStringToWrite += currentHeader;

							if (headersMergedIterator.hasNext()) {
								headerStringToWrite += delimiterCsvFile;
							}
						}

						LOGGER.debug("headerStringToWrite: " + headerStringToWrite);
						bufferedWriter.write(headerStringToWrite);
					}

					// determine which header index to use to determine line break
					int indexHeaderToUseAsUniqueId = headerIndex;
					{
						// A name found among the merged headers overrides headerIndex; an unknown
						// name keeps headerIndex.
						if (headerIndexName != null && !headerIndexName.trim().isEmpty()) {
							// look up the header index by name
							int foundHeaderIndex = headersMerged.indexOf(headerIndexName);
							LOGGER.debug("foundHeaderIndex with headerIndexName: " + foundHeaderIndex);

							if (foundHeaderIndex >= 0) {
								indexHeaderToUseAsUniqueId = foundHeaderIndex;
							}
						}
					}

					// check if headerIndex is within index range of resulting headers
					if (indexHeaderToUseAsUniqueId > headersMerged.size() - 1) {
						throw new IllegalArgumentException("The given or determined HeaderIndex to use '" + indexHeaderToUseAsUniqueId + "' exceeds the max index of actual Headers '" + (headersMerged.size() - 1) + "' !");
					}

					// One buffer, reused for every chunk, holds the merged row being built; it is
					// cleared after each write.
					String[] recordToWrite = new String[headersMerged.size()];

					// @formatter:off

					{
						// start merge process
						LOGGER.debug("start merge process");
						for (String currentChunkFilePathsSorted : chunkFilePathsSorted) {
							LOGGER.debug("currentChunkFilePathsSorted: "+ currentChunkFilePathsSorted);

							BufferedReader reader = null;
							// Reset per chunk, so rows sharing an id are joined only if they land
							// in the same chunk.
							String lastRecordUniqueId = null;
							String currentRecordUniqueId = null;
							CSVFile originCsvFile = null;

							boolean pendingWrite = false;

							String line = null;

							try {
								// open chunk to read
								reader = Files.newBufferedReader(Paths.get(currentChunkFilePathsSorted), charset);

								do {
									// read chunk line
									line = reader.readLine();

									if (LOGGER.isTraceEnabled()) {
										LOGGER.trace("line: " + line);
									}

									if (line != null) {

										// The record starts one character after the first
										// occurrence of the delimiter, so delimiterChunkFile is
										// expected to be one character. Lines without it are
										// skipped.
										int indexOfChunkDelimiter = line.indexOf(delimiterChunkFile);
										if (indexOfChunkDelimiter >= 0) {

											//retrieve record string and it's fileOrigin
											String indexOfCsvFileOriginString = line.substring(0, indexOfChunkDelimiter);

											// Throws NumberFormatException when the prefix is not
											// a number.
											int indexOfCsvFileOrigin = Integer.valueOf(indexOfCsvFileOriginString);
											String recordString = line.substring(indexOfChunkDelimiter + 1, line.length());

											originCsvFile = csvFilesToMerge.get(indexOfCsvFileOrigin);

											// parse the record line as single CSV record
											CSVParser csvParser = CSVParser.parse(recordString, format);

											Iterator<CSVRecord> iteratorRecord = csvParser.iterator();

											while (iteratorRecord.hasNext()) {
												CSVRecord currentRecord = iteratorRecord.next();

												//retrieve uniqueId
												currentRecordUniqueId = getColumnValue(originCsvFile, headersMerged.get(indexHeaderToUseAsUniqueId), currentRecord);

												if (LOGGER.isTraceEnabled()) {
													LOGGER.trace("lastRecordUniqueId: " + lastRecordUniqueId);
													LOGGER.trace("currentRecordUniqueId: " + currentRecordUniqueId);
												}

												// check if line-break should be written (writeIt if it's not first record and unique_id changed)
												if (lastRecordUniqueId != null && !Objects.equals(lastRecordUniqueId, currentRecordUniqueId)) {

													if (LOGGER.isTraceEnabled()) {
														LOGGER.trace("(" + lastRecordUniqueId + ") != (" + currentRecordUniqueId + ")");
													}

													if (LOGGER.isTraceEnabled()) {
														LOGGER.trace("Write and reset record");
													}

													pendingWrite = CSVFileMerger.writeAndResetRecordNewLine(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);

												} else {

													if (LOGGER.isTraceEnabled()) {
														LOGGER.trace("(" + lastRecordUniqueId + ") == (" + currentRecordUniqueId + ")");
														LOGGER.trace("Add to record to write");
													}

												}

												// Always true: a row is pending until written.
												pendingWrite = CSVFileMerger.addToRecordToWrite(headersMerged, recordToWrite, originCsvFile, currentRecord);

												lastRecordUniqueId = currentRecordUniqueId;

											}

										}

									} else {

										// @formatter:on

										if (pendingWrite) {

											if (LOGGER.isTraceEnabled()) {
												LOGGER.trace("Write and reset record");
											}
											pendingWrite = CSVFileMerger.writeAndResetRecordNewLine(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);
										}
									}
								} while (line != null);

							} finally {
								if (reader != null) {
									reader.close();
								}
							}
						}
					}

				}

			} finally {

				// close all streams to opened readers to release resources and enable deletion
				if (csvFilesToMerge != null && csvFilesToMerge.size() > 0) {

					for (CSVFile currentCsvFile : csvFilesToMerge) {
						currentCsvFile.close();
					}

				}

				// close filewriter
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}

				if (csvChunksCreator != null) {
					csvChunksCreator.close(); // Closes all resources

					csvChunksCreator.cleanUp(); // Closes all resources and deletes files and directories

				}
			}

		} else {
			LOGGER.info("Given CSVFiles to merge is empty or has only one entry --> merge aborted");
		}

		LOGGER.info("Merge finished");
	}

	/**
	 * Fills only empty slots, so within one group the first value seen for a column wins. For
	 * example, Name=Ann followed by Name=Bob keeps Ann. A value that is read as null leaves the
	 * slot open for later records.
	 */
	protected static boolean addToRecordToWrite(List<String> headersMerged, String[] recordToWrite, CSVFile originCsvFile, CSVRecord currentRecord) throws IOException {

		for (int i = 0; i < headersMerged.size(); i++) {
			String columnValueToWrite = null;

			String currentHeaderToWrite = headersMerged.get(i);

			// Equals i, because headersMerged holds no duplicates.
			int indexOfHeaderToWrite = headersMerged.indexOf(currentHeaderToWrite);

			// recordToWrite key already set?
			if (recordToWrite[indexOfHeaderToWrite] == null) {

				try {

					columnValueToWrite = getColumnValue(originCsvFile, currentHeaderToWrite, currentRecord);

				} catch (Exception e) {

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("currentHeaderToWrite: " + currentHeaderToWrite);

						LOGGER.debug("indexOfHeaderToWrite: " + indexOfHeaderToWrite);

						LOGGER.debug("currentRecord: " + currentRecord);
					}

					throw e;
				}

				recordToWrite[indexOfHeaderToWrite] = columnValueToWrite;

			}

		}

		return true;
	}

	/**
	 * Writes a line break, the row, then clears the buffer; returns false, meaning nothing is
	 * pending.
	 */
	protected static boolean writeAndResetRecordNewLine(BufferedWriter bufferedWriter, String[] recordToWrite, String defaultValue, String delimiterCsvFile) throws IOException {
		bufferedWriter.newLine();

		CSVFileMerger.writeRecord(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);

		return CSVFileMerger.resetRecord(recordToWrite);
	}

	protected static void writeRecordNewLine(BufferedWriter bufferedWriter, String[] recordToWrite, String defaultValue, String delimiterCsvFile) throws IOException {
		bufferedWriter.newLine();
		CSVFileMerger.writeRecord(bufferedWriter, recordToWrite, defaultValue, delimiterCsvFile);
	}

	/**
	 * Null or blank values become defaultValue. Values are written without quoting or escaping,
	 * with the delimiter only between fields.
	 */
	protected static void writeRecord(BufferedWriter bufferedWriter, String[] recordToWrite, String defaultValue, String delimiterCsvFile) throws IOException {
		for (int i = 0; i < recordToWrite.length; i++) {
			String currentColumnToWrite = recordToWrite[i];

			if (currentColumnToWrite == null || currentColumnToWrite.trim().isEmpty()) {
				currentColumnToWrite = defaultValue;
			}

			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("currentColumnToWrite: " + currentColumnToWrite);
			}

			bufferedWriter.write(currentColumnToWrite);

			if ((i < recordToWrite.length - 1)) {
				bufferedWriter.write(delimiterCsvFile);
			}

		}
	}

	protected static boolean resetRecord(String[] recordToWrite) throws IOException {

		for (int i = 0; i < recordToWrite.length; i++) {

			recordToWrite[i] = null;

		}

		return false;
	}

	/**
	 * An unmapped header name yields null instead of an exception.
	 */
	protected static String getColumnValue(String headerName, CSVRecord csvRecord) {
		String value = null;
		try {
			value = csvRecord.get(headerName);

		} catch (IllegalArgumentException e) {
			// if header name is unmapped return null
		}

		return value;
	}

	/**
	 * Looks the name up in the file's header map and reads by position. An unknown name or a
	 * record too short for that index yields null.
	 */
	protected static String getColumnValue(CSVFile csvFile, String headerName, CSVRecord csvRecord) {
		String value = null;
		try {
			Integer headerIndex = csvFile.getHeaderMap().get(headerName);
			if (headerIndex != null) {
				value = csvRecord.get(headerIndex.intValue());
			}

		} catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// if header name is unmapped return null
		}

		return value;
	}

	/**
	 * <pre>
	 * Creates a file to write.
	 * 
	 * Missing parent folders are created.
	 * </pre>
	 * 
	 * @param filePath file path of the file which should be created
	 * @return a file
	 */
	protected static File createFileToWrite(String filePath) {

		LOGGER.debug("createFileToWritePath: " + filePath);

		//Create file 
		File fileToWrite = new File(filePath);

		LOGGER.debug("createFileToWrite: " + fileToWrite.getAbsolutePath());

		//create folder
		File fileToWriteParent = fileToWrite.getParentFile();

		LOGGER.debug("createFileToWriteParent: " + (fileToWriteParent != null ? fileToWriteParent.getAbsolutePath() : null));

		if (fileToWriteParent != null && !fileToWriteParent.exists()) {

			//create folder if not exists
			fileToWriteParent.mkdirs();
		}

		return fileToWrite;
	}

	/**
	 * Creates a {@link BufferedWriter} for the given {@link File}.
	 * 
	 * @param fileToWrite file to create the {@link BufferedWriter} from
	 * @param charset charset to write the file in
	 * @return a new {@link BufferedWriter} instance
	 * @throws IOException
	 */
	protected static BufferedWriter createFileWriter(File fileToWrite, Charset charset) throws IOException {

		// FileWriter truncates an existing file.
		return new BufferedWriter(new FileWriter(fileToWrite, charset));
	}

	public static void main(String[] args) throws IOException {
		
		 int indexingHeader = 0;
		 String indexingHeaderName = null;
		 String delimiter = ";";
		 String defaultValue = "-";
		 String delimiterChunk = ";";
		 Charset charset = Charset.forName("UTF-8");		 
		 int chunks = 5;
		 
		 List<String> inputPaths = new ArrayList<>(0);	

		 indexingHeader = 0;
		 // "Id" replaces index 0 if it is found in the merged headers.
		 indexingHeaderName = "Id";
		 delimiter = ";";
		 chunks = 5;

		 inputPaths.add("csv/input/person_info.csv");
		 inputPaths.add("csv/input/person_finance.csv");
		 inputPaths.add("csv/input/person_nationality.csv");
		 
		 String filePathChunkFolder = "csv/output/chunks";
		 String filePathOutput = "csv/output/output016.csv";

		 Stopwatch.start("All");

		 List<CSVFile> csvFiles = new ArrayList<>(0);
		 
		 for (String current: inputPaths) {
		 	CSVFile csvFile = new CSVFile(current, charset, delimiter.charAt(0));
			 csvFiles.add(csvFile);
		 }
		 
		 for (CSVFile currentFile: csvFiles) {
			 
			 for (Map.Entry<String, Integer> current: currentFile.getHeaderMap().entrySet()) {
				 System.out.println(current.getKey()+" || "+current.getValue());
			 }
			 
			 System.out.println("---------------------------------------------------------------");
		 }
		
		 Stopwatch.start("Merge");
			CSVFileMerger.merge(csvFiles, delimiter, delimiterChunk, defaultValue, filePathOutput, filePathChunkFolder, chunks, indexingHeader, indexingHeaderName, charset);
		 Stopwatch.stop("Merge");
		 
		Stopwatch.stop("All");
		 
	}


}
