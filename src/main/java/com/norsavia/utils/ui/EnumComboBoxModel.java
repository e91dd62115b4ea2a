package com.norsavia.utils.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model where the contents are filled from an Enum type
 *
 * This generic class can be used to fill combo boxes from Enum types
 *
 * @param <E> Enum type to use
 */
public class EnumComboBoxModel<E extends Enum<E>> extends AbstractListModel implements ComboBoxModel {

    private E selected = null;
    private final List<E> list;

    /**
     * Constructor for List or combo box based on a Enum
     *
     * @param en Enum type
     */
    public EnumComboBoxModel(Class<E> en) {
        // Constants are listed in declaration order and the first one is preselected. The enum
        // needs at least one constant.
        list = new ArrayList(EnumSet.allOf(en));
        this.selected = list.get(0);

    }

    
    /**
     * Constructor for combo box based on a Enum
     * 
     * This is used to enforce a specific order of the items
     *
     * @param items Array of Enum types
     */
    public EnumComboBoxModel(E[] items) {
        // A fixed-size view of items, in the caller's order. Nothing is preselected here.
        list = Arrays.asList(items);
    }

    @Override
    public int getSize() {
        return list.size();
    }

    @Override
    public E getElementAt(int index) {
        return list.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        // Unchecked cast. The item is not checked against the list. Firing a change makes the
        // combo box repaint its selection.
        this.selected = (E) item;
        fireContentsChanged(this, 0, getSize());
    }

    @Override
    public E getSelectedItem() {
        return selected;
    }

}
