package com.pelnofen.facedemo.activity;

import com.pelnofen.facedemo.SwipeRecycle;

/**
 * Registers the employees' faces, which the employee list already does.
 */
public class FaceManageActivity extends SwipeRecycle {
}
