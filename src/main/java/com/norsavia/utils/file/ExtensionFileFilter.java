/*
 * A Swing file chooser filter with a fixed description that matches files by one or more
 * extensions, compared in lower case.
 */
package com.norsavia.utils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and files that end in one of its extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<>();
    private final String description;

    public ExtensionFileFilter(String ext, String desc) {
        this.description = desc;
        addExtension(ext);
    }

    public void addExtension(String ext) {
        // The extension is stored lower-cased and without the dot, which accept adds. "CSV"
        // matches "Data.csv" but not "datacsv".
        extensions.add(ext.toLowerCase());
    }

    @Override
    public boolean accept(File f) {
        // Folders always pass, so the chooser still lets the user open them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
