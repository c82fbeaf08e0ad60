/*
 * Tests AraImageUtil's image helpers once a face service is bound: aligning bitmap sizes,
 * converting bitmaps to BGR24 and NV21 bytes and back, cropping and rotating raw data, and the
 * result codes for null or mismatched arguments. One coloured pixel at (10, 20) is followed
 * through each step by its byte offset. Each check therefore proves both the layout and the
 * channel order.
 */
package cn.com.pelnofen.faceservice.export.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.bean.ImageResult;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.enums.AraRotateDegree;

import com.pelnofen.stubs.faceservice.FaceServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AraImageUtilTest {
    /**
     * The three channels 200, 10 and 60 all differ, so a swapped byte order is caught.
     */
    private static final int RED = Color.rgb(200, 10, 60);

    @Test
    public void imageToolsOnTheBoundService() throws Exception {
        // iFaceService is a static field shared across tests. Clearing it shows that the helpers
        // need a bound service and throw NullPointerException without one.
        AraImageUtil.iFaceService = null;
        try {
            AraImageUtil.getAlignedBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false);
            fail();
        } catch (NullPointerException expected) {
        }
        FaceServiceApp.install(RuntimeEnvironment.getApplication());
        // connectService binds asynchronously. Idling the main looper delivers the connection
        // before the helpers are used.
        new FaceManager(RuntimeEnvironment.getApplication()).connectService();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = Bitmap.createBitmap(641, 479, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(10, 20, RED);
        // With true, the width 641 is cut to 640, a multiple of 4. With false, the width is padded
        // up to 644 and the height 479 up to 480, and pixels keep their coordinates.
        assertEquals(640, AraImageUtil.getAlignedBitmap(bitmap, true).getWidth());
        Bitmap aligned = AraImageUtil.getAlignedBitmap(bitmap, false);
        assertEquals(644, aligned.getWidth());
        assertEquals(480, aligned.getHeight());
        assertEquals(RED, aligned.getPixel(10, 20));

        // 644x480 BGR24 is above PARAMS_MAX_LENGTH: data goes both ways through files
        ImageResult bgr = AraImageUtil.bitmapToImageData(aligned, AraImageFormat.BGR24);
        byte[] data = (byte[]) bgr.getObject();
        assertTrue(data.length > FaceManager.PARAMS_MAX_LENGTH);
        // BGR24 stores 3 bytes per pixel, row by row. (20 * 644 + 10) * 3 = 38670, which holds
        // blue 60, then green 10, then red 200.
        int at = (20 * 644 + 10) * 3;
        assertArrayEquals(new byte[]{60, 10, (byte) 200}, new byte[]{data[at], data[at + 1], data[at + 2]});
        ImageResult back = AraImageUtil.imageDataToBitmap(data, 644, 480, AraImageFormat.BGR24);
        assertEquals(RED, ((Bitmap) back.getObject()).getPixel(10, 20));
        // The temporary file used for the large data is removed once the call returns.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "faceservice/tmp/imageDataToBitmap").exists());

        ImageResult crop = AraImageUtil.cropImage(data, 644, 480, new Rect(8, 16, 24, 32), AraImageFormat.BGR24);
        byte[] cropped = (byte[]) crop.getObject();
        // Rect(8, 16, 24, 32) is 16 by 16. Pixel (10, 20) becomes (2, 4), and byte +2 of it is red
        // 200.
        assertEquals(16 * 16 * 3, cropped.length);
        assertEquals((byte) 200, cropped[(4 * 16 + 2) * 3 + 2]);
        ImageResult bigCrop = AraImageUtil.cropImage(data, 644, 480, new Rect(4, 0, 644, 480), AraImageFormat.BGR24);
        // Cropping x from 4 to 644 gives a width of 640, so the pixel moves to (6, 20) and its
        // first byte is blue 60.
        assertEquals(60, ((byte[]) bigCrop.getObject())[(20 * 640 + 6) * 3]);

        // 90 degrees clockwise: (x, y) goes to (479 - y, x) of a 480x644 image
        ImageResult rotated = AraImageUtil.rotateImage(data, 644, 480, AraRotateDegree.DEGREE_90, AraImageFormat.BGR24);
        // (10, 20) maps to (459, 10) in the 480-wide result, at offset (10 * 480 + 459) * 3.
        assertEquals(60, ((byte[]) rotated.getObject())[(10 * 480 + 459) * 3]);

        // small data stays in the call: NV21 round trip of a grey image
        Bitmap grey = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(90, 90, 90));
        byte[] nv21 = (byte[]) AraImageUtil.bitmapToImageData(grey, AraImageFormat.NV21).getObject();
        // NV21 is a full Y plane plus an interleaved VU plane of half that size: 8 * 4 + 8 * 4 / 2
        // = 48 bytes.
        assertEquals(48, nv21.length);
        Bitmap greyBack = (Bitmap) AraImageUtil.imageDataToBitmap(nv21, 8, 4, AraImageFormat.NV21).getObject();
        assertEquals(Color.rgb(90, 90, 90), greyBack.getPixel(7, 3));
        byte[] turned = (byte[]) AraImageUtil.rotateImage(nv21, 8, 4, AraRotateDegree.DEGREE_180, AraImageFormat.NV21).getObject();
        // A uniform image is unchanged by a 180 degree turn, so the bytes match exactly.
        assertArrayEquals(nv21, turned);

        // A null format, rect or degree yields code 4 rather than an exception.
        assertEquals(4, AraImageUtil.bitmapToImageData(grey, null).getCode());
        assertEquals(4, AraImageUtil.cropImage(nv21, 8, 4, null, AraImageFormat.NV21).getCode());
        assertEquals(4, AraImageUtil.rotateImage(nv21, 8, 4, null, AraImageFormat.NV21).getCode());
        // 48 bytes cannot fill an 8x8 NV21 image, which needs 96, so the call returns code 1.
        assertEquals(1, AraImageUtil.imageDataToBitmap(nv21, 8, 8, AraImageFormat.NV21).getCode());
    }
}
