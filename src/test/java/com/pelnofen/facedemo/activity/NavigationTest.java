/*
 * Walks the app's navigation by clicking buttons and reading the intent each click starts from the
 * activity's shadow; a target is launched only when the test builds it explicitly. It covers the
 * compare screen's PIN and admin buttons, the admin menu's settings, employees and back actions,
 * and the admin password gate set from Settings. It also covers the function menu's seven buttons,
 * FaceManageActivity's company-id prompt, and registering a user through Main2Activity into the
 * local database. Each test builds fresh activities, so preferences written in one step are read
 * by the next screen.
 */
package com.pelnofen.facedemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.SwipeRecycle;
import com.pelnofen.facedemo.SwipeRecycleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Returns the next intent started after the click, or null when the click started nothing. The
     * password test relies on that null.
     */
    private static Intent clickAndNext(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void compareScreenReachesAdminMenuSettingsEmployeesAndPin() {
        FaceCompareActivity compare = Robolectric.buildActivity(FaceCompareActivity.class).setup().get();
        assertEquals(Pin_Activity.class.getName(), clickAndNext(compare, R.id.btn_pin).getComponent().getClassName());
        Intent admin = clickAndNext(compare, R.id.btn_admin);
        assertEquals(GridLayoutpopup.class.getName(), admin.getComponent().getClassName());

        // The admin intent is passed on, so the menu sees the extras the compare screen sent.
        GridLayoutpopup menu = Robolectric.buildActivity(GridLayoutpopup.class, admin).setup().get();
        assertEquals(Settings.class.getName(), clickAndNext(menu, R.id.btn_settings).getComponent().getClassName());
        assertEquals(SwipeRecycle.class.getName(), clickAndNext(menu, R.id.btn_employees).getComponent().getClassName());
        // Back on the menu does more than finish: it starts FaceCompareActivity again and marks
        // the menu finishing.
        menu.onBackPressed();
        assertEquals(FaceCompareActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    /** With no password stored the menu opens at once (the test above). */
    @Test
    public void adminMenuAsksForThePasswordSetInSettings() {
        // The password is entered through the Settings dialog, so it is stored the same way a user
        // would store it.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.edit_passvalue).performClick();
        Dialog set = ShadowDialog.getLatestDialog();
        ((EditText) set.findViewById(R.id.edit_password)).setText("4321");
        set.findViewById(R.id.ok_text).performClick();

        FaceCompareActivity compare = Robolectric.buildActivity(FaceCompareActivity.class).setup().get();
        // With a password stored, the admin click opens a dialog instead of starting the menu.
        assertNull(clickAndNext(compare, R.id.btn_admin));
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText password = ask.findViewById(R.id.edit_password);
        password.setText("1234");
        ask.findViewById(R.id.ok_text).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the dialog open for another try and starts nothing.
        assertTrue(ask.isShowing());
        assertNull(shadowOf(compare).getNextStartedActivity());

        // The same dialog and field are reused, showing that a retry works without reopening the
        // dialog.
        password.setText("4321");
        ask.findViewById(R.id.ok_text).performClick();
        assertFalse(ask.isShowing());
        assertEquals(GridLayoutpopup.class.getName(), shadowOf(compare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooseFunctionButtonsOpenTheirScreens() {
        ChooseFunctionActivity menu = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
        int[] buttons = {R.id.btn_preview, R.id.btn_single_image, R.id.btn_multi_image, R.id.btn_ir,
                R.id.btn_face_manage, R.id.btn_register_user, R.id.btn_compare};
        Class<?>[] targets = {FaceAttrPreviewActivity.class, SingleImageActivity.class, MultiImageActivity.class,
                IrRegisterAndRecognizeActivity.class, FaceManageActivity.class, Main2Activity.class,
                FaceCompareActivity.class};
        // buttons and targets are parallel arrays: the button at index i must start targets[i].
        for (int i = 0; i < buttons.length; i++) {
            Intent started = clickAndNext(menu, buttons[i]);
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
            // Only the first four targets are launched, to check that each title equals its
            // class's simple name. The rest are checked only by the intent they start.
            if (i < 4) {
                Activity plain = Robolectric.buildActivity(targets[i].asSubclass(Activity.class), started).setup().get();
                assertEquals(targets[i].getSimpleName(), plain.getTitle().toString());
            }
        }
    }

    @Test
    public void faceManageDoesTheEmployeeListWork() {
        // no company stored yet: the employee list asks for it first
        Robolectric.buildActivity(FaceManageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is an AlertDialog titled Set Company Id, shown once the looper has run.
        assertEquals("Set Company Id", shadowOf(ask).getTitle().toString());
    }

    @Test
    public void main2RegistersAUserAsRegisterEmployeeDoes() {
        Main2Activity reg = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Applies SwipeRecycleTest's offline helper to the activity before saving, so the save
        // path tested is the one taken under that helper's setup.
        SwipeRecycleTest.offline(reg);
        ((EditText) reg.findViewById(R.id.ed_empid)).setText("E7");
        ((EditText) reg.findViewById(R.id.ed_name)).setText("Asha");
        reg.findViewById(R.id.btn_save).performClick();
        // A new DatabaseHandler reads back the table, so the row must already be stored in the
        // database. The cursor is closed after counting.
        Cursor rows = new DatabaseHandler(reg).getAllData();
        assertEquals(1, rows.getCount());
        rows.close();
        // A successful save also finishes the registration screen.
        assertTrue(reg.isFinishing());
    }
}
