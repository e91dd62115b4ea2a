package com.norsavia.utils.ui;

import java.awt.Color;
import java.util.ArrayList;

/**
 * An object for generating intermediate point colors given a list of colors and
 * value ranges.
 * 
 */
public class ColorGradient {

    /**
     * Helper class for storing a Color/Value pair
     */
    class ColorValue {
        double value;
        Color color;
        
        public ColorValue(double val, Color c) {
            this.value = val;
            this.color = c;
        }
        
    }
    
    private ArrayList<ColorValue> colors = new ArrayList<>();
    /**
     * Always equals colors.size(). addColor keeps the two in step.
     */
    private int numColors = 0;
    
    /**
     * Helper method to get a standard "Heat Map" ColorGradient object
     * @param min
     * @param max
     * @return 
     */
    public static ColorGradient getHeatMap(double min, double max) {
        final ColorGradient retval = new ColorGradient();
        // Five evenly spaced stops. For example, min 0 and max 100 give blue 0, cyan 25, green 50,
        // yellow 75 and red 100.
        final double step = (max - min)/4.0;        
        
        double val = min;
        retval.addColor(val, new Color(0,0,255));
        val += step;
        retval.addColor(val, new Color(0,255,255));
        val += step;
        retval.addColor(val, new Color(0,255,0));
        val += step;
        retval.addColor(val, new Color(255,255,0));
        val += step;
        retval.addColor(val, new Color(255,0,0));
        
        return retval;
    }
    
    public void addColor(double value, Color color) {
        colors.add(new ColorValue(value, color));
        numColors = colors.size();
        
        // Re-sorting on every add keeps the stops in ascending order, which the scan in
        // valueToColor depends on.
        colors.sort((ColorValue o1, ColorValue o2) -> Double.compare(o1.value, o2.value));            
    }
    
    /**
     * Map a value to a color interpolated between the surrounding gradient colors
     * 
     * @param value
     * @return Interpolated color, or null if no colors were added
     */
    public Color valueToColor(double value) {
        if (colors.size() < 1) { return null; }
        
        // The first stop above value is the upper bound and the stop before it is the lower bound.
        // A NaN value matches none and gets the last color.
        for (int i = 0; i < numColors; i++) {
            final ColorValue cur = colors.get(i);
            
            if (value < cur.value) {
                // Below the first stop, prev and cur are the same stop. valDiff is then 0, so the
                // first color is returned unchanged.
                final ColorValue prev = colors.get(Math.max( 0, i - 1));
                final double valDiff = prev.value - cur.value;
                // fract is 0 at cur and 1 at prev. Stops 0 and 100 with value 25 give
                // (25-100)/(0-100) = 0.75 of prev's color.
                final double fract = (valDiff == 0.0) ? 0.0 : (value - cur.value)/valDiff;
                final double r = (prev.color.getRed() - cur.color.getRed())*fract + cur.color.getRed();
                final double g = (prev.color.getGreen() - cur.color.getGreen())*fract + cur.color.getGreen();
                final double b = (prev.color.getBlue() - cur.color.getBlue())*fract + cur.color.getBlue();
                
                // Truncates each channel toward zero instead of rounding.
                return new Color((int)r, (int)g, (int)b);
            }
        }

        // Outside the bounds.  Return the last color
        return colors.get(colors.size() - 1).color;
        
    }
           
}
