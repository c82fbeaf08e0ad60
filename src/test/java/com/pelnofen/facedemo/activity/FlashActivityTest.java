/*
 * Tests FlashActivity's startup. It connects to the face service, reports activation status by
 * toast, stores the default tracking orientation, then asks for the overlay permission and moves
 * on to FaceCompareActivity after a delay. Camera, phone and storage permissions are granted
 * before each test, so launch goes straight to activation. It also checks getStorageDirectories,
 * which lists the roots of removable volumes.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.pelnofen.faceservice.export.util.AraImageUtil;

import com.pelnofen.facedemo.R;
import com.pelnofen.stubs.faceservice.FaceServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * setup runs the activity through its create and resume lifecycle. Idling then runs the work
     * it posted to the main looper, such as the status toast.
     */
    private void launch() {
        Robolectric.buildActivity(FlashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchActivatedOpensFaceCompareAfterThreeSeconds() throws Exception {
        FaceServiceApp.install(app).activate();
        // Taken before launch, so the delay check below measures from the moment the activity
        // starts.
        long start = System.currentTimeMillis();
        launch();
        assertEquals(app.getString(R.string.active_success), ShadowToast.getTextOfLatestToast());
        // A successful launch leaves the shared face-service handle set.
        assertNotNull(AraImageUtil.iFaceService);
        assertEquals("ASF_OP_ALL_OUT", app.getSharedPreferences("FaceDemo", Context.MODE_PRIVATE).getString("ftOrient", null));
        // the overlay permission screen first, then FaceCompareActivity from the 3 s thread
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(app).getNextStartedActivity().getAction());
        Intent next = null;
        // Allows up to 8 s for a start that comes about 3 s after launch. Each pass sleeps in real
        // time, because the delay runs off the main thread, then idles the looper so the posted
        // start is recorded.
        while (next == null && System.currentTimeMillis() - start < 8000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        // Proves the next screen was not opened before the 3 s delay.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(FaceCompareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notActivatedOrNotInstalledShowsWhy() {
        FaceServiceApp.install(app);
        launch();
        assertEquals(app.getString(R.string.active_failed, FaceServiceApp.ERR_NOT_ACTIVATED), ShadowToast.getTextOfLatestToast());
        FaceServiceApp.uninstall(app);
        launch();
        // Once the service app is uninstalled, the toast changes from the activation error to the
        // not-installed message.
        assertEquals("faceservice apk not install", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDirectoriesAreTheRemovableVolumeRoots() {
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).get();
        // With no removable volume, the result is an empty array, not null.
        assertArrayEquals(new String[0], activity.getStorageDirectories());
        File files = activity.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(files, true);
        // The expected root is the app files path cut before "/Android", so
        // /storage/x/Android/data/app/files gives /storage/x.
        assertArrayEquals(new String[]{files.getPath().split("/Android")[0]}, activity.getStorageDirectories());
    }
}
