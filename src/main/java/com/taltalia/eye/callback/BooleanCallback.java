/*
 * Callback that delivers one boolean outcome through onResult.
 */
package com.taltalia.eye.callback;

public interface BooleanCallback {
    void onResult(boolean result);
}
