package edu.upc.dama.dex.io;

import java.io.IOException;

/**
 * A source of rows, such as a CSV file, read by a {@link Loader}.
 */
public interface RowReader {

    /**
     * @return the next row, or null at the end of the rows
     */
    String[] readNext() throws IOException;

    /**
     * Starts reading the rows again from the first one.
     *
     * @return false when the source cannot be read again
     */
    boolean reset() throws IOException;

    /**
     * Loader.run never calls this; the reader's owner closes it.
     */
    void close() throws IOException;

    /**
     * @return the number of the line last read
     */
    int getRow() throws IOException;
}
