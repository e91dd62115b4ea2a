/*
 * Paints a chart point type's marker shape in list cells. getListCellRendererComponent stores each
 * value in one shared field and returns this same panel, which paintComponent then draws centred.
 */
package com.norsavia.utils.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ChartPointTypeRenderer extends JPanel implements ListCellRenderer  {
        
    private ChartPointType pointType;
    
    /**
     * From ListCellRenderer interface
     * 
     * @param list
     * @param value
     * @param index
     * @param isSelected
     * @param cellHasFocus
     * @return 
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not a ChartPointType, null included, clears the field so the cell paints
        // blank rather than the previous row's shape.
        if (value instanceof ChartPointType) {
            setChartPointType((ChartPointType) value);
        } else {
            setChartPointType(null);
        }
        
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
    
        if (pointType != null) {
            // Origin moves to the cell centre, for example (25, 10) at the preferred 50 x 20 size.
            g2d.translate(getWidth() / 2.0f, getHeight() / 2.0f);            
            g2d.draw(pointType.getShape(8.0f));
        }
        
    }
    
    public void setChartPointType(ChartPointType pointType) {
        this.pointType = pointType;
    }

    /**
     * Preferred size is 50 x 20 pixels
     * 
     * @return 
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(50, 20);
    }

}
