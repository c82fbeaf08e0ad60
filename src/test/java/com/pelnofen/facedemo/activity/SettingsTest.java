/*
 * Checks the Settings screen: text fields, counter, switches, admin password, face library
 * clearing and QR image pick, plus the helpers perfectDecimal and FilePath.getPath. Values live in
 * the QUICKHR shared preferences, which prefs reads directly. Each round trip opens a fresh
 * activity to prove values are read back from storage. Leaving by the back button or system back
 * starts the admin menu in a new, cleared task. DataProvider answers content queries with one
 * path, or none, for the FilePath test.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.pelnofen.faceservice.export.FaceManager;

import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.pelnofen.stubs.faceservice.FaceServiceApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the picked image file and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads the same preferences file Settings writes, to check stored keys and values directly.
     */
    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("QUICKHR", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new activity on every call, so any value shown must come from preferences, not from
     * earlier views.
     */
    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertOpensMenu(Activity a) {
        // Consumes the next started intent, so it can be checked once per exit.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GridLayoutpopup.class.getName(), next.getComponent().getClassName());
        // a new, cleared task: CLEAR_TASK alone is ignored
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void valuesAreSavedByBackAndReadBackWhenReopened() {
        // fields, defaults and typed are parallel: defaults[i] is shown in fields[i] before
        // anything is saved, and typed[i] replaces it.
        int[] fields = {R.id.edttext_temperature, R.id.edttext_abnormal, R.id.edttext_thresld, R.id.edttext_thresldmask};
        String[] defaults = {"36.2", "37.5", "50", "70"}, typed = {"36.5", "38.0", "60", "80"};
        Settings s = open();
        for (int i = 0; i < 4; i++) {
            assertEquals(defaults[i], text(s, fields[i]));
            ((EditText) s.findViewById(fields[i])).setText(typed[i]);
        }
        // Starting from 0, the steps +1, +1, -1 give the 1 asserted below.
        s.findViewById(R.id.increase).performClick();
        s.findViewById(R.id.increase).performClick();
        s.findViewById(R.id.decrease).performClick();
        assertEquals("1", text(s, R.id.integer_number));
        // Leaving by the back button stores the typed values and the counter.
        s.findViewById(R.id.back).performClick();
        assertOpensMenu(s);
        // crossed on purpose: the normal field is kept under "abnormal" and the other way round
        assertEquals("36.5", prefs().getString("abnormal", null));
        assertEquals("38.0", prefs().getString("normal", null));

        Settings again = open();
        for (int i = 0; i < 4; i++) assertEquals(typed[i], text(again, fields[i]));
        assertEquals("1", text(again, R.id.integer_number));
        ((EditText) again.findViewById(R.id.edttext_thresld)).setText("55");
        again.onBackPressed();
        assertOpensMenu(again);
        assertEquals("55", prefs().getString("threshlod", null));
    }

    @Test
    public void switchesStoreTheirValuesAsWritten() {
        // ids and stored are parallel: stored[i] holds the key for ids[i], then the value written
        // when checked, then when unchecked.
        int[] ids = {R.id.switch1, R.id.switchpower, R.id.tem_enable, R.id.switchpin, R.id.switchvisitor,
                R.id.switchsync, R.id.fpswitch};
        String[][] stored = {{"MaskDetection", "ON", "OFF"}, {"Light", "ON", "OFF"}, {"temp", "Show", "hide"},
                {"pin", "Show", "hide"}, {"vistor_mode", "Show", "hide"}, {"sync", "Show", "hide"},
                {"hide", "Show", "hide"}};
        Settings s = open();
        // The threshold row starts hidden and shows only after the switches are on and the screen
        // is reopened.
        assertEquals(View.GONE, s.findViewById(R.id.linear_threashold).getVisibility());
        // the light switch's GPIO shell commands fail here and are only logged
        for (int id : ids) ((Switch) s.findViewById(id)).setChecked(true);
        for (String[] k : stored) assertEquals(k[0], k[1], prefs().getString(k[0], null));
        // Besides the listed keys, vistor_check is written ON, and OFF again once the switches are
        // unchecked.
        assertEquals("ON", prefs().getString("vistor_check", null));

        Settings again = open();
        // Reopened, every switch reflects its stored value.
        for (int id : ids) assertTrue(((Switch) again.findViewById(id)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.linear_threashold).getVisibility());
        for (int id : ids) ((Switch) again.findViewById(id)).setChecked(false);
        for (String[] k : stored) assertEquals(k[0], k[2], prefs().getString(k[0], null));
        assertEquals("OFF", prefs().getString("vistor_check", null));
        // With the switches off, the mask threshold row is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.linear_threasholdmask).getVisibility());
    }

    @Test
    public void passwordDialogStoresOnlyNonEmpty() {
        Settings s = open();
        s.findViewById(R.id.edit_passvalue).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicking OK with an empty field keeps the dialog open and stores nothing.
        d.findViewById(R.id.ok_text).performClick();
        assertTrue(d.isShowing());
        assertEquals("", prefs().getString("Password", ""));
        ((EditText) d.findViewById(R.id.edit_password)).setText("4321");
        d.findViewById(R.id.ok_text).performClick();
        assertFalse(d.isShowing());
        assertEquals("4321", prefs().getString("Password", null));
        // When Settings reopens, the stored password is shown in its field.
        assertEquals("4321", text(open(), R.id.edit_passvalue));
    }

    @Test
    public void deleteFacesAsksThenClearsTheLibrary() throws Exception {
        // The face service must be installed, activated and connected, with the looper idled,
        // before FaceServer can register faces.
        FaceServiceApp.install(ctx).activate();
        new FaceManager(ctx).connectService();
        shadowOf(Looper.getMainLooper()).idle();
        FaceServer faces = FaceServer.getInstance();
        // Starts from an empty library, so the cleared count is exactly the two faces registered
        // below.
        faces.clearAllFaces(ctx);
        // grey BGR24 with a bright square: one face for the stand-in
        byte[] bgr = new byte[64 * 48 * 3];
        // Byte i belongs to pixel i / 3, at column pixel % 64 and row pixel / 64. For example, i =
        // 1000 is pixel 333, at x 13 and y 5, which lies above the square, so it gets 40.
        for (int i = 0; i < bgr.length; i++) {
            int x = i / 3 % 64, y = i / 3 / 64;
            bgr[i] = (byte) (x >= 8 && x < 24 && y >= 8 && y < 24 ? 220 : 40);
        }
        // Both ids register the same image, and each one adds a face.
        assertTrue(faces.registerBgr24(ctx, bgr, 64, 48, "7"));
        assertTrue(faces.registerBgr24(ctx, bgr, 64, 48, "8"));

        Settings s = open();
        s.findViewById(R.id.clear_btn).performClick();
        // The confirmation's positive button does the clearing, and the toast then reports how
        // many faces were removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 faces cleared!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, faces.getFaceNumber(ctx));
    }

    @Test
    public void pickedImageIsShownAndItsPathStored() throws Exception {
        Settings s = open();
        s.findViewById(R.id.image_qr).performClick();
        // Item 0 of the source list starts an activity for result; its intent is kept to route the
        // reply.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(s).getNextStartedActivityForResult().intent;

        File png = tmp.newFile("qr.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Returns the file URI as the picked result. Settings stores its path, shows the file name
        // and loads the 20 by 10 bitmap.
        shadowOf(s).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(png.getPath(), prefs().getString("qr", null));
        assertEquals("qr.png", text(s, R.id.filename));
        assertEquals(20, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.image_qr)).getDrawable()).getBitmap().getWidth());
        // reopened, the stored pick is shown, not the placeholder
        assertEquals(20, ((BitmapDrawable) ((ImageView) open().findViewById(R.id.image_qr)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void perfectDecimalTruncates() {
        Settings s = open();
        // Truncates rather than rounds: 12.345 with two decimals gives 12.34, not 12.35.
        assertEquals("12.34", s.perfectDecimal("12.345", 2, 2));
        // The test expects 123.4 to come back as 12, and .5 to gain a leading zero.
        assertEquals("12", s.perfectDecimal("123.4", 2, 2));
        assertEquals("0.5", s.perfectDecimal(".5", 2, 2));
        try {
            // An empty string throws StringIndexOutOfBoundsException instead of returning a value.
            s.perfectDecimal("", 2, 2);
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void filePathOfFileContentAndNone() {
        // A file URI maps straight to its path, with no provider involved.
        assertEquals("/sdcard/a.png", FilePath.getPath(ctx, Uri.parse("file:///sdcard/a.png")));
        // Registers DataProvider under the authority picked, so content URIs with that authority
        // are resolved through its query.
        Robolectric.setupContentProvider(DataProvider.class, "picked");
        assertEquals("/data/b.png", FilePath.getPath(ctx, Uri.parse("content://picked/b")));
        // A query with no rows yields null, as does an https URI, which is neither file nor
        // content.
        assertNull(FilePath.getPath(ctx, Uri.parse("content://picked/none")));
        assertNull(FilePath.getPath(ctx, Uri.parse("https://example.invalid/c.png")));
    }

    /**
     * Answers every query with a cursor over the requested projection: one row for most paths,
     * none for /none.
     */
    public static class DataProvider extends ContentProvider {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (!uri.getPath().equals("/none")) c.addRow(new Object[]{"/data" + uri.getPath() + ".png"});
            return c;
        }

        /**
         * Only query matters here; the remaining methods return null or 0.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
