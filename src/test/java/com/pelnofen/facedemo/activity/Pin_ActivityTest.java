/*
 * Tests PIN clock-in on Pin_Activity, both offline against the local database and online against a
 * local HR server. offline removes the active network and registers user E7 with PIN 1234 locally.
 * online starts the server with the same user, logs in through Retrofit and stores the company id
 * and key in shared preferences for the activity. submit types an id and PIN, clicks submit and
 * idles the looper. Online answers arrive on other threads, so await polls in real time. tearDown
 * stops any server a test started.
 */
package com.pelnofen.facedemo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.API.APIUrl;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.R;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.stubs.hrserver.HrServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// showPopupcard posts triggerRebirth (Runtime.exit) 5 s later: no test lets the looper clock reach it.
@RunWith(RobolectricTestRunner.class)
public class Pin_ActivityTest {
    /**
     * The application context shared by the helpers. Preferences and database rows written through
     * it are what the activity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by online. It stays null in offline tests, hence the check in tearDown.
     */
    private HrServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private Pin_Activity submit(Pin_Activity a, String id, String pin) {
        a.emp_id.setText(id);
        a.emp_pin.setText(pin);
        a.text_submit.performClick();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private Pin_Activity offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Registers id E7 with name Asha and PIN 1234. The remaining fields are empty or null.
        new DatabaseHandler(app).registeruser(1, "Asha", "", "E7", "", null, "1234", "");
        return Robolectric.buildActivity(Pin_Activity.class).setup().get();
    }

    // Logs in as the app does, so the stored key is one the stand-in issued.
    private Pin_Activity online() throws Exception {
        server = HrServer.start();
        server.addCompany("12", "secret", "Acme");
        server.addUser("12", "E7", "Asha", "1234", null);
        // The instance is discarded and built only for its effect on APIUrl.baseURL, which is read
        // on the next line.
        new APIUrl(app);
        APIService api = new Retrofit.Builder().baseUrl(APIUrl.baseURL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        // Id and AccessToken are what the activity sends as comp_id and authKey, as the server-log
        // checks below show.
        SharedPrefUtils.putString(app, "Id", "12");
        SharedPrefUtils.putString(app, "AccessToken", api.getlogin("12", "secret").execute().body().getAuthKey());
        return Robolectric.buildActivity(Pin_Activity.class).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Waits in real time for the HTTP answer; idle() never moves the looper clock.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 passes of 25 ms, about 10 s in all, stopping as soon as the condition holds.
        // The final assert turns a timeout into a failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void offlineRightPinLogsSpeaksAndShowsPopup() {
        Pin_Activity a = submit(offline(), "E7", "1234");
        Cursor log = a.myDb.getlogData();
        assertEquals(1, log.getCount());
        assertTrue(log.moveToFirst());
        // Columns 1, 6 and 7 of the first log row must hold the name, 0 and the employee id.
        assertEquals("Asha|0|E7", log.getString(1) + "|" + log.getString(6) + "|" + log.getString(7));
        // Two utterances are expected: a greeting with the name and the clock confirmation.
        assertEquals("[hello Asha Login, Hello Clock  success]", shadowOf(a.textToSpeech).getSpokenTextList().toString());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Asha", text(d, R.id.emp_name));
        assertEquals("Welcome", text(d, R.id.text_welcome));
        // The id field is cleared after a successful clock-in, ready for the next entry.
        assertEquals("", a.emp_id.getText().toString());
    }

    @Test
    public void emptyIdOrWrongPinChangesNothing() {
        Pin_Activity a = submit(offline(), "", "1234");
        assertEquals("user id  mandatory ", ShadowToast.getTextOfLatestToast());
        submit(a, "E7", "9999");
        // Neither the missing id nor the wrong PIN logs a row or shows a popup.
        assertEquals(0, a.myDb.getlogData().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlineClockInThenOutShowsServerAnswer() throws Exception {
        Pin_Activity a = submit(online(), "E7", "1234");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog in = ShadowDialog.getLatestDialog();
        assertEquals("Asha", text(in, R.id.emp_name));
        assertEquals("Welcome", text(in, R.id.text_welcome));
        // The first request the server recorded; its fields show what the activity posts on
        // clock-in.
        Map<String, String> rec = server.logs().get(0);
        assertEquals("12", rec.get("comp_id"));
        assertEquals(SharedPrefUtils.getStringPrefs(a, "AccessToken"), rec.get("authKey"));
        // Expects id and PIN as typed, is_pin_required 1, action_type pwd, temperature 0.0 and
        // log_status in.
        assertEquals("E7|1234|1|pwd|0.0|in", rec.get("user_id") + "|" + rec.get("user_pin") + "|"
                + rec.get("is_pin_required") + "|" + rec.get("action_type") + "|" + rec.get("temperature")
                + "|" + rec.get("log_status"));
        // serial_number is the device's ANDROID_ID.
        assertEquals(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID), rec.get("serial_number"));
        // log_time is a timestamp in yyyy-MM-dd HH:mm:ss form.
        assertTrue(rec.get("log_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A second submit for the same user becomes a clock-out: the server records out, and the
        // popup says Goodbye.
        submit(a, "E7", "1234");
        // Waits for a different dialog instance, because the clock-in popup stays the latest
        // dialog until the answer arrives.
        await(() -> ShadowDialog.getLatestDialog() != in);
        assertEquals("Asha", text(ShadowDialog.getLatestDialog(), R.id.emp_name));
        assertEquals("Goodbye", text(ShadowDialog.getLatestDialog(), R.id.text_welcome));
        assertEquals("Hello clock out success", shadowOf(a.textToSpeech).getLastSpokenText());
        assertEquals("out", server.logs().get(1).get("log_status"));
    }

    @Test
    public void onlineFailureIsShown() throws Exception {
        // A wrong PIN online is rejected: the server's message appears as a toast, with no popup
        // and no recorded log.
        submit(online(), "E7", "0000");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.logs().size());
    }
}
