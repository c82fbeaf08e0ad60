/*
 * Gets the runtime permissions the face demo needs, then binds to the external face service and
 * waits for it to report its init result. When the service reports 0, a success toast is shown and
 * FaceCompareActivity is started three seconds later. onCreate and activeEngine both run the same
 * sequence: create or reuse faceManager, drop any earlier connection, set a connection listener,
 * then call connectService. The faceManager, isConnect and callback fields link that sequence to
 * the service's callbacks. The class also has two helpers: one creates a file through a root
 * shell, and one lists the roots of removable or secondary storage.
 */
package com.pelnofen.facedemo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.FaceServiceConnectionListener;
import cn.com.pelnofen.faceservice.export.IFaceServiceCallback;
import cn.com.pelnofen.faceservice.export.ServiceNotFoundException;
import cn.com.pelnofen.faceservice.export.enums.DetectFaceOrientPriority;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.util.ConfigUtil;
import com.pelnofen.temperUsb.TemperDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlashActivity extends BaseActivity {

    private static final String TAG = "ChooseFunctionActivity";
    /**
     * All four are checked together, and if any one is missing, all four are requested again.
     */
    private static final String NEEDED_PERMISSIONS[] = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };//定义权限字段
    /**
     * afterRequestPermission matches this code to tell this request apart from others.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private FaceManager faceManager;
    TemperDriver temperDriver;
    /**
     * This is the request code that askPermission passes to startActivityForResult for the overlay
     * settings screen.
     */
    private int SYSTEM_ALERT_WINDOW_PERMISSION = 200;
    public void askPermission() {
        // From doc: "If the app targets API level 23+ the app must
        // use the Settings.ACTION_MANAGE_OVERLAY_PERMISSION intent
        // to ask for permission from the user."
        String packageName = getPackageName();
        // The "package:" URI opens the overlay setting for this app only, not the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + packageName));
        startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_flash);
        ApplicationInfo applicationInfo = getApplicationInfo();
        Log.i(TAG, "onCreate: " + applicationInfo.nativeLibraryDir);

        // canDrawOverlays exists only from API 23, so the version is checked first; the settings
        // screen opens without blocking, and onCreate carries on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            askPermission();
        }
        // If any permission is missing, onCreate stops here; initView runs once they are granted.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
            return;
        } else {
            if (faceManager == null) {
                faceManager = new FaceManager(this);
            }
            // Unregistering and disconnecting an existing connection before binding again keeps
            // the same callback from being registered twice.
            if (isConnect) {
                faceManager.unregisterCallback(callback);
                faceManager.disconnectService();
            }
            // The listener is set before connectService, so it is in place when the bind
            // completes; it marks the connection live and registers the callback.
            faceManager.setFaceServiceConnectionListener(new FaceServiceConnectionListener() {
                @Override
                public void onServiceConnected() {
                    Log.e(TAG, "onServiceConnected");
                    isConnect = true;
                    faceManager.registerCallback(callback);
                }

                @Override
                public void onServiceDisconnected() {

                }
            });
            // If the face service package is not installed, connectService throws and only a toast
            // is shown, and nothing is bound.
            try {
                //绑定FaceService
                faceManager.connectService();
            } catch (ServiceNotFoundException e) {
                this.showToast("faceservice apk not install");
            }
        }

        // This is reached only when every permission was already granted; otherwise
        // afterRequestPermission calls initView.
        initView();
    }


    /**
     * Runs "touch" as user 0 through su and waits for it to exit, then returns everything the
     * process wrote to stderr. The result is an empty string when there was no error output or
     * when exec or waitFor threw.
     */
    public static String createFile(String fullPathAndFilename) {
        String returnValue = "";
        try {
            Process process = Runtime.getRuntime().exec(
                    new String[]{"su", "0","touch", fullPathAndFilename});
            //blocking until finished
            process.waitFor();

            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String s;
            // Each stderr line is added with a trailing newline, so one error line "x" gives
            // "x\n".
            while ((s = errorReader.readLine()) != null) {
                returnValue += s + "\n";
            }
            // The process has exited; this closes its three streams.
            process.destroy();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * 激活按钮点击事件
     */
    public void activeEngine(View view) {
        // Same connect sequence as in onCreate, reached from the activate button or after
        // permissions are granted.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            if (faceManager == null) {
                faceManager = new FaceManager(this);
            }
            if (isConnect) {
                faceManager.unregisterCallback(callback);
                faceManager.disconnectService();
            }
            faceManager.setFaceServiceConnectionListener(new FaceServiceConnectionListener() {
                @Override
                public void onServiceConnected() {
                    Log.e(TAG, "onServiceConnected");
                    isConnect = true;
                    faceManager.registerCallback(callback);
                }

                @Override
                public void onServiceDisconnected() {

                }
            });
            try {
                //绑定FaceService
                faceManager.connectService();
            } catch (ServiceNotFoundException e) {
                this.showToast("faceservice apk not install");
            }
        }
    }

    @Override
    protected boolean checkPermissions(String[] neededPermissions) {
        // A null or empty list counts as all granted.
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            // The &= keeps checking every permission, and the result stays true only if each one
            // is PERMISSION_GRANTED.
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    void afterRequestPermission(int requestCode, boolean isAllGranted) {
        // Results for any other request code are ignored here.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isAllGranted) {
                // A null view is passed, and activeEngine never reads its parameter.
                activeEngine(null);
                initView();
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Each call checks the "all" radio button and saves ASF_OP_ALL_OUT through ConfigUtil,
     * whatever was chosen before.
     */
    private void initView() {
        //检测方向优先级
        RadioGroup radioGroupOrient = findViewById(R.id.radio_group_ft_orient);
        RadioButton rbOrient0 = findViewById(R.id.rb_orient_0);
        RadioButton rbOrient90 = findViewById(R.id.rb_orient_90);
        RadioButton rbOrient180 = findViewById(R.id.rb_orient_180);
        RadioButton rbOrient270 = findViewById(R.id.rb_orient_270);
        RadioButton rbOrientAll = findViewById(R.id.rb_orient_all);
        rbOrientAll.setChecked(true);
        ConfigUtil.setFtOrient(this, DetectFaceOrientPriority.ASF_OP_ALL_OUT);
    }

    /**
     * Set true in onServiceConnected. onCreate and activeEngine check it to tear down the old
     * binding before connecting again.
     */
    private boolean isConnect = false;
    /**
     * A single stub instance is kept so that unregisterCallback gets the same object that
     * registerCallback was given.
     */
    private IFaceServiceCallback.Stub callback = new IFaceServiceCallback.Stub() {
        @Override
        public void onServiceInitFinished(int initResult) throws RemoteException {
            Log.e(TAG, "onServiceInitFinished : " + initResult);
            FaceManager.setDebug(true);
            // A result of 0 means success; any other value is put into the failure message.
            if (initResult == 0) {
                showToast(getString(R.string.active_success));
                // The 3000 ms wait happens on a new thread, so the calling thread is not held
                // while it waits; the activity is then started from the application context.
                Thread myThread = new Thread() {

                    @Override
                    public void run() {
                        try {
                            sleep(3000);
                            Intent login = new Intent(getApplicationContext(), FaceCompareActivity.class);
                            startActivity(login);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                myThread.start();

            } else {
                showToast(getString(R.string.active_failed, initResult));
            }
        }
    };

    /**
     * Returns the root paths of removable or secondary storage volumes, using different sources
     * depending on the API level.
     */
    public String[] getStorageDirectories() {
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> temp = new ArrayList<>();
            // Multiple SD-CARD devices
            for (File file : getExternalFilesDirs(null)) {
                String applicationData = null;
                try {
                    // Cutting at "/Android" leaves the volume root, e.g.
                    // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234". A
                    // null entry from getExternalFilesDirs throws here, and the catch leaves
                    // applicationData null, so that entry is skipped.
                    applicationData = file.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // && binds tighter than ||, so a path is kept when it is non-null and either
                // removable (API 21+) or listed in SECONDARY_STORAGE; the primary built-in volume
                // is kept only if the variable lists it.
                if (applicationData != null
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                        || (rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(applicationData)))) {
                    temp.add(applicationData);
                }
            }
            return temp.toArray(new String[0]);
        }

        else {
            // Before KitKat, only the SECONDARY_STORAGE variable is used, split on ':'. The set
            // removes duplicates, and a missing or empty variable gives an empty array.
            final Set<String> availableDirectories = new HashSet<>();
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(availableDirectories, rawSecondaryStorages);
            }
            return availableDirectories.toArray(new String[availableDirectories.size()]);
        }
    }

}
