/*
 * Puts a palette of two categories in a real frame and checks two things: that item clicks reach
 * listeners, and that categories stack vertically, collapse and restack. shown builds and displays
 * the palette on the event thread, then waits on the test thread until Gain has been laid out with
 * a width. Categories are reached through the palette's categories map, keyed by name, and every
 * size and position read goes through call. disposeAll closes the frames after each test.
 */
package com.norsavia.utils.ui.palette;

import static com.norsavia.utils.ui.SwingKit.call;
import static com.norsavia.utils.ui.SwingKit.press;
import static com.norsavia.utils.ui.SwingKit.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.utils.ui.SwingKit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
public class PalettePanelTest {

    @AfterEach
    void close() throws Exception {
        SwingKit.disposeAll();
    }

    static PaletteItem item(String text) {
        return new PaletteItem(text, text + " block", null, true);
    }

    /** A palette of the categories Maths (Add, gain, Sum, Abs) and Sources (Sine), on screen */
    static PalettePanel shown(PaletteItem gain) throws Exception {
        PalettePanel palette = call(() -> {
            PalettePanel p = new PalettePanel();
            p.addPaletteCategory("Maths", new PaletteItem[]{item("Add"), gain, item("Sum"), item("Abs")});
            p.addPaletteCategory("Sources", new PaletteItem[]{item("Sine")});
            JFrame frame = new JFrame();
            frame.add(p);
            frame.setSize(200, 300);
            frame.setVisible(true);
            return p;
        });
        // A non-zero width shows that layout has run before any test reads positions.
        SwingKit.waitFor(() -> gain.getWidth() > 0);
        return palette;
    }

    @Test
    void itemClicksReachListenerAndCategoriesCollapse() throws Exception {
        PaletteItem gain = call(() -> item("Gain"));
        List<PaletteItem> picked = new ArrayList<>();
        PalettePanel palette = shown(gain);
        palette.addPaletteListener(picked::add);
        PaletteCategoryPanel maths = palette.categories.get("Maths");
        PaletteCategoryPanel sources = palette.categories.get("Sources");
        int[] open = call(() -> new int[]{maths.getHeight(), sources.getY()});
        // Sources is expected to sit exactly one spacing below the bottom of Maths, which puts
        // Maths at y 0.
        assertEquals(open[0] + palette.getSpaceBetweenCategories(), open[1]);

        // press finds items and category headers by their button text, and the listener receives
        // the item itself.
        press(palette, "Gain");
        assertEquals(List.of(gain), picked);

        // Pressing the header collapses Maths: Sources moves up, and Gain leaves the component
        // tree, so find returns null.
        press(palette, "Maths");
        int collapsed = call(() -> sources.getY());
        assertTrue(collapsed < open[1], collapsed + " < " + open[1]);
        assertNull(SwingKit.find(palette, PaletteItem.class, i -> i == gain));
        press(palette, "Maths");
        // A second press is expected to restore the exact earlier position.
        run(() -> assertEquals(open[1], sources.getY()));
    }

    @Test
    void categoriesRestackWhenOneIsRemovedOrAdded() throws Exception {
        PalettePanel palette = shown(call(() -> item("Gain")));
        PaletteCategoryPanel sources = palette.categories.get("Sources");
        run(() -> palette.removePaletteCategory("Maths"));
        // With Maths gone, Sources moves to the top, y 0.
        assertEquals(0, (int) call(sources::getY));
        run(() -> palette.addPaletteCategory("Logic", new PaletteItem[]{item("And")}));
        PaletteCategoryPanel logic = palette.categories.get("Logic");
        // A new category is expected to go below the existing ones, one spacing after Sources, and
        // to get a non-zero height.
        int[] at = call(() -> new int[]{sources.getHeight() + palette.getSpaceBetweenCategories(), logic.getY(), logic.getHeight()});
        assertEquals(at[0], at[1]);
        assertTrue(at[2] > 0, "height " + at[2]);
    }
}
