/*
 * A Swing file chooser limited by an extension filter that remembers the last approved directory
 * in a user preferences node shared by every instance. The constructor installs the filter and
 * creates that node once. Each show method first moves to the stored directory, then runs the
 * dialog, and on approval stores the parent folder of the chosen file. approveSelection runs while
 * the dialog is still open: for save dialogs it appends the extension and asks before overwriting,
 * then it flushes the preferences.
 */
package com.norsavia.utils.ui;

import com.norsavia.utils.file.ExtensionFileFilter;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A JFileChooser that shows only one type of file and adds that extension
 * automatically.
 */
public class ExtFileChooser extends JFileChooser {

    private static final String LAST_WORK_DIR_KEY = "LAST_WORK_DIR";
    /**
     * Static, so every chooser reads and writes the same node. It is created by the first
     * constructor call, from the package of that instance's runtime class.
     */
    static Preferences preferences;


    String extension;

    /**
     * Creates a new instance of ExtFileChooser
     */
    public ExtFileChooser(String ext, String desc) {
        this.extension = ext;
        setFileFilter(new ExtensionFileFilter(ext, desc));

        if (preferences == null) {
            preferences = Preferences.userNodeForPackage(this.getClass());
        }
    }

    /**
     * Add an acceptable extension to the ones in this file chooser
     */
    public void addExtension(String ext) {
        // The cast expects the filter installed by the constructor to still be the current one,
        // which stops holding once setFileSelectionMode(DIRECTORIES_ONLY) has reset the filters.
        ExtensionFileFilter extFilter = ((ExtensionFileFilter) getFileFilter());
        extFilter.addExtension(ext);
    }

    /**
     * When false, the show methods neither restore nor record the last directory, and
     * approveSelection does not flush.
     */
    protected boolean usePreferencesDir = true;

    public boolean isUsePreferencesDir() {
        return usePreferencesDir;
    }

    public void setUsePreferencesDir(boolean usePreferencesDir) {
        this.usePreferencesDir = usePreferencesDir;
    }

    /**
     * Overridden to ignore a NullPointerException thrown by the superclass.
     */
    @Override
    public void setCurrentDirectory(File dir) {
        try {
            super.setCurrentDirectory(dir);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Overridden so we can reset the filter if only directories are chosen
     */
    @Override
    public void setFileSelectionMode(int mode) {
        if (mode == JFileChooser.DIRECTORIES_ONLY) {
            // Replaces the extension filter with the chooser's default accept-all filter before
            // the mode is switched.
            this.resetChoosableFileFilters();
        }
        super.setFileSelectionMode(mode);
    }

    @Override
    public int showOpenDialog(Component comp) throws HeadlessException {
        if (usePreferencesDir) {
            // The key is read with an empty default, so a missing entry leaves the chooser at its
            // own starting folder.
            if (!preferences.get(LAST_WORK_DIR_KEY, "").equals("")) {
                boolean prev = usePreferencesDir;
                setCurrentDirectory(new File(preferences.get(LAST_WORK_DIR_KEY, "")));
                usePreferencesDir = prev;
            }
        }

        int retval = super.showOpenDialog(comp);

        if (retval == JFileChooser.APPROVE_OPTION) {
            if (usePreferencesDir) {
                // Only the folder is stored: choosing /data/run1/out.csv records /data/run1, and
                // the next show call of any instance opens there.
                preferences.put(LAST_WORK_DIR_KEY, getSelectedFile().getParent());
            }
        }

        return retval;
    }

    @Override
    public int showSaveDialog(Component comp) throws HeadlessException {
        // Same restore-and-record steps as showOpenDialog.
        if (usePreferencesDir) {
            if (!preferences.get(LAST_WORK_DIR_KEY, "").equals("")) {
                boolean prev = usePreferencesDir;
                setCurrentDirectory(new File(preferences.get(LAST_WORK_DIR_KEY, "")));
                usePreferencesDir = prev;
            }
        }

        int retval = super.showSaveDialog(comp);

        if (retval == JFileChooser.APPROVE_OPTION) {
            if (usePreferencesDir) {
                preferences.put(LAST_WORK_DIR_KEY, getSelectedFile().getParent());
            }
        }

        return retval;
    }

    @Override
    public void approveSelection() {
        if (getDialogType() == SAVE_DIALOG) {
            String filename = getSelectedFile().getAbsolutePath();
            // With extension csv, a typed name report becomes report.csv, while Report.CSV is kept
            // as is because the typed name is lowercased before the check.
            if (!filename.toLowerCase().endsWith("." + extension)) {
                filename = filename + "." + extension;
                setSelectedFile(new File(filename));
            }

            if (getSelectedFile().exists()) {
                int response = JOptionPane.showConfirmDialog(this, "Overwrite existing file?", "Overwrite?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                // Anything but yes, a closed question included, returns without calling super and
                // keeps the dialog open so another name can be picked.
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }

        // Reached for open dialogs, for new files and for confirmed overwrites, and closes the
        // dialog with APPROVE_OPTION.
        super.approveSelection();

        if (usePreferencesDir && preferences != null) {
            try {
                // A failed flush is only printed, so the approval still stands.
                preferences.flush();
            } catch (BackingStoreException ex) {
                ex.printStackTrace();
            }
        }
    }
}
