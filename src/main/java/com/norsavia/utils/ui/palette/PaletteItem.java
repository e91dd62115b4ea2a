/*
 * Wraps a single left-aligned button in a borderless, non-floating rollover toolbar so it can sit
 * in a palette grid and carry an arbitrary data object. Button clicks pass through
 * ButtonActionListener to notifyPaletteItemListeners. That method sends every registered listener
 * a new ActionEvent whose source is this item and whose command is the button text.
 */
package com.norsavia.utils.ui.palette;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class PaletteItem extends JToolBar {
    
    protected JButton button;
    protected List<ActionListener> paletteItemListeners;
    /**
     * Payload kept for callers; nothing in this class reads it.
     */
    protected Object data;

    public PaletteItem(String text, String tooltip, ImageIcon icon, boolean enabled) {
        
        this.setLayout(new BorderLayout());
        this.setRollover(true);
        this.setFloatable(false);
        this.setBorder(null);
        this.setMargin(new Insets(0, 0, 0, 0));
        
        // Each add or remove is synchronized; the same listener may be added twice and is then
        // notified once per registration.
        paletteItemListeners = Collections.synchronizedList( new ArrayList<ActionListener>() );
        
        button = new JButton(text, icon);
        button.setFocusable(false);
        button.setHorizontalAlignment(SwingConstants.LEFT);
        button.addActionListener(new ButtonActionListener());
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setEnabled(enabled);
        this.add(button, BorderLayout.CENTER);
        
    }
    
    public JButton getButton() {
        return button;
    }
    
    public String getText() {
        return button.getText();
    }
    
    public void setText(String text) {
        button.setText(text);
    }
    
    public Icon getIcon() {
        return button.getIcon();
    }
    
    public void setIcon(Icon icon) {
        button.setIcon(icon);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the toolbar and the button are disabled, since only the button receives clicks.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
    
    protected class ButtonActionListener implements ActionListener {
        @Override public void actionPerformed(ActionEvent e) {
            notifyPaletteItemListeners();
        }
    }
    
    protected void notifyPaletteItemListeners() {
        
        // Move list to array for notifying
        
        ActionListener[] notifyList = paletteItemListeners.toArray( new ActionListener[ paletteItemListeners.size() ] );
        
        // Looping over a snapshot lets a listener add or remove listeners during dispatch.
        // PalettePanel casts the event source back to PaletteItem, so the source must stay this
        // item.
        for(ActionListener listener : notifyList)
            listener.actionPerformed(new ActionEvent(this, 0, button.getText()));
        
    }
    
    public void addActionListener(ActionListener listener) {
        this.paletteItemListeners.add(listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        this.paletteItemListeners.remove(listener);
    }
    
}
