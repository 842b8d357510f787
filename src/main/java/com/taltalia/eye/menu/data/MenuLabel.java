/*
 * Holds one string value, fixed at construction and exposed read-only.
 */
package com.taltalia.eye.menu.data;

public class MenuLabel {
    private String value;

    public MenuLabel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
