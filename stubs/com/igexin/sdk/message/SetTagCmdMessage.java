// Stand-in for the Getui push SDK's set-tag command result (not the library's own code): see the class comment.
package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's set-tag command result (action 10009).
 */
public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
