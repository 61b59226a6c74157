package edu.upc.dama.dex.utils;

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
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
