package com.kd.launcher;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Line-based CSV reader that joins records whose quoted fields span lines.
 */
public class CsvReader implements Closeable {

	private boolean hasNext = true;
	private BufferedReader reader;
	private au.com.bytecode.opencsv.CSVParser parser;
	private int skipLines;
	private boolean headerSkipped;

   /**
	* Constructs CSVReader using the supplied separator.
	*
	* @param reader
	*            the reader to an underlying CSV source.
	* @param separator
	*            the delimiter to use for separating entries
	*/
	public CsvReader(Reader reader, char separator) {
		// Defaults are a double-quote for quoting, a backslash as escape, no skipped lines, lax
		// quotes and leading whitespace ignored.
		this(reader, separator, '"', '\\');
	}
  
  /**
   * Constructs CSVReader with supplied separator and quote char.
   * 
   * @param reader
   *			the reader to an underlying CSV source.
   * @param separator
   *			the delimiter to use for separating entries
   * @param quotechar
   *			the character to use for quoted elements
   * @param escape
   *			the character to use for escaping a separator or quote
   */
	public CsvReader(Reader reader, char separator, char quotechar, char escape) {
		this(reader, separator, quotechar, escape, 0, false);
	}	

  /**
   * Constructs CSVReader with supplied separator and quote char.
   * 
   * @param reader
   *			the reader to an underlying CSV source.
   * @param separator
   *			the delimiter to use for separating entries
   * @param quotechar
   *			the character to use for quoted elements
   * @param escape
   *			the character to use for escaping a separator or quote
   * @param line
   *			the line number to skip for start reading
   * @param strictQuotes
   *			sets if characters outside the quotes are ignored
   */
	public CsvReader(Reader reader, char separator, char quotechar, char escape, int line, boolean strictQuotes) {
		this(reader, separator, quotechar, escape, line, strictQuotes, true);
	}   

  /**
   * Constructs CSVReader with all data entered.
   *
   * @param reader
   *			the reader to an underlying CSV source.
   * @param separator
   *			the delimiter to use for separating entries
   * @param quotechar
   *			the character to use for quoted elements
   * @param escapechar
   *			the character to use for escaping quotechars or escapechars
   * @param line
   *			the line number to skip for start reading
   * @param strictQuotes
   *			sets if characters outside the quotes are ignored
   * @param ignoreLeadingWhiteSpace
   *			it true, parser should ignore white space before a quote in a field
   */
	public CsvReader(Reader reader, char separator, char quotechar, char escapechar, int line, boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
		this.reader = new BufferedReader(reader);
		this.parser = new au.com.bytecode.opencsv.CSVParser(separator, quotechar, escapechar, strictQuotes, ignoreLeadingWhiteSpace);
		this.skipLines = line;
	}

	/**
	 * Returns the next raw line, or null once input ends; the first call also skips the leading
	 * lines.
	 */
	private String readNextLine() throws IOException {
		if (!headerSkipped) {
			for (int i = 0; i < skipLines; i++)
				reader.readLine();
			// Skipping happens once, before the first line is returned.
			headerSkipped = true;
		}
	  
		String nextLine = reader.readLine();
		if (nextLine == null)
			hasNext = false;
	  
		// After end of input this keeps returning null.
		return hasNext ? nextLine : null;
	}

   /**
	* Reads the next record, joining the lines of an entry that spans several lines.
	* 
	* @return the tokens of the record, or null at the end of the input.
	* 
	* @throws IOException
	*	   if bad things happen during the read
	*/
	public String[] readRecord() throws IOException {
		// Lines are parsed until the parser has no open quote, and their tokens are concatenated
		// into one record.
		String[] result = null;
			  
		do {
			String nextLine = readNextLine();
			// End of input while a quote is still open returns the tokens gathered so far.
			if (!hasNext)
				break;
			
			String[] r = parser.parseLineMulti(nextLine);
			String[] t = result;
			// A line giving no tokens leaves the record unchanged.
			if (r.length > 0) {
				if (result != null) {
					t = new String[result.length + r.length];
					System.arraycopy(result, 0, t, 0, result.length);
					System.arraycopy(r, 0, t, result.length, r.length);
				} else
					t = r;
			}
			result = t;
		} while (parser.isPending());
		return result;
	}

    /**
     * Closes the underlying reader.
     *
     * @throws IOException if the close fails
     */
	@Override
	public void close() throws IOException{
		reader.close();
	}
}
