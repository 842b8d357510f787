package com.dorbenix.eye.utils;

import com.dorbenix.eye.entity.BaseItem;

import java.util.Comparator;

/**
 * 按时间降序排序，新的在前
 *
 */
public class YMComparator implements Comparator<BaseItem> {

    @Override
    public int compare(BaseItem o1, BaseItem o2) {
        // Arguments are swapped so later times sort first; a null time throws.
        return o2.getTime().compareTo(o1.getTime());
    }
}
