package com.norsavia.utils.ui;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 This extends JFrame and sets our frame icon when we
 create it.
 */

public class GFrame extends JFrame {

    /**
     Create a new GFrame.
     */

    public GFrame() {

        // Every constructor registers the frame, so closing it can end the application.
        registerNewFrame(this);
        GriffinIcons.applyIconsToFrame(this);
    }


    /**
     Create a new GFrame with the indicated GraphicsConfiguration.
     @param gc The desired graphics configuration.
     */
    
    public GFrame(GraphicsConfiguration gc) {
        super(gc);
        registerNewFrame(this);
        GriffinIcons.applyIconsToFrame(this);
    }


    /**
     Create a new GFrame with the indicated title.
     @param title The title of the frame.
     */
    
    public GFrame(String title) {
        super(title);
        registerNewFrame(this);
        GriffinIcons.applyIconsToFrame(this);
    }


    /**
     Create a new GFrame with the indicated title and
     GraphicsConfiguration.
     @param title The title of the frame.
     @param gc The desired graphics configuration.
     */
    
    public GFrame(String title, GraphicsConfiguration gc) {
        super(title, gc);
        registerNewFrame(this);
        GriffinIcons.applyIconsToFrame(this);
    }

    /**
     * windowClosed is delivered once a window is disposed. A frame that is only hidden does not
     * trigger it.
     */
    public static WindowListener frameListener = new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent evt) {
            checkAndExit(evt.getWindow());
        }
    };

    /**
     * Public and typed as JFrame, so frames not built from this class can also take part in the
     * exit check.
     */
    public static void registerNewFrame(JFrame frame) {

        openFrames.add(frame);
        frame.addWindowListener(frameListener);
    }

    /**
     * Entries are only ever added. A closed frame stays listed, but it no longer counts once it is
     * not visible.
     */
    public static ArrayList<Window> openFrames = new ArrayList<>();

    /**
     * Ends the JVM with status 0 when no registered frame other than win is visible. win itself is
     * always skipped.
     */
    public static void checkAndExit(Window win) {
        boolean openWindow = false;

        for (Window frame : openFrames) {
            if (frame != win) {
                if (frame.isVisible()) {
                    openWindow = true;
                    break;
                }
            }
        }

        if (!openWindow) {
            System.exit(0);
        }
    }
}
