/*
 * Builds the API base URL into a static field from a system property, falling back to a built-in
 * default.
 */
package com.pelnofen.facedemo.API;

import android.content.Context;

public class APIUrl {
    public static String baseURL;
    Context context;
    public APIUrl(Context context) {
        this.context=context;
        baseURL=System.getProperty("facedemo.apiUrl", "https://api.facelog.example/app1/");

    }
}
