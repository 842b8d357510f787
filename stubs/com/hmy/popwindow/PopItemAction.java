// Stand-in for the PopWindow library's PopItemAction (not the library's own code): see the class comment.
package com.hmy.popwindow;

/**
 * Stand-in for the PopWindow library's PopItemAction: one button of a PopWindow. Only the Cancel
 * style exists here, and its button dismisses the window.
 */
public class PopItemAction {
    public enum PopItemStyle {
        Cancel
    }

    private final String text;

    public PopItemAction(String text, PopItemStyle style) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
