/*
 * One helper that writes a whole string to a file path as UTF-8.
 */
package com.norsavia.utils.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

	/**
	 * Write the text to the file as UTF-8, replacing what it held
	 */
	public static void writeStringToFile(String path, String content) throws IOException {
		// With no open options, Files.write creates the file or truncates it first.
		Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
	}
}
