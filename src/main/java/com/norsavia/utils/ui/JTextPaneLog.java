/*
 * Writes log lines into a JTextPane, each appended on its own line in a colour chosen by level:
 * black for info, orange for warnings, red for errors, or a colour the caller gives.
 */
package com.norsavia.utils.ui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class JTextPaneLog implements ILogPanelWriter {
    
    JTextPane textPane;
    StyledDocument doc;
    Style style;
    
    public JTextPaneLog(JTextPane pane) {
        this.textPane = pane;
        this.doc = pane.getStyledDocument();
        // One style object is reused for every line, with its colour set just before each insert.
        this.style = pane.addStyle("Default style",null);
    }

    @Override
    public void info(String s) {
        writeToLog(s,java.awt.Color.BLACK);
    }

    @Override
    public void warn(String s) {
        writeToLog(s,java.awt.Color.ORANGE);
    }

    @Override
    public void error(String s) {
        writeToLog(s,java.awt.Color.RED);
    }
    
    @Override
    public void info(String s, java.awt.Color color) {
        writeToLog(s,color);
    }
    
    private void writeToLog(String s, Color color) {
        
        // The work is queued on the event dispatch thread, so any thread may log, and lines appear
        // in call order because invokeLater runs tasks in queue order.
        SwingUtilities.invokeLater(() -> { 
            try {
                StyleConstants.setForeground(style, color);
                // Appends at the current end of the document; if the insert fails, the line is
                // dropped silently.
                doc.insertString(doc.getLength(), s+"\n", style);
            } catch (BadLocationException e) {

            }
        });
    }
    
}
