/*
 * Edit screen for one employee. onCreate scans every row from DatabaseHandler.getAllData for the
 * one whose EmployeeID matches the "empname" extra, fills the form, and keeps the row id and
 * finger value. Save writes the edited fields back by that row id, with the image name and
 * EmployeeID unchanged. It then calls RegisterEmployee.sendEmployee, which uploads when online and
 * closes the screen either way.
 */
package com.pelnofen.facedemo.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.faceserver.FaceServer;

import java.io.File;

/**
 * Shows the employee whose id arrives as "empname" with the image named by "image" (a file in
 * Quick_HR/register), and saves the edited name, card and PIN; online it also sends them to the
 * HR server.
 */
public class Editemployee extends AppCompatActivity {
    EditText ed_name, ed_card, ed_pin;
    String empid, image, finger;
    int uid;
    DatabaseHandler myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editemployee);
        ed_name = findViewById(R.id.ed_name);
        ed_card = findViewById(R.id.ed_card);
        ed_pin = findViewById(R.id.ed_pin);
        empid = getIntent().getStringExtra("empname");
        image = getIntent().getStringExtra("image");
        ((TextView) findViewById(R.id.text_empid)).setText(empid);
        myDb = new DatabaseHandler(this);

        // Columns as getAllData returns them: id, name, image, EmployeeID, card, profile, PIN, finger.
        Cursor res = myDb.getAllData();
        // The scan has no early exit, so when several rows share the id the last one wins; with no
        // match uid stays 0 and finger stays null.
        while (res.moveToNext()) {
            if (res.getString(3).equals(empid)) {
                uid = res.getInt(0);
                ed_name.setText(res.getString(1));
                ed_card.setText(res.getString(4));
                ed_pin.setText(res.getString(6));
                finger = res.getString(7);
            }
        }
        res.close();

        // imageFile is final so the click listener can capture it; with no image extra it is null
        // and sendEmployee sends no image part.
        final File imageFile = image == null ? null
                : new File(FaceServer.ROOT_PATH + File.separator + FaceServer.SAVE_IMG_DIR, image);
        if (image != null) {
            ImageView empimg = findViewById(R.id.empimg);
            Glide.with(empimg)
                    .load(imageFile)
                    .into(empimg);
        }

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finger is written to the server unchanged, as this screen has no field for it.
                myDb.updateregister2(uid, ed_name.getText().toString(), image, empid,
                        ed_card.getText().toString(), ed_pin.getText().toString());
                RegisterEmployee.sendEmployee(Editemployee.this, empid, ed_name.getText().toString(),
                        ed_card.getText().toString(), ed_pin.getText().toString(), finger, imageFile);
            }
        });
    }
}
