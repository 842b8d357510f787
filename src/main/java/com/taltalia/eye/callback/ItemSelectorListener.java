package com.taltalia.eye.callback;

/**
 * Item selection callback
 */
public interface ItemSelectorListener {
    /**
     * item is untyped; the receiver must know what the caller passes for each id.
     */
    void onItemSelected(String id, Object item);
}
