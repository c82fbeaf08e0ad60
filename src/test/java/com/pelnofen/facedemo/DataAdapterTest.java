/*
 * Checks the list rows' delete and edit buttons while the list screen runs offline from the local
 * database. Delete has to remove the database row, the photo file and the registered face. Edit
 * opens Editemployee, whose save updates the row in place. Faces, the offline switch, the settle
 * wait and the row reader come from SwipeRecycleTest.
 */
package com.pelnofen.facedemo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.util.AraImageUtil;

import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.activity.Editemployee;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.pelnofen.stubs.faceservice.FaceServiceApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataAdapterTest {

    @After
    public void tearDown() {
        // Clearing the online check URL keeps the forced offline mode from reaching later tests.
        System.clearProperty("facedemo.onlineCheckUrl");
    }

    @Test
    public void deleteRemovesRowImageAndFacesAndEditSavesTheRow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FaceServiceApp.install(app).activate();
        new FaceManager(app).connectService();
        // Idling delivers the face service connection before FaceServer is used.
        shadowOf(getMainLooper()).idle();
        // The same JPEG bytes are saved as E1's photo file and registered as face E1, so delete
        // has both to remove.
        byte[] jpeg = SwipeRecycleTest.face(0xFF000000);
        File img = new File(Environment.getExternalStorageDirectory(), "Quick_HR/register/E1.jpg");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), jpeg);
        byte[] bgr = (byte[]) AraImageUtil.bitmapToImageData(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length),
                AraImageFormat.BGR24).getObject();
        assertTrue(FaceServer.getInstance().registerBgr24(app, bgr, 64, 64, "E1"));
        DatabaseHandler db = new DatabaseHandler(app);
        // The second row has card C2 and PIN 2222, which the final row check expects to survive
        // the edit.
        db.registeruser(121, "Alice", "E1.jpg", "E1", "", null, "1111", "");
        db.registeruser(122, "Bob", "E2.jpg", "E2", "C2", null, "2222", "");
        // A stored Id skips the company dialog, so the screen goes straight to its online check.
        SharedPrefUtils.putString(app, "Id", "12");
        // Loopback port 1 is expected to refuse connections. Together with offline() this ends the
        // online check at status 0, and the list then loads from the database.
        System.setProperty("facedemo.onlineCheckUrl", "http://127.0.0.1:1/");
        SwipeRecycleTest.offline(app);
        ActivityController<SwipeRecycle> c = Robolectric.buildActivity(SwipeRecycle.class).setup();
        SwipeRecycle a = c.get();
        SwipeRecycleTest.checked(a, 0);
        assertEquals("Alice/E1 Bob/E2", SwipeRecycleTest.rows(a));

        a.itemsContainerRV.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertFalse(img.exists());
        // A face count of 0 shows that delete also unregistered E1's face.
        assertEquals(0, FaceServer.getInstance().getFaceNumber(app));
        a.itemsContainerRV.getChildAt(1).findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Editemployee.class.getName(), edit.getComponent().getClassName());
        // The image extra carries the stored photo file name.
        assertEquals("E2.jpg", edit.getStringExtra("image"));
        Editemployee e = Robolectric.buildActivity(Editemployee.class, edit).setup().get();
        EditText name = e.findViewById(R.id.ed_name);
        assertEquals("Bob", name.getText().toString());
        name.setText("Robert");
        e.findViewById(R.id.btn_save).performClick();
        assertTrue(e.isFinishing());

        // Pausing and resuming reloads the list from the database, so it shows the edited name.
        c.pause().resume();
        SwipeRecycleTest.checked(a, 0);
        assertEquals("Robert/E2", SwipeRecycleTest.rows(a));
        Cursor row = db.getAllData();
        assertTrue(row.moveToFirst());
        // Reads columns 0, 4 and 6, which are id, card and PIN in registeruser order, plus the row
        // count. The edit must keep 122, C2 and 2222, and exactly one row remains after the
        // delete.
        assertEquals("122|C2|2222|1", row.getInt(0) + "|" + row.getString(4) + "|" + row.getString(6) + "|" + row.getCount());
    }
}
