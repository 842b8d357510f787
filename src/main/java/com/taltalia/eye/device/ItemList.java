/*
 * Keeps PreviewHolder entries in insertion order; swapItems logs the size and both indices, then
 * swaps, throwing if either index is out of range.
 */
package com.taltalia.eye.device;

import com.velvelix.mvpart.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemList {

    private List<PreviewHolder> items = new ArrayList<>();

    public void addItem(PreviewHolder holder) {
            items.add(holder);
    }

    public void swapItems(int itemA, int itemB) {
            Logger.log(new Object[]{"items.size" + items.size() + "itema=" + itemA + ";itemb=" + itemB});
            Collections.swap(items, itemA, itemB);
    }

}
