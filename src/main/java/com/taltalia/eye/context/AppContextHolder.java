/*
 * Hands out the application instance as an Android Context through one static getter.
 */
package com.taltalia.eye.context;

import android.content.Context;

import com.taltalia.eye.App;

public abstract class AppContextHolder {

    public static Context getContext() {
        return App.getInstance();
    }
}
