/*
 * Immutable holder of one boolean, set once in the constructor.
 */
package com.taltalia.eye.model2;

public class BooleanFlag {
    private boolean flag;

    public BooleanFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
