package com.norsavia.utils.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavia.common.ColumnInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CsvFileReaderTest {

    @TempDir
    Path dir;

    File csv(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void columnInfosGiveNamesAndRanges() throws Exception {
        File file = csv("cols.csv", "a,b\n3,-1\n1,5\n2,0\n");
        ColumnInfo[] infos = CsvFileReader.GetColumnInfos(file);
        assertArrayEquals(new String[]{"a", "b"}, new String[]{infos[0].getName(), infos[1].getName()});
        assertEquals(1, infos[0].getMin());
        assertEquals(3, infos[0].getMax());
        assertEquals(-1, infos[1].getMin());
        assertEquals(5, infos[1].getMax());
    }
}
