/*
 * Receives the palette item whose button was clicked.
 */
package com.norsavia.utils.ui.palette;

public interface PaletteListener {
    public void paletteSelected(PaletteItem paletteItem);
}
