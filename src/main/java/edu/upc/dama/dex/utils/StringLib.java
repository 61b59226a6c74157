package edu.upc.dama.dex.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * String helpers shared by the schema dump and the exports.
 */
public final class StringLib {

    private StringLib() {
    }

    /**
     * Writes a name as a quoted string of the script language: between single quotes, each
     * single quote inside doubled. For example, it's gives 'it''s'.
     */
    public static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Escapes text for an XML element or attribute.
     */
    public static String escape(String s) {
        // The & is replaced first, so the entities added afterwards are not escaped again: < gives
        // &lt;, not &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Reads a reader to its end, such as the text of a text attribute, and closes it.
     */
    public static String read(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        // Reads until read returns -1 at the end, or 0.
        for (int n; (n = r.read(buf, 0, buf.length)) > 0;) {
            sb.append(buf, 0, n);
        }
        r.close();
        return sb.toString();
    }
}
