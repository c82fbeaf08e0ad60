/*
 * A menu screen that makes sure the phone-state and storage permissions are granted, then connects
 * to the external face service through FaceManager. A connection listener sets isConnect and
 * registers the callback, which reports the service's init result as a toast. Without the
 * permissions, connection waits until the request result reaches afterRequestPermission, which
 * then runs activeEngine and initView. The button handlers start other activities. onDestroy
 * unregisters the callback and disconnects only if isConnect is set.
 */
package com.pelnofen.facedemo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.FaceServiceConnectionListener;
import cn.com.pelnofen.faceservice.export.IFaceServiceCallback;
import cn.com.pelnofen.faceservice.export.ServiceNotFoundException;
import cn.com.pelnofen.faceservice.export.enums.DetectFaceOrientPriority;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.util.ConfigUtil;

/**
 * Main menu of FaceDemo
 */
public class ChooseFunctionActivity extends BaseActivity {
    private static final String TAG = "ChooseFunctionActivity";

    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private FaceManager faceManager;
    private boolean isConnect = false;

    /**
     * Called by the service, not on the main thread, which is why it reports through showToast. A
     * result of 0 counts as success, and any other value is put into the failure message. Debug
     * logging is switched on at every init report.
     */
    private IFaceServiceCallback.Stub callback = new IFaceServiceCallback.Stub() {
        @Override
        public void onServiceInitFinished(int result) throws RemoteException {
            Log.e(TAG, "onServiceInitFinished : " + result);

            FaceManager.setDebug(true);
            // active success
            if (result == 0) {
                showToast(getString(R.string.active_success));
            } else { // active failed
                showToast(getString(R.string.active_failed, result));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_function);

        ApplicationInfo applicationInfo = getApplicationInfo();
        Log.i(TAG, "onCreate: " + applicationInfo.nativeLibraryDir);

        String[] neededPermissions = NEEDED_PERMISSIONS;
        // When permissions are missing, onCreate returns here. The connection then happens later
        // through afterRequestPermission, which then runs activeEngine and initView.
        boolean allGranted = checkPermissions(neededPermissions);
        if (!allGranted) {
            ActivityCompat.requestPermissions(this, neededPermissions, ACTION_REQUEST_PERMISSIONS);
            return;
        }


        // Created lazily so that a reconnect reuses the same manager.
        if (faceManager == null) {
            faceManager = new FaceManager(this);
        }

        //If the service has been already connect, unregister the call back and disconnect service
        if (isConnect) {
            faceManager.unregisterCallback(callback);
            faceManager.disconnectService();
        }

        // Replaces any earlier listener. isConnect becomes true only when this fires, which is
        // after connectService returns, so the callback is never registered before the service is
        // bound.
        faceManager.setFaceServiceConnectionListener(new FaceServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                Log.e(TAG, "onServiceConnected");

                isConnect = true;
                faceManager.registerCallback(callback);
            }

            // A disconnect from the service side leaves isConnect true.
            @Override
            public void onServiceDisconnected() {

            }
        });

        // ServiceNotFoundException means the face service package is not installed. The toast
        // reports this, and initView still runs afterward.
        try {
            faceManager.connectService();
        } catch (ServiceNotFoundException e) {
            showToast("faceservice apk not install");
        }

        initView();

    }


    /**
     * Only the all-orientations button is checked, and ASF_OP_ALL_OUT is saved through ConfigUtil
     * whatever the other buttons show.
     */
    private void initView() {
        RadioGroup radioGroup = findViewById(R.id.radio_group_ft_orient);
        RadioButton rOrient_0 = findViewById(R.id.rb_orient_0);
        RadioButton rOrient_90 = findViewById(R.id.rb_orient_90);
        RadioButton rOrient_180 = findViewById(R.id.rb_orient_180);
        RadioButton rOrient_270 = findViewById(R.id.rb_orient_270);
        RadioButton rOrient_All = findViewById(R.id.rb_orient_all);
        rOrient_All.setChecked(true);
        ConfigUtil.setFtOrient(this, DetectFaceOrientPriority.ASF_OP_ALL_OUT);
    }

    /**
     * These handlers take a View so they fit the click-handler signature, and each just starts the
     * named activity.
     */
    public void jumpToPreviewActivity(View v) {
        jumpTo(FaceAttrPreviewActivity.class);
    }

    public void jumpToSingleImageActivity(View v) {
        jumpTo(SingleImageActivity.class);
    }

    public void jumpToMultiImageActivity(View v) {
        jumpTo(MultiImageActivity.class);
    }

    public void jumpToIrFaceRecognizeActivity(View v) {
        jumpTo(IrRegisterAndRecognizeActivity.class);
    }

    public void registeremp(View v) {
        jumpTo(FaceManageActivity.class);
    }

    public void registeruser(View v) {
        jumpTo(Main2Activity.class);
    }

    //REMARK: employee verification demo
    public void compareActivity(View v) {
        compare(FaceCompareActivity.class);
    }

    // Connects to the face service and registers the callback
    public void activeEngine(View v) {
        // afterRequestPermission calls this with a null View, and the body never reads v. The
        // connect sequence repeats the one in onCreate.
        String[] neededPermissions = NEEDED_PERMISSIONS;
        boolean allGranted = checkPermissions(neededPermissions);
        if (!allGranted) {
            ActivityCompat.requestPermissions(this, neededPermissions, ACTION_REQUEST_PERMISSIONS);
            return;
        }


        if (faceManager == null) {
            faceManager = new FaceManager(this);
        }

        //If the service has been already connect, unregister the call back and disconnect service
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
            faceManager.connectService();
        } catch (ServiceNotFoundException e) {
            showToast("faceservice apk not install");
        }
    }

    /**
     * Granting leads to the same connect-and-init sequence that onCreate would have run. Denial
     * only shows a toast and does not ask again.
     */
    @Override
    void afterRequestPermission(int requestCode, boolean isAllGranted) {
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isAllGranted) {
                activeEngine(null);
                initView();
            } else {
                showToast(getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Both helpers start the given activity from this one, and compare does exactly what jumpTo
     * does.
     */
    void jumpTo(Class clazz) {
        Intent intent = new Intent(ChooseFunctionActivity.this, clazz);
        startActivity(intent);
    }
    void compare(Class clazz) {
        Intent intent = new Intent(ChooseFunctionActivity.this, clazz);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is unregistered and the service disconnected only after a successful
        // connection, and only if a manager exists.
        if (isConnect) {
            if (faceManager != null) {
                faceManager.unregisterCallback(callback);
                faceManager.disconnectService();
            }
        }
        // Cleared unconditionally so the flag never outlives this activity.
        isConnect = false;
        Log.i(TAG, "onDestroy ");

    }
}
