/*
 * Admin menu whose layout buttons call openSettings and openEmployees; both open on top of this
 * screen.
 */
package com.pelnofen.facedemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.SwipeRecycle;

/**
 * Admin menu: Settings and the employee list. Back returns to the verification screen.
 */
public class GridLayoutpopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_layoutpopup);
    }

    public void openSettings(View v) {
        startActivity(new Intent(GridLayoutpopup.this, Settings.class));
    }

    public void openEmployees(View v) {
        startActivity(new Intent(GridLayoutpopup.this, SwipeRecycle.class));
    }

    @Override
    public void onBackPressed() {
        // Back starts a new verification screen and finishes this one, instead of just popping
        // back, so the menu does not stay on the stack.
        startActivity(new Intent(GridLayoutpopup.this, FaceCompareActivity.class));
        finish();
    }
}
