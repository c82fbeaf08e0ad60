package com.pelnofen.facedemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;

/**
 * Adds an employee (id, name, card, PIN) to the register table; the employee list shows it on
 * its next load.
 */
public class RegisterEmployee extends AppCompatActivity {
    EditText ed_empid, ed_name, ed_card, ed_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_employee);
        ed_empid = findViewById(R.id.ed_empid);
        ed_name = findViewById(R.id.ed_name);
        ed_card = findViewById(R.id.ed_card);
        ed_pin = findViewById(R.id.ed_pin);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ed_empid.getText().length() == 0)
                    ed_empid.setError("Please enter Employee id.");
                else if (ed_name.getText().length() == 0)
                    ed_name.setError("Please enter Name.");
                else {
                    // No photo is taken here, so image and profile stay empty.
                    new DatabaseHandler(RegisterEmployee.this).registeruser(0,
                            ed_name.getText().toString(), null, ed_empid.getText().toString(),
                            ed_card.getText().toString(), null, ed_pin.getText().toString(), "");
                    finish();
                }
            }
        });
    }
}
