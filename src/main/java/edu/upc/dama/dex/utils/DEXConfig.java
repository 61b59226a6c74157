package edu.upc.dama.dex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The system's configuration. Each value comes from, weakest first: the defaults shipped in
 * dex-defaults.cfg beside this class, a dex.cfg properties file in the working directory when
 * there is one, and the Java system properties (-Dkey=value).
 */
public final class DEXConfig {

    /** The file read from the working directory. */
    public static final String FILE = "dex.cfg";

    /**
     * Filled once and kept, so later edits to dex.cfg are not seen. System properties are read on
     * every call.
     */
    private static Properties props = null;

    private DEXConfig() {
    }

    /**
     * Reads the defaults and dex.cfg once.
     */
    private static synchronized Properties load() {
        if (props == null) {
            Properties p = new Properties();
            try (InputStream in = DEXConfig.class.getResourceAsStream("dex-defaults.cfg")) {
                // dex.cfg is loaded into the same Properties after the defaults, so its keys
                // replace theirs.
                p.load(in);
                File f = new File(FILE);
                if (f.isFile()) {
                    try (InputStream fin = new FileInputStream(f)) {
                        p.load(fin);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            props = p;
        }
        return props;
    }

    /**
     * @param key the name of the setting
     * @return its value, null for an unknown key
     */
    public static String get(String key) {
        // A system property wins, and the file value is only its fallback.
        return System.getProperty(key, load().getProperty(key));
    }

    public static int getInt(String key) {
        // An unknown key throws NullPointerException; a value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(get(key).trim());
    }

    public static boolean getBoolean(String key) {
        // Any value other than true, in any case, reads as false, and so does an empty one.
        return Boolean.parseBoolean(get(key).trim());
    }
}
