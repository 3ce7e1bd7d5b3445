/*
 * Opens a delimited text file through a FileInputStream's channel, wraps it in a buffered charset
 * decoder and hands it to Apache Commons CSV, keeping the header map read at construction. Every
 * constructor chains to the four-argument one, which does all the opening; getRecords rewinds the
 * same channel and replaces the parser, and close releases the reader, after which the reader and
 * stream getters return null.
 */
package com.lanbelor.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSVFile implements Closeable {

	protected static final Logger LOGGER = LogManager.getLogger(CSVFile.class);

	/**
	 * The {@link CSVParser} instance
	 */
	protected CSVParser csvParser = null;

	/**
	 * The headers of the CSV-File
	 */
	protected Map<String, Integer> headerMap;

	/**
	 * The {@link CSVFormat} to use for the CSV-File
	 */
	protected CSVFormat csvFormatCsvFile;

	/**
	 * The {@link Reader} instance
	 */
	protected Reader readerCsvFile;

	protected FileInputStream fileInputStreamCsvFile;

	protected Path path;
	protected Charset charset;

	protected char delimiter;

	public CSVFile(Path path, Charset charset, char delimiter) throws IOException {
		// Default format: the first record is the header and is not returned as data, blank lines
		// are dropped, and with the quote set to null, quote characters stay literal field text.
		this(path, charset, delimiter, CSVFormat.RFC4180
				.withFirstRecordAsHeader()
				.withDelimiter(delimiter)
				.withSkipHeaderRecord(true)
				.withIgnoreEmptyLines(true)
				.withQuote(null));
	}

	public CSVFile(Path path, Charset charset, char delimiter, CSVFormat csvFormatCsvFile) throws IOException {

		this.path = path;
		this.charset = charset;
		// Kept apart from the format, so with the four-argument constructor getDelimiter returns
		// this value even if the given format uses another.
		this.delimiter = delimiter;

		this.csvFormatCsvFile = csvFormatCsvFile;

		fileInputStreamCsvFile = new FileInputStream(path.toFile());

		readerCsvFile = new BufferedReader(Channels.newReader(
				fileInputStreamCsvFile.getChannel(),
				charset.name()));

		try {
			csvParser = csvFormatCsvFile.parse(readerCsvFile);
		} catch (IOException | RuntimeException e) {
			// Closing the reader on a failed parse keeps the file from staying open, since no
			// instance is returned that a caller could close.
			readerCsvFile.close();
			throw e;
		}

		// Read once here; getRecords builds a new parser but leaves this map as it was.
		headerMap = csvParser.getHeaderMap();

	}

	public CSVFile(String path, Charset charset, char separator) throws IOException {
		this(Paths.get(path), charset, separator);
	}

	public Path getPath() {
		return this.path;
	}

	public Charset getCharset() {
		return this.charset;
	}

	public char getDelimiter() {
		return this.delimiter;
	}

	public Map<String, Integer> getHeaderMap() {
		return headerMap;
	}

	/**
	 * Moves the file channel back to position 0 and parses again through a new reader over it,
	 * so no characters buffered by the previous reader are read; the returned parser replaces
	 * the previous one.
	 */
	public CSVParser getRecords() throws IOException {

		this.fileInputStreamCsvFile.getChannel().position(0);
		this.readerCsvFile = new BufferedReader(Channels.newReader(this.fileInputStreamCsvFile.getChannel(), charset.name()));
		csvParser = csvFormatCsvFile.parse(this.readerCsvFile);

		return csvParser;
	}

	@Override
	public void close() throws IOException {

		csvParser = null;

		// The null check makes a repeated close do nothing; getRecords needs the stream field, so
		// it must run before close.
		if (readerCsvFile != null) {

			readerCsvFile.close();
			readerCsvFile = null;
			fileInputStreamCsvFile = null;
		}

	}

	public Reader getReaderCsvFile() {
		return readerCsvFile;
	}

	public FileInputStream getFileInputStreamCsvFile() {
		return fileInputStreamCsvFile;
	}

}
