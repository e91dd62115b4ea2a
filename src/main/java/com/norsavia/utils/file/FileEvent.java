/*
 * An event object that carries the affected File as its source.
 */
package com.norsavia.utils.file;

import java.io.File;
import java.util.EventObject;

/**
 * A change to one entry of a watched folder; the source is the file concerned.
 */
public class FileEvent extends EventObject {

	public FileEvent(File file) {
		super(file);
	}

	/**
	 * The cast holds because the only constructor takes a File.
	 */
	public File getFile() {
		return (File) getSource();
	}
}
