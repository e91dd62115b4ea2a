/*
 * Swing helpers: a recursive enable switch for a component tree, and linear interpolation between
 * two colours.
 */
package com.norsavia.utils.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

public class GuiUtilities {

    /**
     * Enable or disable every component inside the container, at any depth
     */
    public static void setChildrenEnabled(Container container, boolean enabled) {
        // The container's own state is left alone; only the components it holds change, through
        // every nested Container.
        for (Component child : container.getComponents()) {
            child.setEnabled(enabled);
            if (child instanceof Container) {
                setChildrenEnabled((Container) child, enabled);
            }
        }
    }

    /**
     * The colour at fraction f (0..1) of the way from one colour to the other, alpha included
     */
    public static Color interpolateColors(Color from, Color to, double f) {
        // Clamping f keeps each channel within 0..255, which the Color constructor requires.
        f = Math.max(0, Math.min(1, f));
        // Each channel moves by the fraction and is rounded, so black to white at 0.5 gives 127.5,
        // which rounds to 128.
        return new Color(
                (int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * f),
                (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * f),
                (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * f),
                (int) Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * f));
    }
}
