/*
 * Loads a set of icon images from resources beside this class once, and hands the same list to
 * every window that asks for it.
 */
package com.norsavia.utils.ui;

import java.util.ArrayList;

public class GriffinIcons {
    
    private static ArrayList<java.awt.Image> griffinIcons = null;
    
    public static ArrayList<java.awt.Image> getGriffinIcons() {
        
        if(griffinIcons == null) {
            griffinIcons = new ArrayList<>();

            // Any read failure stops loading silently and keeps the images read so far, possibly
            // none. Loading is never retried because the list is no longer null.
            try {
            griffinIcons.add(javax.imageio.ImageIO.read(GriffinIcons.class.getResource("griffin16.png")));
            griffinIcons.add(javax.imageio.ImageIO.read(GriffinIcons.class.getResource("griffin24.png")));
            griffinIcons.add(javax.imageio.ImageIO.read(GriffinIcons.class.getResource("griffin32.png")));
            griffinIcons.add(javax.imageio.ImageIO.read(GriffinIcons.class.getResource("griffin48.png")));
            griffinIcons.add(javax.imageio.ImageIO.read(GriffinIcons.class.getResource("griffin64.png")));
            } catch (Exception e)  {

            }
        }
        return griffinIcons;
    }
    
    public static void applyIconsToFrame(java.awt.Window frame) {
        // Every window receives the same shared list instance.
        frame.setIconImages(GriffinIcons.getGriffinIcons());
    }
}
