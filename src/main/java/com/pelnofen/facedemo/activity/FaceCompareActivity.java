/*
 * Landing screen whose layout buttons call openAdminMenu and openPin by name. The admin menu is
 * gated by the password kept in shared preferences: with none stored it opens at once, otherwise a
 * dialog checks the entry first.
 */
package com.pelnofen.facedemo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.constants.SharedPrefUtils;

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

    /**
     * With an admin password stored by Settings, the menu opens only after it is entered in the
     * same dialog that Settings.Mode_popup builds. Empty input is ignored, as there.
     */
    public void openAdminMenu(View v) {
        // getStringPrefs must give a non-null value here, since equalsIgnoreCase is called on it
        // directly.
        final String password = SharedPrefUtils.getStringPrefs(this, SharedPrefUtils.PASSWORD);
        if (password.equalsIgnoreCase("")) {
            startActivity(new Intent(FaceCompareActivity.this, GridLayoutpopup.class));
            return;
        }
        final Dialog passwordDialog = new Dialog(this);
        passwordDialog.setContentView(getLayoutInflater().inflate(R.layout.popu_settings_layout, null));
        final EditText edit_password = passwordDialog.findViewById(R.id.edit_password);
        passwordDialog.findViewById(R.id.ok_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String entered = edit_password.getText().toString();
                if (entered.equalsIgnoreCase("")) {
                    return;
                }
                // Case-sensitive, unlike the empty check above; a wrong entry leaves the dialog
                // open for another try.
                if (entered.equals(password)) {
                    passwordDialog.dismiss();
                    startActivity(new Intent(FaceCompareActivity.this, GridLayoutpopup.class));
                } else {
                    Toast.makeText(FaceCompareActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        passwordDialog.show();
    }

    /**
     * The PIN screen opens with no password check.
     */
    public void openPin(View v) {
        startActivity(new Intent(FaceCompareActivity.this, Pin_Activity.class));
    }
}
