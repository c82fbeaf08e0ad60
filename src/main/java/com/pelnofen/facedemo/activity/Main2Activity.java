package com.pelnofen.facedemo.activity;

/**
 * Registers a user, which RegisterEmployee already does.
 */
public class Main2Activity extends RegisterEmployee {
}
