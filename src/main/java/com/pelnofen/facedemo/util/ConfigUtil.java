/*
 * Persists the face detect orientation priority in the private preferences file named by APP_NAME,
 * under the key FT_ORIENT.
 */
package com.pelnofen.facedemo.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelnofen.faceservice.export.enums.DetectFaceOrientPriority;

/**
 * Face engine settings kept in the app's preferences.
 */
public class ConfigUtil {
    private static final String APP_NAME = "FaceDemo";
    private static final String FT_ORIENT = "ftOrient";

    /**
     * Stores the face detect orientation priority by its name.
     */
    public static void setFtOrient(Context context, DetectFaceOrientPriority ftOrient) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        // name() stores the enum constant's identifier, so a reader has to turn it back with
        // valueOf on the same string. apply writes in the background, and a null ftOrient throws
        // NullPointerException here.
        sharedPreferences.edit().putString(FT_ORIENT, ftOrient.name()).apply();
    }
}
