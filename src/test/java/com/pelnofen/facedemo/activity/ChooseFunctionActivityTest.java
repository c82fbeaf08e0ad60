/*
 * Exercises ChooseFunctionActivity's engine activation against an installed face-service app. On
 * first setup without permissions, the activity only requests them, so nothing is registered with
 * the service. Granting the permissions and replaying onRequestPermissionsResult triggers
 * activation, which fails with the not-activated error while the default orientation is selected
 * and saved. After the service is activated, the activate button reconnects, reports success and
 * holds exactly one callback, which destroying the activity releases.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.RadioButton;

import com.pelnofen.facedemo.R;
import com.pelnofen.stubs.faceservice.FaceServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseFunctionActivityTest {

    @Test
    public void activeEngineReconnectsAndReportsActivation() {
        Application app = RuntimeEnvironment.getApplication();
        FaceServiceApp svc = FaceServiceApp.install(app);
        // without permissions it only asks for them; granting them activates
        ActivityController<ChooseFunctionActivity> controller = Robolectric.buildActivity(ChooseFunctionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, svc.callbackCount());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permissions);
        // Request code 1 and three zeros (PERMISSION_GRANTED) imitate the system's reply for the
        // three permissions.
        controller.get().onRequestPermissionsResult(1, permissions, new int[]{0, 0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.active_failed, FaceServiceApp.ERR_NOT_ACTIVATED), ShadowToast.getTextOfLatestToast());
        // A failed activation still checks the all-orientation radio button and saves
        // ASF_OP_ALL_OUT under ftOrient in the FaceDemo preferences.
        assertTrue(((RadioButton) controller.get().findViewById(R.id.rb_orient_all)).isChecked());
        assertEquals("ASF_OP_ALL_OUT", app.getSharedPreferences("FaceDemo", Context.MODE_PRIVATE).getString("ftOrient", null));

        svc.activate();
        controller.get().findViewById(R.id.btn_active_engine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.active_success), ShadowToast.getTextOfLatestToast());
        // Reconnecting leaves exactly one callback registered, not one per attempt.
        assertEquals(1, svc.callbackCount());
        controller.destroy();
        // Destroying the activity must unregister its callback.
        assertEquals(0, svc.callbackCount());
    }
}
