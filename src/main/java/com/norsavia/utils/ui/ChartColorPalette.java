package com.norsavia.utils.ui;

import java.awt.Color;
import java.util.Arrays;

/**
 * Fixed palette of 19 chart colors. Indexes past the end wrap around to the start.
 */
public class ChartColorPalette {
    
    private static final Color[] COLORS = new Color[] {
        new Color(0x5899DA),
        new Color(0xE8743B),
        new Color(0x19A979),
        new Color(0xFF1159),
        new Color(0x945ECF),
        new Color(0x13A4B4),
        new Color(0x525DF4),
        new Color(0xBF399E),
        new Color(0x6C8893),
        new Color(0xEE6868),
        new Color(0x2F6497),
        new Color(0x930A0A),
        new Color(0xA4650A),
        new Color(0x2A6D3C),
        new Color(0x596468),
        new Color(0xB2D4F5),
        new Color(0xFCC3A7),
        new Color(0x8FD1BB),
        new Color(0xD5DADC)
    };
    
    public static Color getColor(final int idx) {
        // Wraps the index, so 19 gives the same color as 0. idx must not be negative, because a
        // negative remainder cannot index the array.
        final int i = idx % COLORS.length;
        return COLORS[i];
    }
    
    /**
     * Try to find a matching colors idx from COLORS
     * 
     * @param color
     * @return 
     */
    private static int getColorIndex(final Color color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) { return i; }
        }
        
        // -1 means the color is not a palette entry and is treated as a custom color.
        return -1;
    }
    
    /**
     * Get the next color from the chart color palette
     * 
     * If any of the current colors are not from the palette, keep them
     * and add one unused palette color. Otherwise reset all of them
     * to the palette colors.
     * 
     * @param currentColors
     * @return 
     */
    public static Color[] addNewColorAndNormalize(Color[] currentColors) {

        // Are there any currentColors NOT in the palette?
        boolean customColors = false;
        for (Color c: currentColors) {
            // A null entry never equals a palette color, so it also counts as custom.
            if (ChartColorPalette.getColorIndex(c) < 0) {
                customColors = true;
                break;
            } 
        }
        
        // The result is always one longer than the input. An empty input takes the normalize
        // branch and yields just palette color 0.
        final Color[] retval = new Color[currentColors.length + 1];
                
        if (customColors) {
            // Just add one more to the end
            System.arraycopy(currentColors, 0, retval, 0, currentColors.length);
            // The search starts at the palette index equal to the current count, so 3 existing
            // colors try palette index 3 first.
            int newColorIdx = currentColors.length;
            
            // TODO: Assert newColorIdx < COLORS.length?
            
            do {
                final Color newColor = ChartColorPalette.getColor(newColorIdx);
                retval[currentColors.length] = newColor;
                
                // Returns as soon as the candidate matches none of the existing colors.
                if (Arrays.stream(currentColors).filter(col -> newColor.equals(col)).findAny().orElse(null) == null) {
                    return retval;
                }
                
                newColorIdx++;                
            } while (newColorIdx < ChartColorPalette.COLORS.length);
            
            // No available unused colors
            return retval;
            
        } else {
            // Re-do all of them
            for  (int i = 0; i < retval.length; i++) {
                // Each slot gets the palette color for its position, so 2 palette colors in gives
                // palette 0, 1 and 2 out.
                retval[i] = ChartColorPalette.getColor(i);
            }
            
            return retval;
        }
  
    }
}
