package com.pelnofen.facedemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.R;

/**
 * Employee verification screen: the landing screen after activation. It leads to the admin menu
 * and to the PIN clock-in.
 */
public class FaceCompareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_compare);
    }

    public void openAdminMenu(View v) {
        startActivity(new Intent(FaceCompareActivity.this, GridLayoutpopup.class));
    }

    public void openPin(View v) {
        startActivity(new Intent(FaceCompareActivity.this, Pin_Activity.class));
    }
}
