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

    @Test
    void itemClicksReachListenerAndCategoriesCollapse() throws Exception {
        PaletteItem gain = call(() -> item("Gain"));
        List<PaletteItem> picked = new ArrayList<>();
        PalettePanel palette = call(() -> {
            PalettePanel p = new PalettePanel();
            p.addPaletteCategory("Maths", new PaletteItem[]{item("Add"), gain, item("Sum"), item("Abs")});
            p.addPaletteCategory("Sources", new PaletteItem[]{item("Sine")});
            p.addPaletteListener(picked::add);
            JFrame frame = new JFrame();
            frame.add(p);
            frame.setSize(200, 300);
            frame.setVisible(true);
            return p;
        });
        SwingKit.waitFor(() -> gain.getWidth() > 0);
        PaletteCategoryPanel maths = palette.categories.get("Maths");
        PaletteCategoryPanel sources = palette.categories.get("Sources");
        int[] open = call(() -> new int[]{maths.getHeight(), sources.getY()});
        assertEquals(open[0] + palette.getSpaceBetweenCategories(), open[1]);

        press(palette, "Gain");
        assertEquals(List.of(gain), picked);

        press(palette, "Maths");
        int collapsed = call(() -> sources.getY());
        assertTrue(collapsed < open[1], collapsed + " < " + open[1]);
        assertNull(SwingKit.find(palette, PaletteItem.class, i -> i == gain));
        press(palette, "Maths");
        run(() -> assertEquals(open[1], sources.getY()));
    }
}
