package com.pelnofen.facedemo;

/**
 * Home key press and long press listener
 */
public interface OnHomePressedListener {

    void onHomePressed();

    /**
     * Called on a long press; a short press goes to onHomePressed.
     */
    void onHomeLongPressed();
}
