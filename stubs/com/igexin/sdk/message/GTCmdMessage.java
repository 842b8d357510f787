// Stand-in for the Getui push SDK's command result message (not the library's own code): see the class comment.
package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's command result message: carries the action code.
 */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action=" + action + "}";
    }
}
