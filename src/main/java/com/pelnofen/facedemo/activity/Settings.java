/*
 * Builds an options screen whose whole state lives in string preferences read and written through
 * SharedPrefUtils. onCreate first restores every field and switch from those preferences. Keys
 * never saved fall back to fixed defaults, and first-run keys are written. It then attaches
 * listeners that save each switch change at once. The text fields and the counter are saved only
 * when the user leaves through the back control or the back key, and both paths restart
 * GridLayoutpopup in a cleared task. Picking an image for the QR view goes through a chooser and
 * onActivityResult, which stores the file path under "qr". The light switch drives a GPIO node
 * through shell commands, and the clear button empties the faces held by FaceServer after
 * confirmation.
 */
package com.pelnofen.facedemo.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.squareup.picasso.Picasso;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Its view fields are bound once in onCreate, and the save paths in onBackPressed and the back
 * click handler read them again.
 */
public class Settings extends AppCompatActivity {

    /**
     * startActivityForResult sends this request code from the image chooser, and onActivityResult
     * matches it, so only that result updates the QR image.
     */
    private static final int PICK_FILE_REQUEST = 200;
    /**
     * The image-option dialog takes its labels from a string array, and the click handler compares
     * the chosen label with the literal "Choose from Gallery"; if that array has no such label,
     * picking an item does nothing.
     */
    String[] choosegallery;
    /**
     * These rows are visible only while the mask detection switch is on, both at restore and after
     * each toggle.
     */
    LinearLayout linear_threashold,linear_threasholdmask;
    private ImageView image_qr;
    EditText edttext_thresld,edttext_thresldmask;
    EditText edttext_temperature,edttext_abnormal,edttext_temp;
    LinearLayout modelayout;
    TextView text_number,text_mode;
    TextView text_password;
    private TextView filename;
    TextView edit_passvalue;
    private CheckBox checkbSaveData;
    private TextView tvMaxData;
    TextView back;
    /**
     * Each switch mirrors one preference key, for example sw with "MaskDetection" and fpswitch
     * with "hide".
     */
    private Switch sw,switchpin,switchvisitor,fpswitch,switchpower,tem_enable,switchsync;

    String company_id,authkey;
    TextView tv_upload,tv_import;

    String selectedFilePath;
    String filepath;
    String filestore = Environment.getExternalStorageDirectory() + "/fp.db";
    TextView displayInteger;
    String changetempvalue;
    File fileupload;
    Button clear_btn;
    SeekBar seekbar;
    /**
     * Each Mode_popup call replaces the dialog held here, and the OK listener dismisses whatever
     * dialog this field holds when it is clicked.
     */
    Dialog settingsDialog;
    private TextView tvSdkVer, mTvSerial;
    private final String TAG = "AraUsbTestJar";
    private boolean mRunningMainLoop = false;
    private boolean mLoopStop = false;
    Handler mHandler = new Handler();
    NumberFormat formatter = new DecimalFormat("0.00");
    /**
     * The counter shown in displayInteger changes only through increaseInteger and
     * decreaseInteger, and it starts at 0 each time the activity is created.
     */
    int minteger = 0;
    String downloadurl = "https://biometric.example/demo/documents/30/database/fp.db";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        displayInteger = findViewById(R.id.integer_number);
        linear_threashold=findViewById(R.id.linear_threashold);
        linear_threasholdmask=findViewById(R.id.linear_threasholdmask);
        image_qr=findViewById(R.id.image_qr);
        choosegallery = getResources().getStringArray(R.array.choosegallery_settings);
        edttext_thresld=findViewById(R.id.edttext_thresld);
        // Each of the four edit fields gets the same listener. A touch switches focus on, and
        // returning false leaves the touch unconsumed, so the EditText still handles it and can
        // take input.
        edttext_thresld.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        edttext_thresldmask=findViewById(R.id.edttext_thresldmask);
        edttext_thresldmask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        edttext_temperature = findViewById(R.id.edttext_temperature);
        edttext_temperature.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        edttext_abnormal = findViewById(R.id.edttext_abnormal);
        edttext_abnormal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        clear_btn = findViewById(R.id.clear_btn);
        edit_passvalue = findViewById(R.id.edit_passvalue);
        text_password = findViewById(R.id.text_password);
        // The saved password is shown in this text view. Tapping it or modelayout opens Mode_popup
        // to change it.
        String password_value = SharedPrefUtils.getStringPrefs(Settings.this,"Password");
        edit_passvalue.setText(password_value);
        back=findViewById(R.id.back);
        text_mode = findViewById(R.id.text_mode);
        modelayout = findViewById(R.id.modelayout);
        // createFromAsset throws if the asset is missing, which would stop onCreate.
        Typeface fontAwesomeFont = Typeface.createFromAsset(getAssets(), "Flaticon.ttf");
        back.setTypeface(fontAwesomeFont);
        checkbSaveData = findViewById(R.id.checkboxSaveData1);
        tvMaxData = findViewById(R.id.tvMaxData1);
        filename=findViewById(R.id.filename);
        sw = findViewById(R.id.switch1);
        switchpower=findViewById(R.id.switchpower);
        switchpin=findViewById(R.id.switchpin);
        tem_enable=findViewById(R.id.tem_enable);
        switchsync=findViewById(R.id.switchsync);
        switchvisitor=findViewById(R.id.switchvisitor);
        fpswitch=findViewById(R.id.fpswitch);

        modelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mode_popup();
            }
        });
        edit_passvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mode_popup();
            }
        });


        // The text fields are saved only here and in onBackPressed. The two temperature fields are
        // stored under "normal" and "abnormal" in the same pairing the reads below use, so each
        // field comes back with its own value. Starting GridLayoutpopup with NEW_TASK and
        // CLEAR_TASK discards this task, Settings included.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editedvalue = displayInteger.getText().toString();
                SharedPrefUtils.putString(Settings.this, "tempvalue", editedvalue);
                String thresholdvalue = edttext_thresld.getText().toString();
                SharedPrefUtils.putString(Settings.this, "threshlod", thresholdvalue);
                String thresholdmaskvalue = edttext_thresldmask.getText().toString();
                SharedPrefUtils.putString(Settings.this, "threshlodmask", thresholdmaskvalue);
                String abnormal_range = edttext_abnormal.getText().toString();
                SharedPrefUtils.putString(Settings.this, "normal", abnormal_range);
                String normal_range = edttext_temperature.getText().toString();
                SharedPrefUtils.putString(Settings.this, "abnormal", normal_range);
                Intent intent = new Intent(Settings.this, GridLayoutpopup.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });


        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so touching outside it or pressing back does not
                // close it; only Yes or No do.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Settings.this);
                // set title
                alertDialogBuilder.setTitle("Delete Faces");
                // set dialog message
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Are you sure want to delete?");
                alertDialogBuilder.setPositiveButton("yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                // clearAllFaces returns how many faces it removed, and the toast
                                // reports that number, for example "12 faces cleared!".
                                int deleteCount = FaceServer.getInstance().clearAllFaces(Settings.this);
                                Toast.makeText(Settings.this, deleteCount + " faces cleared!", Toast.LENGTH_SHORT).show();

                            }
                        });

                alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel dialog
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();

            }
        });

        // Each stored text follows the same rule. A null key means the value was never saved, so
        // the layout's own text stays. An empty string, stored when the field was left blank, is
        // replaced by a fixed default; for example a blank threshold saved as "" shows "50" on the
        // next visit.
        if ((SharedPrefUtils.getStringPrefs(Settings.this,"abnormal"))!= null)
        {
            String normal = SharedPrefUtils.getStringPrefs(Settings.this,"abnormal");
            if(normal.equalsIgnoreCase("")){
                edttext_temperature.setText("36.2");
            }else{
                edttext_temperature.setText(normal);
            }
        }
        if ((SharedPrefUtils.getStringPrefs(Settings.this,"normal"))!= null)
        {
            String abnormal = SharedPrefUtils.getStringPrefs(Settings.this,"normal");
            if(abnormal.equalsIgnoreCase("")){
                edttext_abnormal.setText("37.5");
            }else{
                edttext_abnormal.setText(abnormal);
            }
        }
        if ((SharedPrefUtils.getStringPrefs(Settings.this,"threshlod"))!= null)
        {
            String thresold = SharedPrefUtils.getStringPrefs(Settings.this,"threshlod");
            if(thresold.equalsIgnoreCase("")){
                edttext_thresld.setText("50");
            }else{
                edttext_thresld.setText(thresold);
            }
        }
        if ((SharedPrefUtils.getStringPrefs(Settings.this,"threshlodmask"))!= null)
        {
            String maskthres = SharedPrefUtils.getStringPrefs(Settings.this,"threshlodmask");
            if(maskthres.equalsIgnoreCase("")){
                edttext_thresldmask.setText("70");
            }else{
                edttext_thresldmask.setText(maskthres);
            }
        }
        // The path is stored by onActivityResult. decodeFile returns null for a missing or
        // undecodable file, which leaves the view without an image.
        if((SharedPrefUtils.getStringPrefs(Settings.this,"qr"))!= null) {
            String qrcodefile = SharedPrefUtils.getStringPrefs(Settings.this, "qr");

            Bitmap bitmap = BitmapFactory.decodeFile(qrcodefile);
            image_qr.setImageBitmap(bitmap);
        }

        // A null value means first run: the key is written as "OFF" and both threshold rows are
        // hidden. A stored value other than "ON" changes nothing here, so the switch and rows keep
        // their layout state. The switch's listener is attached further down, so setting it here
        // writes nothing.
        if((SharedPrefUtils.getStringPrefs(Settings.this,"MaskDetection"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"MaskDetection").equalsIgnoreCase("ON"))
            {
                sw.setChecked(true);
                linear_threashold.setVisibility(View.VISIBLE);
                linear_threasholdmask.setVisibility(View.VISIBLE);
            }


        }else
        {
            sw.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "MaskDetection", "OFF");
            linear_threashold.setVisibility(View.GONE);
            linear_threasholdmask.setVisibility(View.GONE);
        }

        // Restoring the light switch does not call openlight, because its listener is attached
        // only later; the GPIO output changes only when the user toggles the switch.
        if((SharedPrefUtils.getStringPrefs(Settings.this,"Light"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"Light").equalsIgnoreCase("ON"))
            {
                switchpower.setChecked(true);
            }
        }else
        {
            switchpower.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "Light", "OFF");
        }

        // Listeners store "Show" with a capital, while this test uses equalsIgnoreCase("show"), so
        // both spellings count as on. The same holds for the sync, temp, pin and "hide" keys.
        if((SharedPrefUtils.getStringPrefs(Settings.this,"vistor_mode"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"vistor_mode").equalsIgnoreCase("show"))
            {
                switchvisitor.setChecked(true);
            }
        }else
        {
            switchvisitor.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "vistor_mode", "hide");
        }

        // Besides vistor_mode, this listener also writes vistor_check as ON or OFF, which this
        // class never reads back.
        Settings.this.switchvisitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "vistor_mode", "Show");
                    SharedPrefUtils.putString(Settings.this, "vistor_check", "ON");

                }else
                {
                    SharedPrefUtils.putString(Settings.this, "vistor_mode", "hide");
                    SharedPrefUtils.putString(Settings.this, "vistor_check", "OFF");
                }
            }

        });

        if((SharedPrefUtils.getStringPrefs(Settings.this,"sync"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"sync").equalsIgnoreCase("show"))
            {
                switchsync.setChecked(true);
            }
        }else
        {
            switchsync.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "sync", "hide");
        }

        Settings.this.switchsync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "sync", "Show");

                }
                else {
                    SharedPrefUtils.putString(Settings.this, "sync", "hide");

                }
            }

        });

        // This listener and the pin listener are attached before their restore steps, unlike the
        // other switches, so setChecked(true) there fires them and stores "Show" again.
        Settings.this.tem_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "temp", "Show");

                }
                else {
                    SharedPrefUtils.putString(Settings.this, "temp", "hide");
                }
            }

        });

        if((SharedPrefUtils.getStringPrefs(Settings.this,"temp"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"temp").equalsIgnoreCase("show"))
            {
                tem_enable.setChecked(true);
            }
        }else
        {
            tem_enable.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "temp", "hide");
        }


        Settings.this.switchpin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "pin", "Show");

                }
                else {
                    SharedPrefUtils.putString(Settings.this, "pin", "hide");
                }
            }

        });

        if((SharedPrefUtils.getStringPrefs(Settings.this,"pin"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"pin").equalsIgnoreCase("show"))
            {
                switchpin.setChecked(true);
            }
        }else
        {
            switchpin.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "pin", "hide");
        }

        Settings.this.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "MaskDetection", "ON");
                    linear_threashold.setVisibility(View.VISIBLE);
                    linear_threasholdmask.setVisibility(View.VISIBLE);
                }
                else {
                    SharedPrefUtils.putString(Settings.this, "MaskDetection", "OFF");
                    linear_threashold.setVisibility(View.GONE);
                    linear_threasholdmask.setVisibility(View.GONE);

                }
            }

        });

        // A non-empty stored counter text replaces the display text and is also kept in
        // changetempvalue.
        if(!(SharedPrefUtils.getStringPrefs(Settings.this,"tempvalue").equalsIgnoreCase("")))
        {
            String tempvalue = changetempvalue = SharedPrefUtils.getStringPrefs(Settings.this,"tempvalue");
            displayInteger.setText(tempvalue);
        }

        Settings.this.switchpower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // Each toggle saves the state and drives the light at once. openlight and
                // closelight both sleep 50 ms on the UI thread that delivers this callback.
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "Light", "ON");
                    openlight();

                }
                else {

                    SharedPrefUtils.putString(Settings.this, "Light", "OFF");
                    closelight();

                }
            }

        });

        // Key "hide" holds the fpswitch state. Any stored value other than a case variant of
        // "show" is rewritten to "hide", so after this block the key holds one of those two.
        if((SharedPrefUtils.getStringPrefs(Settings.this,"hide"))!= null)
        {
            if(SharedPrefUtils.getStringPrefs(Settings.this,"hide").equalsIgnoreCase("show"))
            {
                fpswitch.setChecked(true);
            }else {
                fpswitch.setChecked(false);
                SharedPrefUtils.putString(Settings.this, "hide", "hide");
            }
        }else {
            fpswitch.setChecked(false);
            SharedPrefUtils.putString(Settings.this, "hide", "hide");
        }
        Settings.this. fpswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This overrides the method onCheckedChanged that is called
            // when the switch state is changed
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    SharedPrefUtils.putString(Settings.this, "hide", "Show");

                }
                else {
                    SharedPrefUtils.putString(Settings.this, "hide", "hide");
                }
            }

        });

        // Tapping the QR image opens a list built from choosegallery. Only the gallery item acts:
        // it opens a chooser for content of any MIME type, and the result returns to
        // onActivityResult under PICK_FILE_REQUEST.
        image_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setItems(choosegallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (choosegallery[item].equals("Choose from Gallery")) {
                            Intent intent = new Intent();
                            intent.setType("*/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST);
                        }
                    }
                });
                builder.show();
            }
        });
        // The placeholder shows only until an image is picked; a stored pick is shown above.
        if (SharedPrefUtils.getStringPrefs(Settings.this, "qr").equalsIgnoreCase("")) {
            // Picasso loads and scales the drawable to 150 by 150 off the main thread, then sets
            // it on image_qr.
            Picasso.with(this)
                    .load(R.drawable.quick1)
                    .resize(150, 150)
                    .into(image_qr);
        }

    }

    /**
     * Trims a decimal string to at most MAX_BEFORE_POINT characters before the point and
     * MAX_DECIMAL after it, cutting at the first character over either limit. A leading point
     * first gets a 0 prefix. For example, ".456" with limits 2 and 2 becomes "0.456", then the 6
     * exceeds the decimal limit and "0.45" is returned; "123.4" with a limit of 2 returns "12". An
     * empty str throws at charAt(0).
     */
    public String perfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL){
        if(str.charAt(0) == '.') str = "0"+str;
        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int up = 0, decimal = 0; char t;
        for(int i = 0; i < max; i++)
        {
            t = str.charAt(i);
            // Characters before the first point count toward up, digits or not. After it, every
            // non-point character counts toward decimal, and later points are copied without being
            // counted.
            if(t != '.' && after == false)
            {
                up++;
                if(up > MAX_BEFORE_POINT) return rFinal;
            }
            else if(t == '.')
            {
                after = true;
            }
            else
            {
                decimal++;
                if(decimal > MAX_DECIMAL)
                    return rFinal;
            }
            rFinal = rFinal + t;
        }return rFinal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        // All four checks guard the pick: a cancelled chooser gives a result other than RESULT_OK,
        // and data or its URI can be null.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri selectedFileUri = data.getData();
            try {
                // FilePath turns the content URI into a filesystem path, which
                // BitmapFactory.decodeFile needs; a null result skips the whole update.
                String selectedFilePaththres = FilePath.getPath(this, selectedFileUri);
                if (selectedFilePaththres != null) {
                    final File filePath = new File(selectedFilePaththres);

                    String fileNameSeg[] = filePath.getName().split("\\.", 0);
                    for (int p = 0; p < fileNameSeg.length; p++) {
                        if (fileNameSeg[p].equalsIgnoreCase("jpg") ||
                                fileNameSeg[p].equalsIgnoreCase("png") ||
                                fileNameSeg[p].equalsIgnoreCase("jpeg") ||
                                fileNameSeg[p].equalsIgnoreCase("tif") ||
                                fileNameSeg[p].equalsIgnoreCase("gif") ||
                                fileNameSeg[p].equalsIgnoreCase("JPG") ||
                                fileNameSeg[p].equalsIgnoreCase("PNG") ||
                                fileNameSeg[p].equalsIgnoreCase("JPEG")) {
                            break;
                        }
                    }
                    selectedFilePath = FilePath.getPath(this, selectedFileUri);
                    if (selectedFilePath != null) {
                        File myFile = new File(selectedFilePath);
                        filename.setText(myFile.getName());
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedFilePath);
                        image_qr.setImageBitmap(bitmap);
                        // Storing the path under "qr" lets onCreate decode the same file on the
                        // next visit and skip the placeholder there.
                        SharedPrefUtils.putString(Settings.this,"qr",selectedFilePath);

                    } else {
                        filename.setText(selectedFilePath);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving or decoding is only logged under the tag "catch" and
                // printed; no message reaches the user.
                Log.d("catch",""+e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the light on by writing three values in turn to a sysfs GPIO node, each through its
     * own shell, then pauses 50 ms on the calling thread.
     */
    public void openlight() {
        sendCommand("echo 31 > /sys/kernel/yaluete/yaluete_gpio_value");
        sendCommand("echo 11 > /sys/kernel/yaluete/yaluete_gpio_value");
        sendCommand("echo 21 > /sys/kernel/yaluete/yaluete_gpio_value");
        SystemClock.sleep(50);
    }

    /**
     * Writes 0 to the same GPIO node used by openlight, then pauses 50 ms.
     */
    public void closelight() {
        sendCommand("echo 0 > /sys/kernel/yaluete/yaluete_gpio_value");
        SystemClock.sleep(50);
    }

    /**
     * Being synchronized, concurrent callers write their commands one at a time. Each call starts
     * a fresh sh process and feeds str plus a newline to its standard input. The method does not
     * wait for the shell to finish, so the command may still be running when it returns. Failures
     * are only printed, and the caller gets no signal.
     */
    private synchronized void sendCommand(String str) {
        if(str == null) return;

        DataOutputStream dos = null;
        try {
            Process p = Runtime.getRuntime().exec("sh");
            dos = new DataOutputStream(p.getOutputStream());
            dos.write(str.getBytes());
            dos.writeBytes("\n");
            dos.flush();
            // Nothing is read back from the shell; its output and error pipes are closed at once.
            p.getInputStream().close();
            p.getErrorStream().close();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closing the input stream gives the shell end of input, so it exits after running the
            // single command.
            if(dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The public signature with a View parameter is the form Android uses for handlers named in a
     * layout's onClick attribute. No bound is applied, so starting from 0, one decrease shows
     * "-1".
     */
    public void increaseInteger(View view) {
        minteger = minteger + 1;
        display(minteger);
    }

    public void decreaseInteger(View view) {
        minteger = minteger - 1;
        display(minteger);
    }

    /**
     * "" + number converts the int to text; setText(int) would instead look up a string resource
     * id.
     */
    private void display(int number) {
        displayInteger.setText("" + number);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back does not call super, so it never just finishes the activity. It saves the same five
     * values as the back control and restarts GridLayoutpopup in a cleared task.
     */
    @Override
    public void onBackPressed() {
        String editedvalue = displayInteger.getText().toString();
        SharedPrefUtils.putString(Settings.this, "tempvalue", editedvalue);
        String thresholdvalue = edttext_thresld.getText().toString();
        SharedPrefUtils.putString(Settings.this, "threshlod", thresholdvalue);
        String thresholdmaskvalue = edttext_thresldmask.getText().toString();
        SharedPrefUtils.putString(Settings.this, "threshlodmask", thresholdmaskvalue);
        String abnormal_range = edttext_abnormal.getText().toString();
        SharedPrefUtils.putString(Settings.this, "normal", abnormal_range);
        String normal_range = edttext_temperature.getText().toString();
        SharedPrefUtils.putString(Settings.this, "abnormal", normal_range);
        Intent intent = new Intent(Settings.this, GridLayoutpopup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Opens a new dialog on each call for editing the password. OK saves only non-empty input: it
     * updates both the preference and the shown value and closes the dialog. Empty input leaves
     * the dialog open with nothing saved. The dialog stays cancelable, and cancelling discards the
     * typed text.
     */
    public void Mode_popup() {
        settingsDialog = new Dialog(this);
        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.popu_settings_layout, null));
        settingsDialog.getWindow().getAttributes();
        final EditText edit_password = settingsDialog.findViewById(R.id.edit_password);
        TextView ok_text = settingsDialog.findViewById(R.id.ok_text);
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String passwordchanged = edit_password.getText().toString();
                if (!passwordchanged.equalsIgnoreCase("")) {
                    edit_passvalue.setText(passwordchanged);
                    SharedPrefUtils.putString(Settings.this, "Password", passwordchanged);
                    settingsDialog.dismiss();
                }

            }
        });

        settingsDialog.show();


    }

    /**
     * Each time the activity pauses, ActivityManager moves its task back to the foreground, so
     * switching away from this screen brings it back; moveTaskToFront requires the REORDER_TASKS
     * permission.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), 0);

    }
 /*Method to destroy application and Restart the application class*/

    public static void triggerRebirth(Context context) {
        // Requests GridLayoutpopup in a new task and finishes the given context when it is an
        // activity. The process then ends, discarding all in-memory state of the app.
        Intent intent = new Intent(context, GridLayoutpopup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // exit(0) ends the process immediately, so no code after this call runs and unsaved
        // in-memory state is lost.
        Runtime.getRuntime().exit(0);

    }


}
