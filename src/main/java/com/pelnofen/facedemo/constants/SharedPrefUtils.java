/*
 * Wraps one app-wide SharedPreferences file for storing string, boolean, int and long settings
 * under the key names declared here. Every getter and setter opens that file through
 * getCommonSharedPref, so all keys live in one place. Setters save with apply, and getters return
 * a fixed default when the key is absent. clearSharedPrefs empties the whole file.
 */
package com.pelnofen.facedemo.constants;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    /**
     * This is the name of the preference file itself, not a key; every method below opens this
     * file.
     */
    public static final String SARED_PREFER = "QUICKHR";
    public static final String COMPANY_ID = "Id";
    public static final String ACCESSTOKEN = "AccessToken";
    public static final String EMAIL = "Email";
    public static final String MOBILE = "Mobile";
    public static final String ZIPFILE = "ZipFile";
    public static final String COMPANY_NAME = "NAME";
    public static final String COMPANY_LOGO = "companylogo";
    public static final String PASSWORD = "Password";
    public static final String SYNC_STATUS = "sync";
    public static final String TEMP_CHANGE = "tempvalue";
    public static final String THRESHOLD = "threshlod";
    public static final String THRESHOLD_MASK = "threshlodmask";
    /**
     * COMPARE and COMPARE_VALUE hold the same key string, so both names read and write one stored
     * entry.
     */
    public static final String COMPARE = "compare";
    public static final String MASK_DETECTION = "MaskDetection";
    public static final String COMPARE_VALUE = "compare";
    public static final String FPMODE = "hide";
    public static final String qrcode = "qr";
    public static final String VISITOR = "vistor_mode";
    public static final String VISITOR_CHECK = "vistor_check";
    public static final String NORMAL_RANGE = "abnormal";
    public static final String ABNORMAL_RANGE = "normal";
    public static final String Pin_Setting = "pin";
    public static final String temp_Setting = "temp";
    public static final String DevcieID = "deviceid";
    public static final String Light= "Light";



    /**
     * MODE_PRIVATE limits the file to this app; callers never hold the SharedPreferences object
     * themselves.
     */
    private static SharedPreferences getCommonSharedPref(Context context) {
        return context.getSharedPreferences(SARED_PREFER, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a
     * following read sees the new value without waiting for the disk.
     */
    public static void putString(Context context, String key, String value) {
        getCommonSharedPref(context).edit().putString(key, value).apply();
    }

    /**
     * Returns an empty string when the key was never stored, so a missing value looks the same as
     * one saved as empty.
     */
    public static String getStringPrefs(Context context, String key) {
        return getCommonSharedPref(context).getString(key, "");
    }

    public static void putBooleanPrefs(Context context, String key, boolean value) {
        getCommonSharedPref(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPrefs(Context context, String key) {
        return getCommonSharedPref(context).getBoolean(key, false);
    }

    public static void putInteger(Context context, String key, int value) {
        getCommonSharedPref(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0, and reading a key that was stored with a different type throws
     * ClassCastException.
     */
    public static int getInteger(Context context, String key) {
        return getCommonSharedPref(context).getInt(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        getCommonSharedPref(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getCommonSharedPref(context).getLong(key, 0);
    }

    /**
     * Removes every key in this file at once, not only the ones named above.
     */
    public static void clearSharedPrefs(Context context) {
        getCommonSharedPref(context).edit().clear().apply();
    }
}
