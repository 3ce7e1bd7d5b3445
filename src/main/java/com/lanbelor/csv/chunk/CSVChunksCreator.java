/*
 * Spreads the records of several CSV files over a fixed number of chunk files, picking the chunk
 * from a hash of each record's id value, then rewrites each chunk sorted by that hash. The calls
 * must run in the order createChunks, sortChunks, cleanUp. createChunks fills chunkFilePaths and
 * idIndexes, and sortChunks reads them back, so calling it first fails on the null arrays. Each
 * line keeps its file's position in the list, so the id column of that file can be found again
 * during the sort. The open writers are shared state, released by close, which cleanUp also calls.
 */
package com.lanbelor.csv.chunk;

import com.lanbelor.csv.CSVFile;
import com.lanbelor.csv.sort.MergeSorter;
import com.lanbelor.csv.util.CSVUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>
 * Splits the records of several CSVFiles into chunk files by the hash of their unique id, and sorts
 * each chunk, so that the rows of one id stand next to each other in one sorted chunk file.
 * 
 * Each chunk line is "&lt;index of the file in csvFilesToMerge&gt;&lt;delimiterChunkFile&gt;&lt;the record's
 * values in the file's own column order, joined by delimiterCsvFile&gt;".
 * </pre>
 */
public class CSVChunksCreator implements Closeable {

	protected static final Logger LOGGER = LogManager.getLogger(CSVChunksCreator.class);

	protected List<CSVFile> csvFilesToMerge;
	protected int headerIndex;
	protected String headerIndexName;
	protected String delimiterCsvFile;
	protected String delimiterChunkFile;
	protected int chunks;
	protected String filePathChunksFolder;
	protected Charset charset;

	/**
	 * The paths of the unsorted chunk files
	 */
	protected String[] chunkFilePaths;

	/**
	 * The paths of the sorted chunk files
	 */
	protected String[] chunkSortedFilePaths;

	/**
	 * The index of the unique id column of each CSVFile
	 */
	protected int[] idIndexes;

	/**
	 * The writers of the unsorted chunk files, open while the chunks are created
	 */
	protected BufferedWriter[] chunkWriters;

	/**
	 * @param csvFilesToMerge      CSVFiles to split into chunks
	 * @param headerIndex          index of the csv header to use as unique id
	 * @param headerIndexName      name of the header to use as unique id, overrides headerIndex where found
	 * @param delimiterCsvFile     delimiter to join the values of a record with
	 * @param delimiterChunkFile   delimiter between the file index and the record in a chunk line
	 * @param chunks               number of chunk files to create
	 * @param filePathChunksFolder folder to write the chunk files to, created if missing
	 * @param charset              charset of the chunk files
	 */
	public CSVChunksCreator(List<CSVFile> csvFilesToMerge, int headerIndex, String headerIndexName, String delimiterCsvFile, String delimiterChunkFile, int chunks, String filePathChunksFolder, Charset charset) {
		this.csvFilesToMerge = csvFilesToMerge;
		this.headerIndex = headerIndex;
		this.headerIndexName = headerIndexName;
		this.delimiterCsvFile = delimiterCsvFile;
		this.delimiterChunkFile = delimiterChunkFile;
		this.chunks = chunks;
		this.filePathChunksFolder = filePathChunksFolder;
		this.charset = charset;
	}

	/**
	 * Writes every record of the CSVFiles to the chunk file that the hash of its unique id picks
	 * 
	 * @throws IOException if a file cannot be read or written
	 */
	public void createChunks() throws IOException {

		// Does nothing if the folder already exists, and creates missing parent folders too.
		Files.createDirectories(Paths.get(filePathChunksFolder));

		chunkFilePaths = new String[chunks];
		chunkWriters = new BufferedWriter[chunks];
		idIndexes = new int[csvFilesToMerge.size()];

		for (int i = 0; i < chunks; i++) {
			chunkFilePaths[i] = Paths.get(filePathChunksFolder, "chunk" + i + ".csv").toString();
			// Opening a writer truncates a chunk file left over from an earlier run, so old lines
			// are not mixed in.
			chunkWriters[i] = Files.newBufferedWriter(Paths.get(chunkFilePaths[i]), charset);
		}

		for (int fileIndex = 0; fileIndex < csvFilesToMerge.size(); fileIndex++) {
			CSVFile csvFile = csvFilesToMerge.get(fileIndex);
			// Resolved once per file, because each file may hold its id in a different column;
			// getUniqueId later uses this array to find the id inside a chunk line.
			idIndexes[fileIndex] = CSVUtil.determineHeaderIndex(headerIndex, headerIndexName, csvFile.getHeaderMap());

			LOGGER.debug("createChunks of " + csvFile.getPath() + " with id index " + idIndexes[fileIndex]);

			for (CSVRecord record : csvFile.getRecords()) {
				// The chunk depends only on the id value, so every row with the same id lands in
				// the same chunk, whatever file it comes from.
				BufferedWriter chunkWriter = chunkWriters[getChunkIndex(record.get(idIndexes[fileIndex]))];
				// CSVRecord is iterable over its values, so String.join writes them in the file's
				// own column order; for file 1, record 100,1 and ';' as both delimiters, the line
				// is 1;100;1.
				chunkWriter.write(fileIndex + delimiterChunkFile + String.join(delimiterCsvFile, record));
				chunkWriter.newLine();
			}
		}

		// The writers are flushed and closed here only on success; if a write throws, they stay
		// open until close or cleanUp runs.
		close();
	}

