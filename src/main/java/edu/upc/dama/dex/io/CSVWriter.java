package edu.upc.dama.dex.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A very simple CSV writer.
 *
 * This class is used to write the contents of a csv file data to a csv stream
 * object. The default character separator is comma.
 *
 */
public class CSVWriter implements RowWriter {

    private BufferedWriter bw;
    private char separator;
    private char quotecharacter;
    private boolean autoquote;
    /**
     * Indexed by column position, so when set it must have an entry for every column of every row
     * written when autoquote is off; null quotes no column.
     */
    private boolean[] selectedquotes;
    public static final char DEFAULT_SEPARATOR = ',';
    public static final char DEFAULT_QUOTE_CHARACTER = '\"';
    public static final boolean DEFAULT_AUTO_QUOTE = true;

    /**
     * Constructor with default delimiter and default quotechar.
     *
     * @param writer the writer to an underlying CSV source.
     */
    public CSVWriter(Writer writer) {
        this(writer, DEFAULT_SEPARATOR, DEFAULT_QUOTE_CHARACTER);
    }

    /**
     * Constructor with default quotechar.
     *
     * @param writer the writer to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     */
    public CSVWriter(Writer writer, char separator) {
        this(writer, separator, DEFAULT_QUOTE_CHARACTER);
    }

    /**
     * Constructor indicating whether values are quoted automatically.
     *
     * @param writer the writer to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     * @param quotechar the character to use for quoting.
     * @param autoquote if true indicating to autoquote, false otherwise.
     */
    public CSVWriter(Writer writer, char separator, char quotechar, boolean autoquote) {
        this(writer, separator, quotechar);
        this.autoquote = autoquote;
    }

    /**
     * Constructor indicating which columns must be quoted, instead of quoting
     * automatically.
     *
     * @param writer the writer to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     * @param quotechar the character to use for quoting.
     * @param selectedquotes values stored as true are quoted, false otherwise.
     */
    public CSVWriter(Writer writer, char separator, char quotechar, boolean[] selectedquotes) {
        this(writer, separator, quotechar);
        this.autoquote = false;
        this.selectedquotes = selectedquotes;
    }

    /**
     * Main constructor.
     *
     * @param writer the writer to an underlying CSV source.
     * @param separator the delimiter to use for separating entries.
     * @param quotechar the character to use for quoting.
     */
    public CSVWriter(Writer writer, char separator, char quotechar) {
        bw = new BufferedWriter(writer);
        this.separator = separator;
        this.quotecharacter = quotechar;
        this.autoquote = true;
        this.selectedquotes = null;
    }

    /**
     * Writes the entire array to a stream, followed by a new line.
     * An empty array writes nothing.
     *
     * @param row the entire line to be written.
     */
    public void writeNext(String[] row) throws IOException {
        // A separator follows every column but the last, and null or empty entries write nothing,
        // so {"a", null, "b"} becomes a,,b.
        for (int i = 0; i < row.length - 1; i++) {
            if (row[i] != null && row[i].length() != 0) {
                writeCSVString(row[i], i);
            }
            bw.write(separator);
        }
        // An empty array writes nothing at all, not even a newline.
        if (row.length != 0) {
            if (row[row.length - 1] != null && row[row.length - 1].length() != 0) {
                writeCSVString(row[row.length - 1], row.length - 1);
            }
            // Always a bare "\n", whatever the platform line separator is.
            bw.write("\n");
        }
    }

    /**
     * Writes one value of the array to a stream.
     *
     * @param s, the string to write.
     * @param pos, the column to which the string belongs.
     */
    private void writeCSVString(String s, int pos) throws IOException {

        boolean quote;
        if (this.autoquote) {
            // Only the separator and the quote character trigger quoting; a value containing a
            // newline is written unquoted.
            quote = s.indexOf(separator) != -1 || s.indexOf(quotecharacter) != -1;
        } else {
            quote = selectedquotes != null && selectedquotes[pos];
        }
        if (quote) {
            bw.write(quotecharacter);
        }

        for (int i = 0; i < s.length(); i++) {
            // Quote characters are doubled even when the value itself is not enclosed in quotes.
            if (s.charAt(i) == quotecharacter) {
                bw.write(quotecharacter);
                bw.write(quotecharacter);
            } else {
                bw.write(s.charAt(i));
            }
        }

        if (quote) {
            bw.write(quotecharacter);
        }
    }

    /**
     * Closes the underlying stream writer flushing the buffer and closing.
     *
     * @throws IOException if bad things happen during the IO close operation
     */
    public void close() throws IOException {
        // Flushes before closing so buffered rows reach the underlying writer.
        bw.flush();
        bw.close();
    }
}
