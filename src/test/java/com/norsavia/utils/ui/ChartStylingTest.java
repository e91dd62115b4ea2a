/*
 * Checks the chart-styling helpers in two ways: by painting their renderers into off-screen images
 * and counting pixels, and by comparing palette and gradient colours directly. Renderers are built
 * and painted inside SwingKit.call so that all Swing work runs on the event thread, while the
 * assertions on the returned images run on the test thread. paint sizes a component to its
 * preferred size and draws it once. inked counts the pixels that differ from the corner pixel,
 * which is taken as the background.
 */
package com.norsavia.utils.ui;

import static com.norsavia.utils.ui.SwingKit.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class ChartStylingTest {

    /** Paints c at its preferred size and gives the image */
    static BufferedImage paint(Component c) {
        // Without this the image would take whatever size the component last had, possibly zero,
        // and BufferedImage rejects a zero width or height.
        c.setSize(c.getPreferredSize());
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    /** Pixels of rows y0 to y1 (exclusive) that differ from the top-left background pixel */
    static int inked(BufferedImage img, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Pixel (0,0) is the reference, so anything drawn at the very corner is counted as
                // background; an empty range, y0 >= y1, gives 0.
                if (img.getRGB(x, y) != img.getRGB(0, 0)) n++;
            }
        }
        return n;
    }

    @Test
    void pointComboPaintsEachShape() throws Exception {
        BufferedImage[] imgs = call(() -> {
            JComboBox<?> combo = new JComboBox<>(new EnumComboBoxModel<>(ChartPointType.class));
            ChartPointTypeRenderer r = new ChartPointTypeRenderer();
            combo.setRenderer(r);
            // The model starts on the first constant, and index 1 is expected to be CIRCLE, so the
            // test depends on the declaration order of ChartPointType.
            assertEquals(ChartPointType.SQUARE, combo.getSelectedItem());
            combo.setSelectedIndex(1);
            assertEquals(ChartPointType.CIRCLE, combo.getSelectedItem());
            JList<Object> list = new JList<>();
            // Index -1 is the value JComboBox passes when it paints its own closed display, and a
            // null value there must paint nothing.
            return new BufferedImage[]{
                paint(r.getListCellRendererComponent(list, ChartPointType.SQUARE, 0, false, false)),
                paint(r.getListCellRendererComponent(list, ChartPointType.CROSS, 4, false, false)),
                paint(r.getListCellRendererComponent(list, null, -1, false, false))};
        });
        // A square of size 8 round the centre (25,10) of a 50x20 cell: its left side is at x 21
        assertTrue(imgs[0].getRGB(21, 10) != imgs[0].getRGB(0, 0));
        // CROSS inks the middle of the left edge (21,10) but not (21,7), three pixels higher,
        // where a square's side would be; this tells the two shapes apart.
        assertTrue(imgs[1].getRGB(21, 10) != imgs[1].getRGB(0, 0) && imgs[1].getRGB(21, 7) == imgs[1].getRGB(0, 0));
        // Rows 0 to 20 cover the whole 20-pixel cell, so a null value must leave every pixel at
        // the background colour.
        assertEquals(0, inked(imgs[2], 0, 20));
    }

    @Test
    void lineCellPaintsItsDashes() throws Exception {
        int[] inked = call(() -> {
            DashedLineTableCellRenderer r = new DashedLineTableCellRenderer();
            JTable t = new JTable(1, 1);
            int[] n = new int[3];
            LineType[] types = {LineType.PLAIN, LineType.LONG_DASH, LineType.DOTTED};
            for (int i = 0; i < 3; i++) {
                // Only one pixel row, y 10, is counted across the drawn line, so the count
                // measures how much of the width each pattern covers.
                n[i] = inked(paint(r.getTableCellRendererComponent(t, types[i], false, false, 0, 0)), 10, 11);
            }
            return n;
        });
        // A plain line is expected to ink the most of that row, long dashes fewer, dots fewest but
        // still some; the failure message prints all three counts.
        assertTrue(inked[0] > inked[1] && inked[1] > inked[2] && inked[2] > 0, java.util.Arrays.toString(inked));
    }

    @Test
    void paletteWrapsAndAddsAnUnusedColour() {
        // The palette is expected to repeat, with index 19 giving the same colour as index 0.
        assertEquals(ChartColorPalette.getColor(0), ChartColorPalette.getColor(19));
        Color c0 = ChartColorPalette.getColor(0), c1 = ChartColorPalette.getColor(1), c2 = ChartColorPalette.getColor(2);
        // Palette colours come back sorted by palette index (c1, c0 becomes c0, c1), with a new
        // colour appended.
        assertArrayEquals(new Color[]{c0, c1, c2}, ChartColorPalette.addNewColorAndNormalize(new Color[]{c1, c0}));
        // With two input colours the new one is c2, unless c2 is already present, as here, in
        // which case it is c3; the unused c0 and c1 are not chosen.
        assertArrayEquals(new Color[]{Color.BLACK, c2, ChartColorPalette.getColor(3)},
                ChartColorPalette.addNewColorAndNormalize(new Color[]{Color.BLACK, c2}));
        // A null entry counts as a custom colour and is kept.
        assertArrayEquals(new Color[]{null, c0, c2}, ChartColorPalette.addNewColorAndNormalize(new Color[]{null, c0}));
    }

    @Test
    void heatMapBlendsBetweenItsStops() {
        ColorGradient heat = ColorGradient.getHeatMap(0, 100);
        // Values outside 0..100 are expected to clamp: -5 gives the blue end and 150 the red end,
        // while 12.5 and 75 inside the range give a blue-green blend and pure yellow.
        assertEquals(new Color(0, 0, 255), heat.valueToColor(-5));
        assertEquals(new Color(0, 127, 255), heat.valueToColor(12.5));
        assertEquals(new Color(255, 255, 0), heat.valueToColor(75));
        assertEquals(new Color(255, 0, 0), heat.valueToColor(150));
    }
}
