/*
 * Form for a new employee: save checks that id and name are filled, inserts a register row with no
 * image or profile, and calls sendEmployee. sendEmployee is shared with Editemployee. It builds a
 * Retrofit client and sends the fields and an optional JPEG as one multipart request, together
 * with the stored Id and AccessToken. It finishes the calling screen whatever the outcome.
 */
package com.pelnofen.facedemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.API.APIUrl;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.model.Updateemprespondse;
import com.pelnofen.facedemo.util.NetworkUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Adds an employee (id, name, card, PIN) to the register table, and online sends it to the HR
 * server; the employee list shows it on its next load.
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
                // Checks run in order and stop at the first empty field, which gets the error;
                // card and PIN may be left empty.
                if (ed_empid.getText().length() == 0)
                    ed_empid.setError("Please enter Employee id.");
                else if (ed_name.getText().length() == 0)
                    ed_name.setError("Please enter Name.");
                else {
                    // No photo is taken here, so image and profile stay empty.
                    new DatabaseHandler(RegisterEmployee.this).registeruser(0,
                            ed_name.getText().toString(), null, ed_empid.getText().toString(),
                            ed_card.getText().toString(), null, ed_pin.getText().toString(), "");
                    // The local insert comes first, so the employee exists on the device even when
                    // the upload fails or there is no network.
                    sendEmployee(RegisterEmployee.this, ed_empid.getText().toString(),
                            ed_name.getText().toString(), ed_card.getText().toString(),
                            ed_pin.getText().toString(), "", null);
                }
            }
        });
    }

    /**
     * Online, sends the employee to the HR server, so that the list's next online load, which
     * rebuilds the register table from the server, keeps it; shows the answer, then closes the
     * screen. Offline it only closes the screen. image may be null or missing: no image part.
     */
    static void sendEmployee(final Activity activity, String userId, String name, String card,
                             String pin, String finger, File image) {
        String status = NetworkUtil.getConnectivityStatusString(activity);
        // Offline nothing is queued; the screen closes with only the local change made.
        if (status.equalsIgnoreCase("Not Connected")) {
            activity.finish();
            return;
        }
        APIUrl apiUrl = new APIUrl(activity);
        // A new Retrofit client is built on each call, with Gson turning the JSON answer into
        // Updateemprespondse.
        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(APIUrl.baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        MediaType text = MediaType.parse("text/plain");
        MultipartBody.Part emp_img = null;
        // The image part is added only for a file that exists, so a null or missing image sends
        // the fields alone; e.g. Editemployee passes null when it got no image extra.
        if (image != null && image.exists()) {
            emp_img = MultipartBody.Part.createFormData("emp_img", image.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), image));
        }
        // Each text value goes as a text/plain part, in the order APIService.updateEmployee
        // declares: stored Id, employee id, name, AccessToken, card, PIN, finger, then the image.
        Call<Updateemprespondse> call = apiService.updateEmployee(
                RequestBody.create(text, SharedPrefUtils.getStringPrefs(activity, "Id")),
                RequestBody.create(text, userId), RequestBody.create(text, name),
                RequestBody.create(text, SharedPrefUtils.getStringPrefs(activity, "AccessToken")),
                RequestBody.create(text, card), RequestBody.create(text, pin),
                RequestBody.create(text, finger), emp_img);
        // enqueue runs the request in the background and on Android delivers these callbacks on
        // the main thread, so the Toast can be shown and the activity finished here.
        call.enqueue(new Callback<Updateemprespondse>() {
            @Override
            public void onResponse(Call<Updateemprespondse> call, Response<Updateemprespondse> response) {
                Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onFailure(Call<Updateemprespondse> call, Throwable t) {
                // Any transport failure shows the same short message and still closes the screen.
                Toast.makeText(activity, "Fail", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }
}
