package com.taltalia.eye.callback;

/**
 * Selection change callback: count of selected items and the selection
 */
public interface ItemSelectorListener2 {
    /**
     * Both values describe the selection after the change.
     */
    void onSelectionChanged(int selectCount, Object selected);
}
