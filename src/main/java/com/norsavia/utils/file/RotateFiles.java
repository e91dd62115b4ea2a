package com.norsavia.utils.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class RotateFiles {
	/**	Main method (used for testing).*/
	public static void main(String[] args) {
		try {
			File file = new File("c:\\tmp\\test.csv");
			BufferedWriter testFile = new BufferedWriter(new FileWriter(file));
			testFile.write("Testing 123...");
			testFile.close();
			rotateFile(file, 0, 10);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**	Rotates a file into numbered backups.
	 * 
	 * @param file file to rotate
	 * @param backNum backup number to rotate the file to
	 * @param maxBackup highest backup number kept
	 */
	public static void rotateFile(File file, int backNum, int maxBackup) {
		// Example: rotating "log_3.csv" with backNum 0 moves any "log_0.csv" to "log_1.csv" first,
		// and so on up the chain, then renames the file to "log_0.csv".
		if (!file.exists()) return;
	    String fileName = file.getName();
	    
	    int charIndex = fileName.lastIndexOf('.');
	    
	    String ext = "";
	    String baseName = fileName;
	    // A leading or trailing dot is not an extension, so ".profile" stays whole.
	    if (charIndex > 0 && charIndex < fileName.length()-1) {
		    ext =  fileName.substring(charIndex+1);
		    baseName = fileName.substring(0, charIndex);
	    }
	    
	    // Strip an existing backup number from the base name
	    charIndex = baseName.lastIndexOf('_');
	    // The suffix is dropped only if it parses as an integer, so "my_file" keeps its name.
	    if (charIndex > 0 && charIndex < baseName.length()-1) {
	    	try {
	    		Integer.parseInt(baseName.substring(charIndex+1));
	    		baseName = baseName.substring(0, charIndex);
	    	} catch (Exception ex) {
	    		;
	    	}
	    }
	    
		File targetFile = new File(file.getParentFile(), baseName+"_"+backNum+(ext.isEmpty() ? "" : "."+ext));
		// At maxBackup the oldest backup is deleted instead of shifted.
		if (targetFile.exists()) {
			if (backNum < maxBackup) 
				rotateFile(targetFile, backNum+1, maxBackup);
			else
				targetFile.delete();
		}
		
		file.renameTo(targetFile);
	}
}
