/*
 * Wraps a graph-database text stream that is either read-only or write-only, depending on how it
 * was built. Streams wrapped from an existing handle are readers, while the public constructors
 * open new writers. The read and write methods check that the handle is still open and that the
 * mode matches before delegating. TextReader and TextWriter adapt one instance to java.io Reader
 * and Writer, and closing either adapter closes the shared stream.
 */
package edu.upc.dama.dex.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;

public class TextStream implements Closeable {

    private com.sparsity.dex.gdb.TextStream handle = null;

    // False means is reader
    private boolean write = false;

    /**
     * A wrapped handle is treated as a reader, so only read and TextReader accept it.
     */
    TextStream(com.sparsity.dex.gdb.TextStream handle) {

        this.handle = handle;
        write = false;
    }

    public TextStream(boolean append) {

        // The append flag is passed straight to the underlying stream, and both public
        // constructors leave the instance in write mode.
        this.handle = new com.sparsity.dex.gdb.TextStream(append);
        this.write = true;
    }

    public TextStream() {

        this(false);
    }

    public com.sparsity.dex.gdb.TextStream getHandle() {
        return this.handle;
    }

    /**
     * Reads up to len characters into cbuf starting at off.
     *
     * @return number of characters read, 0 if the stream is null
     */
    public int read(char[] cbuf, int off, int len) throws IOException {

        if (handle == null) {
            throw new IOException("Handle is null");
        } else if (write) {
            throw new IllegalStateException("Only-write text stream");
        } else if (handle.isNull()) {
            return 0;
        }

        int rc;

        // The underlying read fills from index 0, so a nonzero offset goes through a temporary
        // buffer. For example, off=4, len=10 and rc=6 copies chars[0..5] into cbuf[4..9].
        if (off == 0) {
            rc = handle.read(cbuf, len);
        } else {
            char[] chars = new char[len];
            rc = handle.read(chars, len);
            System.arraycopy(chars, 0, cbuf, off, rc);
        }

        return rc;
    }

    /**
     * Writes len characters of cbuf starting at off.
     */
    public void write(char[] cbuf, int off, int len) throws IOException {

        if (handle == null) {
            throw new IOException("Handle is null");
        } else if (!write) {
            throw new IllegalStateException("Only-read text stream");
        }

        char[] chars = cbuf;

        // A slice is copied so the handle sees the data at index 0; with off=0, cbuf is passed as
        // is and only len characters are written.
        if (off > 0) {
            chars = Arrays.copyOfRange(cbuf, off, off + len);
        }

        handle.write(chars, len);
    }

    public void flush() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void close() throws IOException {

        if (handle != null) {
            handle.close();
        }

        // Clearing the handle makes later reads and writes throw IOException and makes a second
        // close do nothing.
        handle = null;
    }

    public static class TextReader extends Reader {

        TextStream strm = null;

        public TextReader(TextStream strm) {

            this.strm = strm;

            if (this.strm.write) {
                throw new IllegalArgumentException("TextReader cannot be created from a writer TextStream");
            }
        }

        public boolean markSupported() {
            return false;
        }

        public int read(char[] cbuf, int off, int len) throws IOException {

            int r = strm.read(cbuf, off, len);
            // Reader signals end of input with -1, so a zero result, including from a null stream,
            // becomes -1.
            return (r == 0 ? -1 : r);
        }

        public void close() throws IOException {
            strm.close();
        }
    }

    public static class TextWriter extends Writer {

        TextStream strm = null;

        public TextWriter(TextStream strm) {

            this.strm = strm;

            if (!this.strm.write) {
                throw new IllegalArgumentException("TextWriter cannot be created from a reader TextStream");
            }
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            strm.write(cbuf, off, len);
        }

        public void flush() throws IOException {
            // This delegates to TextStream.flush, which throws UnsupportedOperationException.
            strm.flush();
        }

        public void close() throws IOException {
            strm.close();
        }
    }
}
