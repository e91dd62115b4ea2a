/*
 * Renders LineType entries of a list or combo box as a horizontal sample line drawn with that
 * type's 2-pixel stroke.
 */
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Draws a LineType's stroke across its middle. One panel is reused for every list cell.
 */
public class DashedLineRenderer extends JPanel implements ListCellRenderer {

    private LineType lineType;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any other value, null included, clears the line, so the cell shows only its background.
        setLineType((value instanceof LineType) ? (LineType) value : null);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (lineType != null) {
            // Works on a copy of the Graphics, so the stroke and colour don't leak into later
            // painting; dispose releases the copy.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setColor(getForeground());
            g2d.setStroke(lineType.getStroke(2.0f));
            int y = getHeight() / 2;
            // The line spans the width minus 4 pixels on each side, at half height.
            g2d.drawLine(4, y, getWidth() - 4, y);
            g2d.dispose();
        }
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size is fixed, but painting reads getWidth, so a wider cell still gets a
        // full-width line.
        return new Dimension(50, 20);
    }
}
