/*
 * Checks CsvFileReader against small CSV files written to a temporary directory. It covers column
 * ranges, row-by-row reads that report each value's validity and fill a Date from the first
 * column, and loading whole sets with or without normalization. It also covers pattern loading
 * with rejection reasons, cleaning a file down to in-range rows, counting, last dates and column
 * checks, missing columns and rewind at end of file. Bad or missing values come back as −99999.
 */
package com.norsavia.utils.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.common.ColumnInfo;
import com.norsavia.common.Pattern;
import com.norsavia.utils.LoadedPatternSet;
import com.norsavia.utils.ReasonsCounter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CsvFileReaderTest {

    /**
     * JUnit gives each test a fresh directory, so file names may repeat across tests.
     */
    @TempDir
    Path dir;

    File csv(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /**
     * Expected dates fall in March 2020, in the system default zone.
     */
    static Date local(int d, int h, int mi) {
        return Date.from(LocalDateTime.of(2020, 3, d, h, mi).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void columnInfosGiveNamesAndRanges() throws Exception {
        // Column a holds 3, 1, 2, so its range is 1 to 3; column b holds −1, 5, 0, so −1 to 5.
        File file = csv("cols.csv", "a,b\n3,-1\n1,5\n2,0\n");
        ColumnInfo[] infos = CsvFileReader.GetColumnInfos(file);
        assertArrayEquals(new String[]{"a", "b"}, new String[]{infos[0].getName(), infos[1].getName()});
        assertEquals(1, infos[0].getMin());
        assertEquals(3, infos[0].getMax());
        assertEquals(-1, infos[1].getMin());
        assertEquals(5, infos[1].getMax());
    }

    @Test
    void rowsCarryTheirDateAndValidity() throws Exception {
        File file = csv("rows.csv", "Time,a,b,c\n03/17/2020 10:34:00,1.5,,abc\n\"03/18/2020 11:00:00\",-2,\"7\"\n");
        // Results follow the order of the requested columns, not the file's, and "A" finds column
        // a, so names match regardless of case.
        try (CsvFileReader reader = new CsvFileReader(file.getPath(), new String[]{"c", "A", "b"})) {
            Date date = new Date();
            // c is "abc" and b is empty, so both give −99999 and are invalid; a gives 1.5. The
            // date comes from the Time column and is written into the Date passed in.
            assertArrayEquals(new double[]{-99999, 1.5, -99999}, reader.readData(date));
            assertArrayEquals(new boolean[]{false, true, false}, reader.getLastReadValidity());
            assertEquals(local(17, 10, 34), date);
            // Column c is cut off by the short row: bad and flagged invalid.
            assertArrayEquals(new double[]{-99999, -2, 7}, reader.readData(date));
            // The quoted "7" still reads as a number.
            assertArrayEquals(new boolean[]{false, true, true}, reader.getLastReadValidity());
            assertEquals(local(18, 11, 0), date);
            // After the last row, readData returns null.
            assertNull(reader.readData(date));
        }
    }

    @Test
    void numberLikeTokenIsValidOnlyAsNumberOrDate() throws Exception {
        File file = csv("x.csv", "a,b\n2x,03/17/2020 10:34:00\n");
        try (CsvFileReader reader = new CsvFileReader(file.getPath())) {
            // "2x" is not a number and reads as bad. A date in a value column is valid and reads
            // as its epoch milliseconds.
            assertArrayEquals(new double[]{-99999, local(17, 10, 34).getTime()}, reader.readData());
            assertArrayEquals(new boolean[]{false, true}, reader.getLastReadValidity());
        }
    }

    @Test
    void loadDataSetWithAndWithoutRanges() throws Exception {
        File file = csv("set.csv", "a,b\n0,10\n5,\n10,30\n");
        // The row with an empty b keeps its place, with −99999.
        assertArrayEquals(new double[][]{{0, 10}, {5, -99999}, {10, 30}},
                CsvFileReader.loadDataSet(file, new String[]{"a", "b"}, true));
        // Columns b, a are mapped from [10, 30] to [0, 1] and from [0, 10] to [−1, 1]: row 0,10
        // gives 0, −1 and row 10,30 gives 1, 1. The row with an empty b is absent from this
        // result.
        assertArrayEquals(new double[][]{{0, -1}, {1, 1}}, CsvFileReader.loadDataSet(file, new String[]{"b", "a"},
                new double[]{10, 0}, new double[]{30, 10}, new double[]{0, -1}, new double[]{1, 1}, false));
    }

    @Test
    void loadPatternsCountsRejectedRows() throws Exception {
        // Rows: (1,2,10) kept; (9,2,10) x above 5; (3,,10) y empty; (−1,0,0) x below 0; (2,3,20)
        // kept. That gives 5 processed, 3 rejected and 2 successful.
        File file = csv("p.csv", "x,y,z\n1,2,10\n9,2,10\n3,,10\n-1,0,0\n2,3,20\n");
        String[] in = {"x", "y"}, out = {"z"};
        double[] inMin = {0, 0}, inMax = {5, 5}, outMin = {0}, outMax = {20};
        LoadedPatternSet loaded = CsvFileReader.LoadPatterns(file, in, out, inMin, inMax, 0, 1, outMin, outMax, -1, 1);
        assertEquals(2, loaded.getPatternSet().getNumPatterns());
        Pattern p = loaded.getPatternSet().getPattern(1);
        assertEquals(5, p.getRowNumber());
        // The fifth data row is normalized: x 2 and y 3 in [0, 5] to [0, 1] give 0.4 and 0.6, and
        // z 20 in [0, 20] to [−1, 1] gives 1.
        assertArrayEquals(new double[]{0.4, 0.6, 1}, new double[]{p.getInput(0), p.getInput(1), p.getOutput(0)}, 1e-12);
        ReasonsCounter reasons = loaded.getReasonsCounter();
        assertArrayEquals(new int[]{5, 3, 2}, new int[]{reasons.getNumProcessed(), reasons.getNumRejected(), reasons.getNumSuccessful()});
        assertEquals("x out of range - 2 patterns\nbad value for y - 1 patterns", reasons.getTopReasons());
        // The overload without target ranges keeps the raw values.
        p = CsvFileReader.LoadPatterns(file, in, out, inMin, inMax, outMin, outMax).getPatternSet().getPattern(1);
        assertArrayEquals(new double[]{2, 3, 20}, new double[]{p.getInput(0), p.getInput(1), p.getOutput(0)});
    }

    @Test
    void cleanFileWritesOnlyInRangeRows() throws Exception {
        File in = csv("in.csv", "a,b,note\n1,2,keep\n9,2,drop\n,2,drop\n3,4,keep\n");
        File out = dir.resolve("out.csv").toFile();
        ReasonsCounter reasons = CsvFileReader.CleanFile(in.getPath(), out.getPath(), new String[]{"a", "b"},
                new double[]{0, 0}, new double[]{5, 5}, null);
        // The note column is copied unchanged. The row with a = 9 and the row with an empty a are
        // dropped, and lines are joined by the platform separator with none after the last.
        assertEquals(String.join(System.lineSeparator(), "a,b,note", "1,2,keep", "3,4,keep"), Files.readString(out.toPath()));
        assertEquals(2, reasons.getNumRejected());
    }

    @Test
    void countLastDateAndColumnCheck() throws Exception {
        String file = csv("log.csv", "Date,v\n03/17/2020 10:34:00,1\n03/18/2020 11:00:00,2\n").getPath();
        assertEquals(2, CsvFileReader.CountNumberOfPatterns(file));
        assertEquals(local(18, 11, 0), CsvFileReader.GetLastPatternDateTime(file));
        // Column names match even when quoted or in another case.
        assertTrue(CsvFileReader.FileHasColumns(file, new String[]{"\"V\"", "date"}));
        assertFalse(CsvFileReader.FileHasColumns(file, new String[]{"v", "w"}));
        String missing = dir.resolve("none.csv").toString();
        // A missing file gives −1, null and false instead of an exception.
        assertEquals(-1, CsvFileReader.CountNumberOfPatterns(missing));
        assertNull(CsvFileReader.GetLastPatternDateTime(missing));
        assertFalse(CsvFileReader.FileHasColumns(missing, new String[]{"v"}));
    }

    @Test
    void missingColumnIsRefused() throws Exception {
        File file = csv("m.csv", "a,b\n1,2\n");
        try (CsvFileReader reader = new CsvFileReader(file.getPath(), new String[]{"a", "zz", "yy"})) {
            IOException e = assertThrows(IOException.class, reader::readData);
            // Each missing column is listed on its own line, in the order requested.
            assertTrue(e.getMessage().endsWith(" doesn't have the following columns: \nzz\nyy\n"));
            assertFalse(reader.isHasAllRequiredColumns());
        }
        // loadDataSet also refuses a column the file lacks.
        assertThrows(IOException.class, () -> CsvFileReader.loadDataSet(file, new String[]{"c"}, true));
    }

    @Test
    void rewindStartsOverAndHeaderOnlyFileThrows() throws Exception {
        try (CsvFileReader reader = new CsvFileReader(csv("r.csv", "a\n1\n2\n").getPath())) {
            reader.setRewindOnEOF(true);
            reader.readData();
            reader.readData();
            // With rewind on, the third read comes after two data rows and starts over at the
            // first row.
            assertArrayEquals(new double[]{1}, reader.readData());
        }
        try (CsvFileReader reader = new CsvFileReader(csv("e.csv", "a\n").getPath())) {
            reader.setRewindOnEOF(true);
            // A file with only a header throws "No data" instead of rewinding again and again.
            assertEquals("No data", assertThrows(IOException.class, reader::readData).getMessage());
        }
    }
}
