/*
 * Mutable holder with unchecked accessors; a new instance starts with a null label and is not
 * selected.
 */
package com.Solvatra.Smart;

/**
 * Holds a label and a selected flag
 */
public class ItemState {
    private String label;
    private boolean selected;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        // Stores the value as given, null included, with no check.
        this.label = label;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
