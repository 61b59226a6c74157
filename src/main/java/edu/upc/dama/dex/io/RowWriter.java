package edu.upc.dama.dex.io;

import java.io.IOException;

/**
 * A sink of rows, such as a CSV file, written by an {@link Exporter}.
 */
public interface RowWriter {

    /**
     * A cell is null for a null value; Exporter passes a new array for each row.
     */
    void writeNext(String[] row) throws IOException;

    /**
     * Exporter.run never calls this.
     */
    void close() throws IOException;
}