	/**
	 * Sorts the lines of each chunk file by the hash of their unique id and writes them to the
	 * sorted chunk files. The sort is stable, so the rows of one id keep the order of the file list.
	 * 
	 * @throws IOException if a chunk file cannot be read or written
	 */
	public void sortChunks() throws IOException {

		chunkSortedFilePaths = new String[chunks];

		for (int i = 0; i < chunks; i++) {
			// A whole chunk is held in memory at once, so more chunks means less to hold and sort
			// per step.
			List<String> lines = Files.readAllLines(Paths.get(chunkFilePaths[i]), charset);

			ChunkLine[] chunkLines = new ChunkLine[lines.size()];
			for (int j = 0; j < chunkLines.length; j++) {
				// The hash is computed once per line, so the sort compares stored ints instead of
				// parsing lines again.
				chunkLines[j] = new ChunkLine(lines.get(j), CSVUtil.hash(getUniqueId(lines.get(j))));
			}

			MergeSorter.mergeSort(ChunkLine.class, chunkLines, chunkLines.length, chunkLine -> chunkLine.hash);

			chunkSortedFilePaths[i] = Paths.get(filePathChunksFolder, "chunk" + i + "_sorted.csv").toString();
			// try-with-resources closes each sorted file before the next chunk is read, even when
			// a write fails.
			try (BufferedWriter sortedWriter = Files.newBufferedWriter(Paths.get(chunkSortedFilePaths[i]), charset)) {
				for (ChunkLine chunkLine : chunkLines) {
					sortedWriter.write(chunkLine.line);
					sortedWriter.newLine();
				}
			}
		}
	}

	public String[] getChunkSortedFilePaths() {
		return chunkSortedFilePaths;
	}

	/**
	 * Closes the chunk files still open for writing
	 */
	@Override
	public void close() throws IOException {
		if (chunkWriters != null) {
			for (BufferedWriter chunkWriter : chunkWriters) {
				if (chunkWriter != null) {
					chunkWriter.close();
				}
			}
			// Setting the array to null makes a second close, as cleanUp does after createChunks,
			// do nothing.
			chunkWriters = null;
		}
	}

	/**
	 * Closes all resources and deletes the chunk files and the chunk folder
	 * 
	 * @throws IOException if a file cannot be closed or deleted
	 */
	public void cleanUp() throws IOException {
		close();

		// Either array may still be null, for example when sortChunks never ran, and single slots
		// may be null if opening the writers stopped partway.
		for (String[] filePaths : new String[][] { chunkFilePaths, chunkSortedFilePaths }) {
			if (filePaths != null) {
				for (String filePath : filePaths) {
					if (filePath != null) {
						Files.deleteIfExists(Paths.get(filePath));
					}
				}
			}
		}

		// A folder that still holds other files is kept.
		if (!new File(filePathChunksFolder).delete()) {
			LOGGER.debug("Chunk folder not deleted: " + filePathChunksFolder);
		}
	}

	/**
	 * Picks the chunk of a unique id by its hash, so rows sharing an id land in the same chunk
	 */
	protected int getChunkIndex(String uniqueId) {
		// floorMod keeps the index between 0 and chunks - 1 even for a negative hash: a hash of -7
		// with 3 chunks gives 2, where -7 % 3 would give -1. A chunks value of 0 throws
		// ArithmeticException on the first record.
		return Math.floorMod(CSVUtil.hash(uniqueId), chunks);
	}

	/**
	 * Reads the unique id of a chunk line, through the id column of the file the line comes from
	 */
	protected String getUniqueId(String chunkLine) {
		// The file index is written first and holds only digits, so the first match of the chunk
		// delimiter ends it, as long as that delimiter contains no digit.
		int indexOfChunkDelimiter = chunkLine.indexOf(delimiterChunkFile);
		int fileIndex = Integer.parseInt(chunkLine.substring(0, indexOfChunkDelimiter));

		// Pattern.quote makes delimiters such as | or . match literally, and the limit -1 keeps
		// trailing empty values: a;; splits into a, an empty value and an empty value, so an empty
		// last column still has its index.
		String[] values = chunkLine.substring(indexOfChunkDelimiter + delimiterChunkFile.length()).split(Pattern.quote(delimiterCsvFile), -1);
		return values[idIndexes[fileIndex]];
	}

	/**
	 * A chunk line with the hash of its unique id
	 */
	private static class ChunkLine {
		private final String line;
		private final int hash;

		private ChunkLine(String line, int hash) {
			this.line = line;
			this.hash = hash;
		}
	}

}
