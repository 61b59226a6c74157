package com.sparsity.dex.gdb;

import java.util.function.Consumer;

/**
 * Stand-in for the native engine's text stream. A writer keeps what is written and hands it, on
 * close, to the attribute that Graph.setAttributeText bound it to; a reader reads a stored text.
 */
public class TextStream {

    private final boolean append;
    private final StringBuilder text;
    private int pos = 0;
    private Consumer<TextStream> target = null;

    public TextStream(boolean append) {
        this.append = append;
        this.text = new StringBuilder();
    }

    TextStream(String stored) {
        this.append = false;
        this.text = stored == null ? null : new StringBuilder(stored);
    }

    boolean isAppend() {
        return append;
    }

    String text() {
        return text.toString();
    }

    void bind(Consumer<TextStream> target) {
        this.target = target;
    }

    public boolean isNull() {
        return text == null;
    }

    /**
     * @return the number of characters read, 0 at the end of the text
     */
    public int read(char[] buf, int len) {
        int n = Math.min(len, text.length() - pos);
        text.getChars(pos, pos + n, buf, 0);
        pos += n;
        return n;
    }

    public void write(char[] buf, int len) {
        text.append(buf, 0, len);
    }

    public void close() {
        if (target != null) {
            target.accept(this);
            target = null;
        }
    }
}
