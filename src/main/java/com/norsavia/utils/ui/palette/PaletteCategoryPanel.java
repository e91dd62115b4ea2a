/*
 * Shows one named category of palette items as a bold header button above a panel that arranges
 * the items in a uniform grid. The owning PalettePanel drives the sizing: its layoutCategories
 * calls layoutButtonsPanel with the visible width, which places every item by hand and sets the
 * grid's preferred height. Clicking the header detaches or reattaches the item grid and asks the
 * palette to restack all categories, so a collapsed category is only as tall as its header.
 */
package com.norsavia.utils.ui.palette;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class PaletteCategoryPanel extends JPanel {
    
    /**
     * Owning palette, called back from headerButtonActionPerformed so that collapsing or expanding
     * restacks every category.
     */
    PalettePanel palettePanel;
    private PaletteItem[] paletteItems;

    public PaletteCategoryPanel(PalettePanel palette, String categoryName, PaletteItem[] paletteItems) {
        
        this.palettePanel = palette;
        
        // Must run before the header and items are touched, because it creates headerButton and
        // buttonsPanel.
        initComponents();
        
        // Set the header font to bold
        Font currentHeaderFont = headerButton.getFont();
        // Keeps the font family and size the look and feel gave the button and changes only the
        // style to bold.
        Font headerFont = new Font(currentHeaderFont.getName(), Font.BOLD, currentHeaderFont.getSize());
        headerButton.setFont(headerFont);
        headerButton.setText(categoryName);
        
        // Add the items to the content panel
        for(PaletteItem item : paletteItems)
            buttonsPanel.add(item);
        
        this.paletteItems = paletteItems;
        
        this.revalidate();
        
    }

    private void initComponents() {

        headerPanel = new JPanel();
        headerButton = new JButton();
        buttonsPanel = new JPanel();

        setLayout(new BorderLayout());

        headerPanel.setBackground(SystemColor.controlHighlight);
        headerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        headerButton.setIcon(new ImageIcon(getClass().getResource("/com/norsavia/utils/ui/palette/collapse.png")));
        headerButton.setText("Category Name");
        headerButton.setBorderPainted(false);
        headerButton.setContentAreaFilled(false);
        headerButton.setFocusPainted(false);
        headerButton.setFocusable(false);
        headerButton.setMargin(new Insets(0, 0, 0, 0));
        headerButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                headerButtonActionPerformed(evt);
            }
        });
        headerPanel.add(headerButton);

        add(headerPanel, BorderLayout.PAGE_START);

        // With no layout manager, items stay unplaced and zero-sized until layoutButtonsPanel sets
        // their bounds.
        buttonsPanel.setLayout(null);
        add(buttonsPanel, BorderLayout.CENTER);

    }
    
    public PaletteItem[] getPaletteItems() {
        return paletteItems;
    }
    
    /**
     * Used only to decide how many items fit on a row; the actual horizontal spacing comes from
     * spreading the leftover width evenly.
     */
    protected int horizontalGap = 3;

    public int getHorizontalGap() {
        return horizontalGap;
    }

    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    /**
     * Space above the first row and between rows, also added once below the last row.
     */
    protected int verticalGap = 3;

    public int getVerticalGap() {
        return verticalGap;
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
    }

    /**
     * Tracks whether buttonsPanel is attached; it starts true because initComponents adds it.
     */
    private boolean currentlyExpanded = true;
    private JPanel buttonsPanel;
    private JButton headerButton;
    private JPanel headerPanel;

    private void headerButtonActionPerformed(ActionEvent evt) {
        
        // toggle expansion of buttons area
        
        if (currentlyExpanded) {
            headerButton.setIcon(new ImageIcon(getClass().getResource("expand.png")));
            // Removing the grid leaves only the header in the BorderLayout, so the preferred
            // height drops to the header's height.
            this.remove(buttonsPanel);
        } else {
            headerButton.setIcon(new ImageIcon(getClass().getResource("collapse.png")));
            this.add(buttonsPanel, BorderLayout.CENTER);
        }
        
        currentlyExpanded = !currentlyExpanded;
        
        this.revalidate();
        // Categories are placed by hand in the palette, so the new height only takes effect once
        // every category is restacked.
        this.palettePanel.layoutCategories();
        this.repaint();
        
    }
    
    /**
     * Every item gets the largest preferred width and height among the items, and the cells fill
     * rows from left to right. Example: width 200, horizontalGap 3 and a widest item of 60 give
     * floor(197 / 63) = 3 items per row and an even gap of floor((200 - 180) / 4) = 5, so x = 5,
     * 70, 135.
     */
    void layoutButtonsPanel(int layoutWidth) {
        
        // Find the dimensions for the items
        int maxHeight = 0;
        int maxWidth = 0;
        Component[] comps = buttonsPanel.getComponents();
        for(Component comp : comps) {
            Dimension size = comp.getPreferredSize();
            if(size.width > maxWidth) maxWidth = size.width;
            if(size.height > maxHeight) maxHeight = size.height;
        }
        
        // How many comps can we fit on one row
        int compPerRow = (int) java.lang.Math.floor( (double) (layoutWidth - this.horizontalGap) / (maxWidth + this.horizontalGap) );
        // Keeps at least one column even when the widest item plus the gap is wider than
        // layoutWidth.
        if(compPerRow < 1) compPerRow = 1;
        int availableHorizontalGap = (int) java.lang.Math.floor( (double) (layoutWidth - compPerRow*maxWidth) / (compPerRow+1) );
        
        // Now lay out the components
        int row = 0;
        int col = 0;
        for(Component comp : comps) {
            
            // Wraps to the next row once the current row holds compPerRow items.
            if(col == compPerRow) {
                col = 0;
                row++;
            }
            
            int x = availableHorizontalGap + col*(maxWidth + availableHorizontalGap);
            // Example: verticalGap 3 and a tallest item of 24 put rows at y = 3, 30, 57.
            int y = this.verticalGap + row*(maxHeight + this.verticalGap);
            comp.setLocation(x, y);
            comp.setSize(maxWidth, maxHeight);
            col++;
            
        }
        
        // Finally resize the buttons panel
        
        int prefHeight = this.verticalGap + (row+1)*(maxHeight + this.verticalGap);
        // row is the index of the last row, so row + 1 rows are counted; seven items at three per
        // row give 3 + 3 * 27 = 84. This preferred size lets the BorderLayout report the
        // category's full height to layoutCategories.
        buttonsPanel.setPreferredSize( new Dimension(layoutWidth, prefHeight) );
        // Lays out the header and grid within this panel's current bounds.
        this.doLayout();
        
    }

    /**
     * Disabling also disables the header, so a disabled category can be neither used nor
     * collapsed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.headerButton.setEnabled(enabled);
        Component[] comps = buttonsPanel.getComponents();
        for(Component comp : comps)
            comp.setEnabled(enabled);
    }

    
    
}
