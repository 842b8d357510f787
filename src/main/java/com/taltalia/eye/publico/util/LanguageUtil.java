/*
 * Reads the language of the app's current resource configuration and turns it into numeric codes
 * and yes/no checks, and detects device locale changes between runs through the default
 * SharedPreferences. Note the two sources: getLanguage reads the resources' locale, while
 * isLanguageChanged reads Locale.getDefault().
 */
package com.taltalia.eye.publico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taltalia.eye.App;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Maps the lowercased language code to a fixed number, for example "zh" to 2; any unlisted
     * language, such as "de", gets 1, the same as "en".
     */
    public static int getLanguageCode(Context context) {
        String language = getLanguage(context);
        int languageCode;
        switch (language) {
            case "en":
                languageCode = 1;
                break;
            case "zh":
                languageCode = 2;
                break;
            case "pt":
                languageCode = 6;
                break;
            case "ru":
                languageCode = 7;
                break;
            case "it":
                languageCode = 8;
                break;
            case "tr":
                languageCode = 9;
                break;
            case "pl":
                languageCode = 10;
                break;
            case "ar":
                languageCode = 11;
                break;
            case "cs":
                languageCode = 13;
                break;
            case "th":
                languageCode = 25;
                break;
            case "ko":
                languageCode = 24;
                break;
            case "fa":
                languageCode = 12;//波斯
                break;
            default:
                languageCode = 1;
                break;
        }
        return languageCode;
    }

    /**
     * Uses the application context, so it can be called without a Context at hand.
     */
    public static String getCurrentLanguage() {
        Context context = App.getInstance();
        return getLanguage(context);
    }

    public static boolean isArabic(){
        return "ar".equals(getCurrentLanguage());
    }

    public static boolean isFarsi(){
        return "fa".equals(getCurrentLanguage());
    }

    public static boolean isRussian(){
        return "ru".equals(getCurrentLanguage());
    }

    public static boolean isTurkish(){
        return "tr".equals(getCurrentLanguage());
    }

    public static boolean isChinese(){
        return "zh".equals(getCurrentLanguage());
    }

    public static String getDefaultLanguage(){
        return "en";
    }

    /**
     * Joins country then language with no separator, so Locale("en", "US") gives "USen"; the value
     * is only compared with the saved string.
     */
    private static String formatLocale(Locale locale) {
        if (locale == null) {
            return "";
        }
        String country = locale.getCountry();
        String language = locale.getLanguage();
        return country + language;
    }

    /**
     * Returns only the lowercased language, so "zh-CN" gives "zh"; the combined lang string is
     * just logged.
     */
    public static String getLanguage(Context context){
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        Log.i("LanguageUtil","lang------->" + lang);
        return locale.getLanguage().toLowerCase();
    }

    /**
     * On the first run it saves the locale and returns false; afterwards it returns true once per
     * change and saves the new value, so the next call returns false. commit() writes
     * synchronously before returning.
     */
    public static boolean isLanguageChanged(Context context) {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "lastLanguage";
        String savedLocale = preferences.getString(key, "");
        String newLocale = formatLocale(locale);
        if (!TextUtils.isEmpty(savedLocale)) {
            if (savedLocale.equals(newLocale)) {
                return false;
            }
            //存储的语言与当前设备语言不一样,保存新语言并返回true
            preferences.edit().putString(key, newLocale).commit();
            return true;
        } else {
            //第一次安装后启动app触发
            preferences.edit().putString(key, newLocale).commit();
            return false;
        }
    }
}
