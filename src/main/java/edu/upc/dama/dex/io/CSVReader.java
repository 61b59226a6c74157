package edu.upc.dama.dex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for reading the contents of a .csv (comma separated) file in Java.
 *
 * The default character separator is {@code comma}. The default example of
 * how the file looks like is: 
 * <code>name_1,type_1,attr_1,...,attr_n
 * n_1,t_1,val_11,...,val_1k
 * ...
 * n_n,t_n,val_n1,...,val_nk</code>
 *
 * In the above example, since the first line contains the string values of the
 * header row. The attribute names could be any other set of string values. To
 * change the default behavior, the optional skipLines parameter should be set
 * to 1, {@code CSVReader(new FileReader("yourfile.csv"), ',', '"', true, 1)}.
 *
 * The number of lines to read can be controlled by setting the maxLines
 * parameter to a value different from the default value 0. Then, only the first
 * maxLines lines of the file are readed.
 *
 *
 */
public class CSVReader implements RowReader {

    private File file;
    private java.io.Reader reader;
    private BufferedReader br;
    /**
     * Becomes false at end of input or once the maxLines limit is passed; only reset sets it back
     * to true.
     */
    private boolean hasNext = true;
    private char separator;
    private char quotechar;
    private int skipLines;
    private int maxLines;
    /**
     * The skipped lines are consumed lazily, on the first read, rather than in the constructor.
     */
    private boolean linesSkiped;
    private boolean allowMultilines;
    private int linesReaded;
    public static final boolean DEFAULT_ALLOW_MULTILINE = true;
    public static final char DEFAULT_SEPARATOR = ',';
    public static final char DEFAULT_QUOTE_CHARACTER = '"';
    public static final int DEFAULT_SKIP_LINES = 0;
    public static final int DEFAULT_MAX_LINES = 0;

    /**
     * Constructs CSVReader using a comma for the separator.
     *
     * @param reader the reader to an underlying CSV source.
     */
    public CSVReader(Reader reader) {
        this(reader, DEFAULT_SEPARATOR);
    }

    /**
     * Constructs CSVReader using a comma for the separator.
     *
     * @param file to an underlying CSV source.
     */
    public CSVReader(File file) throws FileNotFoundException {
        this(new FileReader(file));
        this.file = file;
    }

    /**
     * Constructs CSVReader with supplied separator.
     *
     * @param reader the reader to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     */
    public CSVReader(Reader reader, char separator) {
        this(reader, separator, DEFAULT_QUOTE_CHARACTER);
    }

