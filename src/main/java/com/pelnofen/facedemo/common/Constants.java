/*
 * Holds two fixed integer offsets, one horizontal and one vertical, as shared static constants.
 */
package com.pelnofen.facedemo.common;

public class Constants {

    public static final int HORIZONTAL_OFFSET = 40;
    public static final int VERTICAL_OFFSET = 30;

}
