/*
 * Keeps a base URL in a non-final static field, so any code can reassign it.
 */
package com.pelnofen.facedemo.util;

public class AppData {

    public static String mainurl = "https://biometric.hrportal.example/demo/UserLog/";

}
