/*
 * A callback contract reporting a clicked view together with an id, a name and an amount.
 */
package com.pelnofen.facedemo.activity;

import android.view.View;

public interface ClearInterface {
    public void onClick(View view,int id,String name,int amount);
}
