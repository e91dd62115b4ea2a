/*
 * Renders table cells as a heat map. Columns up to startCol show plain text, and each later column
 * gets a background blended from grey through pink to red by a per-column level set through
 * setColumnActiveLevel. Levels 0, 0.5 and 1 land exactly on the three colour stops. The cell value
 * must be a String and decides how the colour is used: Yes and Mand fill the cell, No and empty
 * keep table colours, and any other text is drawn over the colour in a contrasting foreground.
 */
package com.norsavia.utils.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class GeneTableCellRenderer 
    extends javax.swing.JTextField 
    implements javax.swing.table.TableCellRenderer {
    
    /**
     * Indexed by table column and grown by setColumnActiveLevel; every column past startCol must
     * have an entry before it is painted.
     */
    double[] columnActiveLevels;
    
    Color minActive = new Color(225,225,225);
    Color minActiveSelected = new Color(200,200,200);
    Color midActive = new Color(225,175,175);
    Color midActiveSelected = new Color(150,150,150);
    Color maxActive = Color.decode("#FF0000");
    Color maxActiveSelected = Color.decode("#C90000");
    
    int startCol = 0;

    public GeneTableCellRenderer() {
    }
    
    public GeneTableCellRenderer(int startCol) {
        this.startCol = startCol;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        setOpaque(true); //MUST do this for background to show up.
        setBorder(null);
        setHorizontalAlignment(CENTER);
        
        // Columns 0 through startCol inclusive are treated as label columns.
        if(column <= startCol) {
            setText((String) value);
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } 
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    
        String val = (String) value;
        
        Color minColor = isSelected ? minActiveSelected : minActive;
        Color midColor = isSelected ? midActiveSelected : midActive;
        Color maxColor = isSelected ? maxActiveSelected : maxActive;
        
        double level = Math.pow(columnActiveLevels[column], 1);
        Color bg;
        // Level 0.25 gives a 0.5 blend from min to mid, and level 0.75 gives 2*(0.75-0.5)=0.5 from
        // mid to max, so both halves meet at mid at level 0.5.
        if(level < 0.5) {
            bg = GuiUtilities.interpolateColors(minColor, midColor, level/0.5);
        } else {
            bg = GuiUtilities.interpolateColors(midColor, maxColor, 2*(level-0.5));
        }
        
        // Yes shows colour only; Mand keeps its text, in white, over the colour.
        if(val.equals("Yes")) {
            setText("");
            setBackground(bg);
        } else if(val.equals("Mand")) {
            setText("Mand");
            setForeground(Color.white);
            setBackground(bg);
        } else if(val.equals("No")) {
            setText("");
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        } else if(val.equals("")) {
            setText("");
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } 
            else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        } else {
            setText(val);
            // Text switches to white from level 0.55 up, just past the mid stop, where the
            // background moves toward red.
            if (level < 0.55) {
                setForeground(new Color(67, 67, 67));
            } 
            else {
                setForeground(Color.white);
            }
            setBackground(bg);
        }
        
        return this;
    }
    
    /**
     * Allocates or grows the array to exactly i+1 entries and copies the old values. Setting
     * column 5 and then column 2 keeps one array of length 6, and unset slots read as 0, the min
     * colour.
     */
    public void setColumnActiveLevel(int i, double val) {
        if(columnActiveLevels == null) {
            columnActiveLevels = new double[i+1];
        }
        
        if(columnActiveLevels.length < (i+1)) {
            double[] tmp = new double[i+1];
            System.arraycopy(columnActiveLevels, 0, tmp, 0, columnActiveLevels.length);
            columnActiveLevels = tmp;
        }
        
        columnActiveLevels[i] = val;
    }
}
