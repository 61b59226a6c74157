/*
 * Exercises CSVReader and CSVWriter: splitting rows and fields, quoting and doubled quotes, rows
 * that span lines, skipping and limiting rows, resetting, and how the writer decides what to
 * quote. Inputs come either from a temporary file written by file() or from an in-memory
 * StringReader, because only a file-backed reader is expected to reset. Output goes to a
 * StringWriter so the exact text can be compared.
 */
package edu.upc.dama.dex.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a fresh file that the TemporaryFolder rule deletes after the
     * test.
     */
    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void readerReadsRowsOfAFile() throws Exception {
        CSVReader r = new CSVReader(file("a,b\nc,d\n"));
        assertArrayEquals(new String[]{"a", "b"}, r.readNext());
        assertArrayEquals(new String[]{"c", "d"}, r.readNext());
        // readNext returns null once the input holds no more rows.
        assertNull(r.readNext());
        r.close();
    }

    @Test
    public void readerKeepsQuotedSeparatorsAndDoubledQuotes() throws Exception {
        // The comma inside the first quoted field must stay, the spaces around the second quoted
        // field must be dropped, and each doubled quote must become one quote.
        CSVReader r = new CSVReader(new StringReader("\"x,y\", \"say \"\"hi\"\"\" ,z\n"));
        assertArrayEquals(new String[]{"x,y", "say \"hi\"", "z"}, r.readNext());
    }

    @Test
    public void readerJoinsMultilineRowsOnlyWhenAllowed() throws Exception {
        String text = "\"one\ntwo\",3\n4,5\n";
        // The fourth argument true lets a quoted field run past the newline, so "one\ntwo" becomes
        // a single cell.
        CSVReader multi = new CSVReader(new StringReader(text), ',', '"', true);
        assertArrayEquals(new String[]{"one\ntwo", "3"}, multi.readNext());
        assertArrayEquals(new String[]{"4", "5"}, multi.readNext());
        // With false, each physical line is a row: the unclosed quote stays as text, and the
        // second line comes back as one field with its comma inside.
        CSVReader single = new CSVReader(new StringReader(text), ',', '"', false);
        assertArrayEquals(new String[]{"\"one"}, single.readNext());
        assertArrayEquals(new String[]{"two\",3"}, single.readNext());
        try {
            // A quote still open at the end of the input must fail with a message that mentions
            // the quote.
            new CSVReader(new StringReader("\"open\n")).readNext();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("quote"));
        }
    }

    @Test
    public void readerSkipsLinesStopsAtMaxAndResetsOnlyAFile() throws Exception {
        File f = file("h\n1\n2\n3\n");
        // The skip of 1 drops the header, and the limit of 3 counts that header as a row, so only
        // rows "1" and "2" are read.
        CSVReader r = new CSVReader(f, ',', '"', true, 1, 3);
        assertEquals(2, r.readAll().size());
        assertTrue(r.reset());
        assertArrayEquals(new String[]{"1"}, r.readNext());
        // After reset the skip applies again, and the row counter includes the skipped header, so
        // reading "1" leaves it at 2.
        assertEquals(2, r.getRow());
        r.close();
        // A reader over a plain Reader cannot rewind, so reset reports false rather than throwing.
        assertFalse(new CSVReader(new StringReader("a\n")).reset());
    }

    @Test
    public void writerQuotesSeparatorsAndQuotesOrTheChosenColumns() throws Exception {
        StringWriter sw = new StringWriter();
        CSVWriter w = new CSVWriter(sw);
        // The null cell is written as nothing between two separators, the comma forces quotes, and
        // the inner quotes are doubled.
        w.writeNext(new String[]{"a,b", "say \"hi\"", null, "c"});
        w.close();
        assertEquals("\"a,b\",\"say \"\"hi\"\"\",,c\n", sw.toString());
        sw = new StringWriter();
        // The boolean array picks the quoted columns: "x" is quoted although it needs no quotes,
        // and "y;z" is left bare although it holds the separator.
        w = new CSVWriter(sw, ';', '\'', new boolean[]{true, false});
        w.writeNext(new String[]{"x", "y;z"});
        w.close();
        assertEquals("'x';y;z\n", sw.toString());
        sw = new StringWriter();
        // Passing false turns quoting off, so "a,b" is written as it stands.
        w = new CSVWriter(sw, ',', '"', false);
        w.writeNext(new String[]{"a,b"});
        w.close();
        assertEquals("a,b\n", sw.toString());
    }
}
