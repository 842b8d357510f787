/*
 * Checks email syntax; null or empty fails, and outer spaces are trimmed first.
 */
package com.velvelix.mvpart.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailUtils {

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
