/*
 * Lets a user clock in or out by typing a user id and PIN, then shows a result card, speaks a
 * greeting and pulses a door output. On submit, the click handler checks connectivity: offline, it
 * scans the local user table for a matching id and PIN, records a log row through DatabaseHandler
 * and shows the green card; online, it sends the credentials, token and timestamp through Retrofit
 * and picks the green or red card from the server's log status. Both cards look up the user's
 * photo in the local table, open the door, and after five seconds close it and restart at
 * FlashActivity by ending the process. The DatabaseHandler and TextToSpeech engine created in
 * onCreate are shared by every one of these paths.
 */
package com.pelnofen.facedemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.API.APIUrl;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.model.Logresponse;
import com.pelnofen.facedemo.util.NetworkUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class Pin_Activity extends AppCompatActivity {
    AppCompatEditText emp_id;
    AppCompatEditText emp_pin;
    TextView text_submit;
    Dialog settingsDialog;
    TextView back;
    String userid;
    DatabaseHandler myDb;
    /**
     * Emptied by margeLocalData; nothing in this class adds to it.
     */
    ArrayList<String> margedatalist = new ArrayList<String>();
    TextToSpeech textToSpeech;
    float tempdata;
    String cardno;
    /**
     * Per-request values, overwritten on each submit and read when the Retrofit call is built.
     */
    String Type2,authkey,company_id,time_clock;
    /**
     * The click handler always sets action_type to "pwd" and is_pin_required to "1" before either
     * path runs.
     */
    String action_type,user_pin,marge_status,is_pin_required;
    /**
     * Binds the views, opens the local database, styles the back button and starts the
     * TextToSpeech engine, then attaches the submit handler that does all the login work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_);
        emp_id=findViewById(R.id.emp_id);
        emp_pin=findViewById(R.id.emp_pin);
        text_submit=findViewById(R.id.text_submit);
        back=findViewById(R.id.back);
        myDb = new DatabaseHandler(this);
        settingsDialog = new Dialog(Pin_Activity.this);
        // The back label is drawn with this icon font, so its text shows as a glyph rather than as
        // letters.
        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(), "Flaticon.ttf");
        back.setTypeface(fontAwesomeFont);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen restarts the app at FlashActivity and ends this process;
                // there is no plain return to a previous activity.
                triggerRebirth(Pin_Activity.this);
            }
        });
        // The engine initialises asynchronously; US English is set only when init did not report
        // ERROR.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener(){
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.US);
                }
            }
        });
        text_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read fresh on every click; only the user id is required, so an empty
                // PIN still goes through either path.
                userid=emp_id.getText().toString();
                user_pin=emp_pin.getText().toString();
                action_type="pwd";
                is_pin_required="1";
                if (!userid.equalsIgnoreCase("")){
                   // Check the Network Connectivity
                    Type2="pwd";
                    String status = NetworkUtil.getConnectivityStatusString(Pin_Activity.this);
                    // NetworkUtil reports state as a string, and only the exact text "Not
                    // Connected" (any case) selects the offline path.
                    if(status.equalsIgnoreCase("Not Connected")){
                        Toast.makeText(Pin_Activity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                        // Offline: match the user id and PIN against the locally stored users
                        Cursor res = myDb.getAllData();
                        // The loop does not stop at the first match, so two stored rows with the
                        // same id and PIN each write a log row and each open a card.
                        while(res.moveToNext()) {
                            // Column 6 holds the PIN and column 3 the user id; a null PIN column
                            // never matches, because equalsIgnoreCase(null) returns false.
                            String db_user_pin=res.getString(6);
                            String db_user_id=res.getString(3);
                            if (userid.equalsIgnoreCase(db_user_id) && user_pin.equalsIgnoreCase(db_user_pin)) {
                                String emp_name = res.getString(1);
                                String empid = res.getString(3);
                                textToSpeech.speak("hello " + emp_name + " Login", TextToSpeech.QUEUE_FLUSH, null);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                String currentDateandTime = sdf.format(new Date());
                                marge_status="0";
                                // The photo argument is empty and the merge status is "0", the
                                // same value margeLocalData looks for in column 6 of the log rows.
                                myDb.addUser(emp_name,"",tempdata,currentDateandTime ,cardno,marge_status,empid);
                                // Inputs are cleared at once so the next user starts with empty
                                // fields.
                                emp_id.setText("");
                                emp_pin.setText("");
                                String imageurl="";
                                String logstatus="";
                                // The log status is empty offline, so the green card is always
                                // used and the greeting is spoken as "Hello Clock  success".
                                showPopupcard(emp_name, imageurl, logstatus, empid);
                            }
                        }
                        res.close();
                    }
                    else{
                        // Company id and access token come from shared preferences under the keys
                        // "Id" and "AccessToken".
                        company_id = SharedPrefUtils.getStringPrefs(Pin_Activity.this,"Id");
                        authkey = SharedPrefUtils.getStringPrefs(Pin_Activity.this,"AccessToken");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        time_clock = sdf.format(new Date());
                        // The device's ANDROID_ID is sent as the serial number argument.
                        String Serialnumber = android.provider.Settings.Secure
                                .getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        APIUrl apiUrl = new APIUrl(Pin_Activity.this);
                        // A new Retrofit client is built for every submit, using the static
                        // APIUrl.baseURL with Gson conversion.
                        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                                .baseUrl(APIUrl.baseURL)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        APIService apiService = retrofit.create(APIService.class);
                        // Arguments are positional and must keep the order of
                        // APIService.LOGRESPONSE_CALL; tempdata is sent as its String.valueOf
                        // text.
                        Call<Logresponse> call = apiService.LOGRESPONSE_CALL(company_id,authkey,time_clock,userid,user_pin,is_pin_required,action_type,String.valueOf(tempdata),Serialnumber);
                        // The request runs off the main thread; Retrofit on Android delivers
                        // onResponse and onFailure on the main thread, so the toasts and dialogs
                        // below can be shown directly.
                        call.enqueue(new Callback<Logresponse>() {
                            @Override
                            public void onResponse(Call<Logresponse> call, Response<Logresponse> response) {
                                Logresponse logresponse = response.body();
                                // Both checks are case-insensitive: a status of "success" with log
                                // status "IN" opens the green card, and any other log status, such
                                // as "out", opens the red one.
                                if (logresponse.getStatus().equalsIgnoreCase("success")) {
                                    if (logresponse.getLogStatus().equalsIgnoreCase("in")) {
                                        showPopupcard(logresponse.getUserName(), logresponse.getPhotoLink(), logresponse.getLogStatus(), logresponse.getUserId());
                                    } else {
                                        showPopupcardout(logresponse.getUserName(), logresponse.getPhotoLink(), logresponse.getLogStatus(), logresponse.getUserId());
                                    }
                                } else {
                                    // A non-success reply shows the server's message and leaves
                                    // the screen open for another try.
                                    Toast.makeText(Pin_Activity.this, logresponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Logresponse> call, Throwable t) {
                                // Transport failures show only "Fail"; no offline fallback is
                                // tried.
                                Toast.makeText(Pin_Activity.this, "Fail", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else{
                    Toast.makeText(Pin_Activity.this, "user id  mandatory ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Shows the green clock-in card for five seconds, then closes the door and restarts the app;
     * the photo comes from the local user row whose id matches id.
     */
    private void showPopupcard(String empname, String imageurl, String status, String id) {
        // settingsDialog is created in onCreate, so this dismisses it only when it is on screen.
        if(settingsDialog!=null){
            if(settingsDialog.isShowing()){
                settingsDialog.dismiss();
            }
        }
        Dialog popupDialog = new Dialog(Pin_Activity.this);
        popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        popupDialog.setContentView(getLayoutInflater().inflate(R.layout.popu_dialog_layout, null));
        WindowManager.LayoutParams wlmp = popupDialog.getWindow().getAttributes();
        // The card is 800 pixels wide and sits at the bottom of the screen.
        wlmp.width = 800;
        wlmp.gravity = Gravity.BOTTOM;
        // This is the same attributes object as wlmp, so the single setAttributes call applies the
        // width, gravity and the 200-pixel lift from the bottom together.
        WindowManager.LayoutParams layoutParams = popupDialog.getWindow().getAttributes();
        layoutParams.y = 200;
        popupDialog.getWindow().setAttributes(layoutParams);
        TextView text_save_settings = popupDialog.findViewById(R.id.emp_name);
        TextView emp_status = popupDialog.findViewById(R.id.emp_status);
        TextView emp_temp = popupDialog.findViewById(R.id.emp_temp);
        TextView text_welcome = popupDialog.findViewById(R.id.text_welcome);
        text_save_settings.setText(empname);
        ImageView imageView=popupDialog.findViewById(R.id.emp_image);
        Cursor res = myDb.getAllData();
        while(res.moveToNext()){
            String userid=res.getString(3);
            // Ids are compared case-insensitively; if no row matches, the image view keeps
            // whatever the layout defines.
            if (id.equalsIgnoreCase(userid)){
                String profilepic=res.getString(5);
                // A row with no stored photo shows the card icon as the image background instead.
                if (profilepic!=null){
                    Glide.with(imageView)
                            .load(profilepic)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView);
                }else{
                    imageView.setBackgroundResource(R.drawable.ic_baseline_credit_card_black_24);
                }
            }
        }
        res.close();
        // For status "in" this speaks "Hello Clock in success"; QUEUE_FLUSH drops any speech still
        // queued.
        String welcome= "Hello Clock "+status +" success";
        textToSpeech.speak(welcome, TextToSpeech.QUEUE_FLUSH, null);
        // openDoor returns at once, so the door opens while the card is being shown.
        openDoor();
        // Created on the main thread, so the delayed runnable runs on the main looper after 5000
        // ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                popupDialog.cancel();
                closeDoor();
                // This call ends the process, so nothing placed after it in this runnable would
                // run.
                triggerRebirth(Pin_Activity.this);
            }
        }, 5000);
        popupDialog.show();
    }
    /**
     * Same flow as showPopupcard but with the red layout and the greeting spelled "Hello clock";
     * for log status "out" it speaks "Hello clock out success".
     */
    private void showPopupcardout(String empname, String imageurl, String logstatus, String id){
        if(settingsDialog!=null){
            if(settingsDialog.isShowing()){
                settingsDialog.dismiss();
            }
        }
        Dialog popupDialog = new Dialog(Pin_Activity.this);
        popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        popupDialog.setContentView(getLayoutInflater().inflate(R.layout.red_color_popup_layout, null));
        WindowManager.LayoutParams wlmp = popupDialog.getWindow().getAttributes();
        wlmp.width = 800;
        wlmp.gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams layoutParams = popupDialog.getWindow().getAttributes();
        layoutParams.y = 200;
        popupDialog.getWindow().setAttributes(layoutParams);
        TextView text_save_settings = popupDialog.findViewById(R.id.emp_name);
        TextView emp_status = popupDialog.findViewById(R.id.emp_status);
        TextView emp_temp = popupDialog.findViewById(R.id.emp_temp);
        TextView text_welcome = popupDialog.findViewById(R.id.text_welcome);
        text_save_settings.setText(empname);
        ImageView imageView=popupDialog.findViewById(R.id.emp_image);
        Cursor res = myDb.getAllData();
        while(res.moveToNext()){
            String userid=res.getString(3);
            if (id.equalsIgnoreCase(userid)){
                String profilepic=res.getString(5);
                if (profilepic!=null){
                    Glide.with(imageView)
                            .load(profilepic)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView);
                }else{
                    imageView.setBackgroundResource(R.drawable.ic_baseline_credit_card_black_24);
                }
            }
        }
        res.close();
        String welcome= "Hello clock "+logstatus +" success";
        textToSpeech.speak(welcome, TextToSpeech.QUEUE_FLUSH, null);
        openDoor();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                popupDialog.cancel();
                closeDoor();
                triggerRebirth(Pin_Activity.this);
            }
        }, 5000);
        popupDialog.show();
    }
    // Writes the command to a shell process (used to drive the door GPIO)
    public void sendCommand(String command)
    {
        // A null command is logged as "fail" and no shell is started.
        if (command == null)
        {
            Log.e("doorcommand", "fail");
            return;
        }

        DataOutputStream os = null;
        try
        {
            // A fresh sh process is started for each command, and the command is fed to it on
            // standard input.
            Process process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            // The trailing newline ends the command line so the shell runs it.
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.flush();
            // End of input lets the shell exit once the command has run.
            os.close();
            // Blocks the calling thread until the shell exits, which is why openDoor and closeDoor
            // call this from their own threads.
            process.waitFor();
            Log.e("doorcommand", "success");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("doorcommand", "exception"+e.getMessage());
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs the write on a new thread and does not wait for it, so the main thread is never blocked
     * by the shell.
     */
    public void openDoor()
    {
        Thread openThread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                sendCommand("echo 51 > /sys/kernel/yaluete/yaluete_gpio_value");
                // Pauses the worker thread 50 ms after the write.
                SystemClock.sleep(50);
            }
        };
        openThread.start();
        Log.d("opendoor", "open");
    }
    /**
     * Writes the other value to the same GPIO file, on a worker thread that this method waits for.
     */
    public void closeDoor()
    {
        Thread closeThread = new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                sendCommand("echo 50 > /sys/kernel/yaluete/yaluete_gpio_value");
                SystemClock.sleep(50);
            }
        };
        closeThread.start();
        // The caller may end the process next, so the door is closed before this returns.
        try {
            closeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.e("closedoor", "closed");
    }
    /**
     * Clears margedatalist, then walks every row of getlogData and, for rows whose column 6 is
     * "0", reads columns 1 to 5 and 7 into local variables; any exception, such as a null column
     * 6, is caught and printed.
     */
    public  void margeLocalData(){
        margedatalist.clear();
        try{
            Cursor res = myDb.getlogData();
            while(res.moveToNext()) {
                if(res.getString(6).equalsIgnoreCase("0")){
                    String logid=res.getString(1);
                    String logtype=res.getString(2);
                    String time_clock=res.getString(3);
                    String action=res.getString(4);
                    String addon=res.getString(5);
                    String authkey=res.getString(7);
                }
                Gson gson=new Gson();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prints to standard output rather than to the Android log.
     */
    private static void log(Object print) {
        System.out.println(print);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the given context need not be an activity; the
     * activity is finished when it is one, and exit(0) then ends the whole process, so
     * FlashActivity starts without this activity's fields, dialogs, database handle or
     * TextToSpeech engine.
     */
    public void triggerRebirth(Context context) {
        Intent intent = new Intent(context, FlashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }
}
