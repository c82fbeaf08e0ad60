package com.pelnofen.facedemo.faceserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.util.AraImageUtil;

import com.pelnofen.stubs.faceservice.FaceServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceServerTest {

    /** A w x h BGR24 grey image with a bright square from (x, y) of side size; size 0 is no face. */
    private static byte[] image(int w, int h, int x, int y, int size) {
        // Three bytes per pixel, and pixel i sits at column i % w and row i / w. So image(64, 48,
        // 8, 8, 16) is 9216 bytes, with columns and rows 8 to 23 set to 220 and the rest set to
        // 40. With size 0 no column can satisfy both i % w >= x and i % w < x, so the whole image
        // is 40.
        byte[] bgr = new byte[w * h * 3];
        for (int i = 0; i < w * h; i++) {
            boolean face = i % w >= x && i % w < x + size && i / w >= y && i / w < y + size;
            bgr[i * 3] = bgr[i * 3 + 1] = bgr[i * 3 + 2] = (byte) (face ? 220 : 40);
        }
        return bgr;
    }

    @Test
    public void registersFacesThroughTheServiceAndClearsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FaceServer faceServer = FaceServer.getInstance();
        // FaceServer is one shared instance, so stored faces are cleared first; the later count of
        // 2 then depends only on this test.
        faceServer.clearAllFaces(context);
        AraImageUtil.iFaceService = null;
        assertFalse(faceServer.registerBgr24(context, image(64, 48, 8, 8, 16), 64, 48, "nobody"));

        FaceServiceApp.install(context).activate();
        new FaceManager(context).connectService();
        // Runs the main-looper tasks queued by the bind, so the service connection is in place
        // before the registrations below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(faceServer.registerBgr24(context, image(64, 48, 0, 0, 0), 64, 48, "blank"));
        assertTrue(faceServer.registerBgr24(context, image(64, 48, 8, 8, 16), 64, 48, "1001"));
        // 640x480 BGR24 goes to the service through a file
        assertTrue(faceServer.registerBgr24(context, image(640, 480, 200, 100, 120), 640, 480, "1002"));
        assertEquals(2, faceServer.getFaceNumber(context));
        // clearAllFaces returns how many faces it removed, here the two just registered.
        assertEquals(2, faceServer.clearAllFaces(context));
        assertEquals(0, faceServer.getFaceNumber(context));
    }
}