    /**
     * Constructs CSVReader with supplied separator.
     *
     * @param file to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     */
    public CSVReader(File file, char separator) throws FileNotFoundException {
        this(new FileReader(file), separator);
        this.file = file;
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param reader the reader to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     */
    public CSVReader(Reader reader, char separator, char quotechar) {
        this(reader, separator, quotechar, DEFAULT_ALLOW_MULTILINE);
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param file to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     */
    public CSVReader(File file, char separator, char quotechar) throws FileNotFoundException {
        this(new FileReader(file), separator, quotechar, DEFAULT_ALLOW_MULTILINE);
        this.file = file;
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param reader the reader to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     */
    public CSVReader(Reader reader, char separator, char quotechar, boolean allowMultilines) {
        this(reader, separator, quotechar, allowMultilines, DEFAULT_SKIP_LINES);
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param file to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     */
    public CSVReader(File file, char separator, char quotechar, boolean allowMultilines) throws FileNotFoundException {
        this(new FileReader(file), separator, quotechar, allowMultilines, DEFAULT_SKIP_LINES);
        this.file = file;
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param reader the reader to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     * @param startline is the first line to read from the file.
     */
    public CSVReader(Reader reader, char separator, char quotechar, boolean allowMultilines, int startline) {
        this(reader, separator, quotechar, allowMultilines, startline, DEFAULT_MAX_LINES);
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param file to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     * @param startline is the first line to read from the file.
     */
    public CSVReader(File file, char separator, char quotechar, boolean allowMultilines, int startline) throws FileNotFoundException {
        this(file, separator, quotechar, allowMultilines, startline, DEFAULT_MAX_LINES);
        this.file = file;
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param reader the reader to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     * @param startline is the first line to read from the file.
     * @param maxlines is the maximum number of rows to read starting in startline, if possible.
     *      value 0 means all of the file is readed.
     */
    public CSVReader(Reader reader, char separator, char quotechar, boolean allowMultilines, int startline, int maxlines) {

        this.reader = reader;
        this.br = new BufferedReader(this.reader);
        this.separator = separator;
        this.quotechar = quotechar;
        this.allowMultilines = allowMultilines;
        this.skipLines = startline;
        this.maxLines = maxlines;
        this.file = null;
        this.linesReaded = 0;
    }

    /**
     * Constructs CSVReader with supplied separator and quote char.
     *
     * @param file to an underlying CSV source.
     * @param separator the delimiter to use for separating entries
     * @param quotechar the character to use for quoted elements
     * @param allowMultilines specifies if multiline rows are allowed or not.
     * @param startline is the first line to read from the file.
     * @param maxlines is the maximum number of rows to read starting in startline, if possible.
     *      value 0 means all of the file is readed.
     */
    public CSVReader(File file, char separator, char quotechar, boolean allowMultilines, int startline, int maxlines) throws FileNotFoundException {
        this(new FileReader(file), separator, quotechar, allowMultilines, startline, maxlines);
        this.file = file;
    }

    /**
     * RowReads all the lines of the underlying file.
     *
     * @return A List of String[], with each String[] representing a line of the
     * file.
     */
    public List<String[]> readAll() throws IOException {

        List<String[]> allElements = new ArrayList<String[]>();
        // readNext returns null on the final call that finds input exhausted, so that null is not
        // added.
        while (hasNext) {
            String[] nextLineAsTokens = readNext();
            if (nextLineAsTokens != null) {
                allElements.add(nextLineAsTokens);
            }
        }
        return allElements;

    }

    /**
     * Reads the next line from the buffer and converts to a string array.
     *
     * @return A string array with each comma-separated element as a separate
     * entry.
     */
    public String[] readNext() throws IOException {

        String nextLine = getNextLine();
        // getNextLine updates hasNext, so it must run before this test.
        return hasNext ? parseLine(nextLine) : null;
    }

    /**
     * Reads the next line from the file.
     *
     * @return the next line from the file without trailing newline
     */
    private String getNextLine() throws IOException {
        if (!this.linesSkiped) {
            for (int i = 0; i < skipLines; i++) {
                br.readLine();
            }
            this.linesSkiped = true;
            // The counter starts at skipLines, so maxLines limits the absolute line number:
            // skipLines 1 with maxLines 3 gives file lines 2 and 3 only.
            this.linesReaded = this.skipLines;
        }

        String nextLine = br.readLine();
        // This count also includes the read that hits end of input or the line past the limit.
        this.linesReaded++;
        if (nextLine == null || (maxLines != 0 && linesReaded > maxLines)) {
            hasNext = false;
        }
        // A line read beyond maxLines is discarded and null is returned in its place.
        return hasNext ? nextLine : null;
    }

    /**
     * Parses an incoming String and returns an array of elements.
     *
     * @param nextLine the string to parse
     * @return the comma-tokenized list of elements, or null if nextLine is null
     * @throws IOException if bad things happen during the read
     */
    private String[] parseLine(String nextLine) throws IOException {

        if (nextLine == null) {
            return null;
        }

        List<String> tokensOnThisLine = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        // Keeps pulling physical lines while a quoted field is still open, joining them into one
        // row.
        do {
            if (inQuotes) {
                // continuing a quoted section, reappend newline
                if (!this.allowMultilines) {
                    // Without multiline support an open quote simply ends at the line end, and the
                    // quote character stays in the token.
                    break;
                }
                // A newline is re-inserted because readLine strips it; a carriage return is not
                // restored.
                sb.append("\n");
                nextLine = getNextLine();
                // End of input, or reaching maxLines, inside an open quote leaves nextLine null
                // and leads to the IllegalStateException below.
                if (nextLine == null) {
                    break;
                }
            }
            for (int i = 0; i < nextLine.length(); i++) {

                char c = nextLine.charAt(i);
                if (c == quotechar) {
                    // Inside quotes a doubled quote character yields one literal quote, so "a""b"
                    // is read as a"b.
                    if (inQuotes && nextLine.length() > (i + 1) && nextLine.charAt(i + 1) == quotechar) {
                        sb.append(nextLine.charAt(i + 1));
                        i++;
                    } else {
                        inQuotes = !inQuotes;
                        // the tricky case of an embedded quote in the middle: a,bc"d"ef,g
                        sb.append(c);
                    }
                } else if (c == separator && !inQuotes) {
                    // A separator inside quotes is kept as data, so "x,y" stays one token.
                    tokensOnThisLine.add(cleanExpression(sb));
                    sb = new StringBuffer();
                // start work on next token
                } else {
                    sb.append(c);
                }
            }
        } while (inQuotes);
        // The last token is always added, so "a,b," yields three tokens with the last one empty.
        tokensOnThisLine.add(cleanExpression(sb));
        if (nextLine == null) {
            throw new IllegalStateException("Unexpected state: Maybe a quote has not been closed.");
        }
        // An empty line gives a zero-length array instead of one empty token.
        return (nextLine.length() > 0) ? tokensOnThisLine.toArray(new String[0]) : new String[0];
    }

    /**
     * Methods to clean the input string from unnecessary blank spaces and
     * unecessary quote characters.
     *
     * @param sb The string to clean.
     * @return The cleaned.
     */
    private String cleanExpression(StringBuffer sb) {
        int first = 0;
        int last = sb.length() - 1;
        // Spaces are skipped only to find an enclosing quote pair; tokens without one are returned
        // with their spaces intact.
        while (first < sb.length() && sb.charAt(first) == ' ') {
            first++;
        }
        while (last >= 0 && sb.charAt(last) == ' ') {
            last--;
        }

        // first < last requires at least two characters, so a lone quote character is not
        // stripped; for example, a token of space, "x", space is returned as x.
        if ((sb.length() > 0) && (first < last) && (sb.charAt(first)) == quotechar && (sb.charAt(last) == quotechar)) {
            return sb.substring(first + 1, last);
        } else {
            return sb.toString();
        }
    }

    /**
     * Reopens the underlying file so that reading starts again from the
     * beginning. Only possible when the reader was built from a file.
     *
     * @return true if the method was successful.
     * @throws IOException if the reset method fails.
     */
    public boolean reset() throws IOException {
        // Only readers built from a File can restart; readers built from a Reader return false.
        if (file != null) {
            br.close();
            reader.close();
            reader = new FileReader(file);
            br = new BufferedReader(reader);
            hasNext = true;
            // Clearing the flag makes the next read skip the leading lines again.
            linesSkiped = false;
            this.linesReaded = 0;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Closes the underlying reader.
     *
     * @throws IOException if bad things happen during the IO close operation.
     */
    public void close() throws IOException {

        br.close();
        reader.close();
        // Clearing file makes any later reset return false instead of reopening a closed reader.
        file = null;
    }

    /**
     * Returns the number of rows read so far. 
     * 
     * @return the number of rows read so far related to the file readed.
     * @throws IOException if bad things happen during the IO operation.
     */
    public int getRow() throws IOException {
        // Includes skipped lines and the final read at end of input.
        return this.linesReaded;
    }
}
