/*
 * Command-line entry point that checks one CSV file for blank values in some columns and repeated
 * values in others, then prints a single status code. Options are parsed with Commons CLI, the
 * checks run through CSVFileProcessor.process, and the kinds of exceptions it returns choose the
 * code; when a log file is given, each error message is written to it, one per line.
 */
package com.lanbelor.csv;

import java.io.BufferedWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Simple and generic CSV file validator using checks for null and unique columns
 * 
 * usage: CSVFileValidator -charset <charset> -file <filename> -nonNullFields <CSVColumn1 CSVColumn2 ... > -separator <sep> -uniqueFields <CSVColumn1 CSVColumn2 ... > [-logfile <log filename>]
 * The printed status codes are:
 * 1=valid file
 * 2=file with null values
 * 3=file with duplicate values
 * 4=file with null and duplicate values
 * 5=generic error
 *
 */
public class CSVFileValidator {
	
	private static final int VALID_FILE_STATUS = 1;
	private static final int FILE_WITH_NULL_VALUES_STATUS = 2;
	private static final int FILE_WITH_DUPLICATE_VALUES_STATUS = 3;
	private static final int FILE_WITH_NULL_AND_DUPLICATE_VALUES_STATUS = 4;
	private static final int GENERIC_ERROR_STATUS = 5;

	public static void main(String[] args) {

		Options options = new Options();



		options.addRequiredOption("file", "CSVFile", true, "CSV file");
		options.addRequiredOption("charset", "charset", true, "CSV file Charset");
		options.addRequiredOption("separator", "separator", true, "CSV file Separator");
		Option nonNullFieldsOption = new Option("nonNullFields", true, "Non NULL Fields");
		// UNLIMITED_VALUES lets one flag take several column names, e.g. -uniqueFields Id Email.
		nonNullFieldsOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(nonNullFieldsOption);
		Option uniqueFieldsOption = new Option("uniqueFields", true, "Unique Fields");
		uniqueFieldsOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(uniqueFieldsOption);
		options.addOption("logfile", "logfile", true, "Details log file");

		CommandLineParser parser = new DefaultParser();
		try {
			// parse the command line arguments
			CommandLine cmd = parser.parse(options, args);

			String fileName = cmd.getOptionValue("file");
			String charsetName = cmd.getOptionValue("charset");
			String separator = cmd.getOptionValue("separator");
			String[] nonNullFields = cmd.getOptionValues("nonNullFields");
			String[] uniqueFields = cmd.getOptionValues("uniqueFields");
			String logfile = cmd.getOptionValue("logfile");
			
			Charset charset = Charset.forName(charsetName);
			
			// Both lists must hold at least one name; if either is missing, the thrown exception
			// reaches the generic catch, so only a stack trace is printed and no status.
			if (nonNullFields==null || nonNullFields.length==0 || (uniqueFields==null || uniqueFields.length==0))
				throw new Exception("Either nonNullFields or uniqueFields should not be null!");

			// No consumer is passed, so records are only checked.
			List<Exception> exceptions = CSVFileProcessor.process(Paths.get(fileName), charset, separator.charAt(0), null, 
					uniqueFields!=null? Arrays.asList(nonNullFields): null, 
							uniqueFields!=null? Arrays.asList(uniqueFields): null);

			int status = VALID_FILE_STATUS;
			
			if (exceptions!=null && exceptions.size()>0) {

				// The check types map to statuses: blank values come back as NullPointerException
				// and repeats as UniqueConstraintException; for example, one of each gives 4, and
				// a list holding only other exceptions, such as a column that could not be read,
				// gives 5.
				boolean nullValuesPresent = exceptions.stream().filter(NullPointerException.class::isInstance).findAny().isPresent();
				boolean duplicateValuesPresent = exceptions.stream().filter(UniqueConstraintException.class::isInstance).findAny().isPresent();
			
				if (nullValuesPresent && duplicateValuesPresent)
					status = FILE_WITH_NULL_AND_DUPLICATE_VALUES_STATUS;
				else if (nullValuesPresent)
					status = FILE_WITH_NULL_VALUES_STATUS;
				else if (duplicateValuesPresent)
					status = FILE_WITH_DUPLICATE_VALUES_STATUS;
				else 
					status = GENERIC_ERROR_STATUS;
				
				
				
				if (logfile!=null) {
					// Without a charset argument the log is written as UTF-8, and an existing file
					// is overwritten.
					try (BufferedWriter br = Files.newBufferedWriter(Paths.get(logfile))){
						for (Exception x: exceptions) {
							br.append(x.getMessage());
							br.append(System.lineSeparator());
						}
						br.flush();
					}
				}

			}
			
			System.out.println(status);
		}
		catch(ParseException exp) {
			// A CLI error, such as a missing required option, prints the usage help instead of a
			// status.
			System.err.println("Parsing failed.  Reason: " + exp.getMessage());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("CSVFileValidator", options);			
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
