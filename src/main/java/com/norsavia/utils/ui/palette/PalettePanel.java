/*
 * Stacks category panels vertically inside a scroll pane that never scrolls horizontally, keeping
 * the categories keyed by name in insertion order. Clicks travel from each PaletteItem through the
 * one shared PaletteItemActionListener to every registered PaletteListener. Placement is entirely
 * manual: layoutCategories runs after a category is added or removed, whenever this panel is
 * resized, and when a category collapses or expands.
 */
package com.norsavia.utils.ui.palette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PalettePanel extends JPanel {
    
    protected List<PaletteListener> paletteListeners;
    /**
     * One instance is registered on every item, so removePaletteCategory can detach it again.
     */
    protected PaletteItemActionListener paletteItemListener;
    /**
     * LinkedHashMap keeps the stacking order equal to the order in which categories were added.
     */
    protected LinkedHashMap<String,PaletteCategoryPanel> categories;

    public PalettePanel() {
        
        paletteItemListener = new PaletteItemActionListener();
        paletteListeners = Collections.synchronizedList( new ArrayList<PaletteListener>() );
        categories = new LinkedHashMap<String, PaletteCategoryPanel>();
        
        initComponents();
        
        // Add listener to resize sub components
        addComponentListener( new ComponentResizeListener() );

    }
    
    /**
     * Pixels between stacked categories, also added once after the last category.
     */
    protected int spaceBetweenCategories = 1;

    public int getSpaceBetweenCategories() {
        return spaceBetweenCategories;
    }

    public void setSpaceBetweenCategories(int spaceBetweenCategories) {
        this.spaceBetweenCategories = spaceBetweenCategories;
    }
    private JPanel contentPanel;
    private JScrollPane scrollPane;

    private void initComponents() {

        scrollPane = new JScrollPane();
        contentPanel = new JPanel();

        setLayout(new java.awt.BorderLayout());

        scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        contentPanel.setLayout(null);
        scrollPane.setViewportView(contentPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);

    }
    
    public void addPaletteCategory(String categoryName, PaletteItem[] items) {
        
        PaletteCategoryPanel panel = new PaletteCategoryPanel(this, categoryName, items);
        
        for(PaletteItem item : items)
            item.addActionListener(this.paletteItemListener);
        
        categories.put(categoryName, panel);
        
        contentPanel.add(panel);
        
        // The null layout places the new panel only through layoutCategories.
        layoutCategories();
        this.revalidate();
        
    }
    
    public void removePaletteCategory(String categoryName) {
        
        if(!categories.containsKey(categoryName))
            return;
        
        PaletteCategoryPanel panel = categories.get(categoryName);
        
        // Detaching the shared listener means clicks on the removed items no longer reach palette
        // listeners.
        for(PaletteItem item : panel.getPaletteItems())
            item.removeActionListener(this.paletteItemListener);
        
        contentPanel.remove(panel);
        
        categories.remove(categoryName);
        
        // Restacks the remaining categories over the gap.
        layoutCategories();
        this.revalidate();
        
    }
    
    protected void notifyPaletteItemListeners(PaletteItem paletteItem) {
        
        // Move list to array for notifying
        
        PaletteListener[] notifyList = paletteListeners.toArray( new PaletteListener[ paletteListeners.size() ] );
        
        // Iterates a snapshot so that listeners may register or unregister during notification.
        for(PaletteListener listener : notifyList)
            listener.paletteSelected(paletteItem);
        
    }
    
    public void addPaletteListener(PaletteListener listener) {
        this.paletteListeners.add(listener);
    }
    
    public void removePaletteListener(PaletteListener listener) {
        this.paletteListeners.remove(listener);
    }
    
    protected class PaletteItemActionListener implements ActionListener {
        @Override public void actionPerformed(ActionEvent evt) {
            // Relies on PaletteItem reporting itself as the event source.
            notifyPaletteItemListeners((PaletteItem) evt.getSource());
        }
    }
    
    protected class ComponentResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            layoutCategories();
        }
    }
    
    void layoutCategories() {
        
        // resize and layout the categories
        
        int width = scrollPane.getViewport().getVisibleRect().width;
        // width comes from the viewport's visible area, which excludes any vertical scroll bar.
        int y = 0;
        // Each panel first gets the full width and this palette's height, then its grid is laid
        // out for that width so that its preferred height is known. Finally the panel is shrunk to
        // that height at the current y. Example: heights 50 and 84 with spacing 1 place the panels
        // at y = 0 and 51 and end with y = 136.
        for(PaletteCategoryPanel panel : categories.values()) {
            
            // set size
            panel.setSize(width, this.getHeight());
            // layout the contents of the panel
            panel.layoutButtonsPanel(width);
            Dimension prefSize = panel.getPreferredSize();
            prefSize.width = width;
            panel.setLocation(0, y);
            panel.setSize(prefSize);
            y += prefSize.height + this.spaceBetweenCategories;
            
        }
        
        // The vertical scroll bar appears when this height exceeds the viewport; the width follows
        // the viewport because horizontal scrolling is disabled.
        contentPanel.setPreferredSize(new Dimension(width, y));
        // Lays out the scroll pane again so the viewport reflects the new content size.
        scrollPane.doLayout();
        
    }

    /**
     * Passes the state to every category, which in turn passes it to its header and items.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for(PaletteCategoryPanel panel : categories.values())
            panel.setEnabled(enabled);
    }
    
}
