package com.pelnofen.facedemo.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain screen: only its name is known.
 */
public class SingleImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity with no layout; onCreate only sets its title to the class name.
        super.onCreate(savedInstanceState);
        setTitle("SingleImageActivity");
    }
}
