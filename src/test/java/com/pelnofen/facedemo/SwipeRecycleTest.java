/*
 * Drives the employee list screen, SwipeRecycle, end to end against an HrServer started for each
 * test and a bound face service. It covers first-run company login through a dialog, fetching
 * users and registering their faces, falling back to the local database offline, search, and the
 * edit and register screens writing back to the server. Network work runs on real threads, so
 * tests poll with await while idling the main looper, and use checked to wait out the screen's
 * online check before asserting. Preferences and the database hold only what each test stores.
 */
package com.pelnofen.facedemo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.pelnofen.faceservice.export.FaceManager;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.API.APIUrl;
import com.pelnofen.facedemo.Database.DatabaseHandler;
import com.pelnofen.facedemo.activity.Editemployee;
import com.pelnofen.facedemo.activity.GridLayoutpopup;
import com.pelnofen.facedemo.activity.RegisterEmployee;
import com.pelnofen.facedemo.constants.SharedPrefUtils;
import com.pelnofen.facedemo.faceserver.FaceServer;
import com.pelnofen.facedemo.model.Employees_resp_data;
import com.pelnofen.stubs.faceservice.FaceServiceApp;
import com.pelnofen.stubs.hrserver.HrServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeRecycleTest {
    private Context app;
    /**
     * Started in setUp and stopped in tearDown, so every test sees only the companies and users
     * added for it.
     */
    private HrServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HrServer.start();
        // Company 12 with this password is the account most tests log in with; its auth key comes
        // from getlogin.
        server.addCompany("12", "secret", "Acme");
        server.addUser("12", "E1", "Alice", "1111", face(Color.BLACK));
        // 86400000 ms is one day, so E2's inactive date lies a day ahead in local time. The lists
        // show E2 but never E3, whose date is past and which has no photo.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        server.addUser("12", "E2", "Bob", "2222", face(Color.BLUE), "0", tomorrow);
        server.addUser("12", "E3", "Carl", "3333", null, "0", "2000-01-01");
        FaceServiceApp.install(app).activate();
        new FaceManager(app).connectService();
        // Idling delivers the face service connection, so FaceServer works before any screen
        // opens.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        // The online check URL is cleared so a test that forced offline mode does not leak into
        // the next one.
        System.clearProperty("facedemo.onlineCheckUrl");
    }

    /** A 64x64 JPEG: a square of the colour on white, which the face service finds as a face. */
    static byte[] face(int color) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // The coloured square covers pixels 16 to 47 on both axes, a 32x32 block centred in the
        // 64x64 image.
        for (int y = 16; y < 48; y++) for (int x = 16; x < 48; x++) b.setPixel(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Polls up to 400 times, 25 ms apart, which is about 10 s. Main looper work runs between
     * polls, so results posted from background threads get delivered. The final assert fails the
     * test on timeout.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the real-thread online check end with the status, then the 2 s the app waits for it pass. */
    static void checked(SwipeRecycle a, int status) throws InterruptedException {
        await(() -> a.networkstatus == status);
        // idleFor advances the main looper clock and runs the callbacks the screen posted with a 2
        // s delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Lays the list out in a 480x2000 area so the RecyclerView binds its rows, then joins each
     * row's name and employee id as name/id, separated by spaces. Rows below 2000 px are not
     * counted, and an empty list gives "".
     */
    static String rows(SwipeRecycle a) {
        RecyclerView rv = a.itemsContainerRV;
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(((TextView) rv.getChildAt(i).findViewById(R.id.text_id)).getText()).append('/')
                    .append(((TextView) rv.getChildAt(i).findViewById(R.id.text_regid)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Builds a Retrofit client on the app's base URL so tests can call the server directly. The
     * APIUrl instance is discarded; only the static baseURL its constructor leaves behind is used.
     */
    static APIService api() {
        new APIUrl(RuntimeEnvironment.getApplication());
        return new Retrofit.Builder().baseUrl(APIUrl.baseURL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
    }

    /**
     * Clears the active network so the connectivity check reports no connection. Tests pair this
     * with an unreachable online check URL so both checks see offline.
     */
    public static void offline(Context app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Presses save, waits until the screen finishes after its server call, and then checks the
     * latest toast, which carries the server's outcome.
     */
    private static void save(Activity screen, String message) throws InterruptedException {
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Fills the company dialog (company id, password, device id) and presses OK. */
    private static EditText submitDialog(String... values) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(d).getView();
        // The first three children of the dialog view are taken as company id, password and device
        // id, in that order. A layout change there breaks every test that uses this helper.
        for (int i = 0; i < 3; i++) ((EditText) form.getChildAt(i)).setText(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK click posted, including any field error.
        shadowOf(getMainLooper()).idle();
        // Returning field 0 lets callers read a validation error set on the company id.
        return (EditText) form.getChildAt(0);
    }

    @Test
    public void firstRunLogsInSyncsRegistersFacesAndLists() throws Exception {
        // With no Id stored, setup brings up the company dialog that submitDialog fills.
        ActivityController<SwipeRecycle> c = Robolectric.buildActivity(SwipeRecycle.class).setup();
        SwipeRecycle a = c.get();
        // An empty company id is refused on the spot with an error on that field.
        assertEquals("Please enter Username.", submitDialog("", "secret", "D1").getError().toString());
        // Pausing and resuming shows the dialog again for the next attempt.
        c.pause().resume();
        submitDialog("12", "wrong", "D1");
        checked(a, 200);
        // The sleep lets the login thread finish. A wrong password must leave the Id preference
        // empty.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals("", SharedPrefUtils.getStringPrefs(a, "Id"));

        c.pause().resume();
        submitDialog("12", "secret", "D1");
        checked(a, 200);
        // Faces for E1 and E2 are registered from the downloaded photos, while E3 is skipped.
        await(() -> FaceServer.getInstance().getFaceNumber(a) == 2 && a.emplistAdapter != null);
        assertEquals("Acme", SharedPrefUtils.getStringPrefs(a, "NAME"));
        assertEquals("D1", SharedPrefUtils.getStringPrefs(a, "deviceid"));
        assertEquals("Alice/E1 Bob/E2", rows(a));
        // Coming back to the list fetches no archive again, which would empty the register folder.
        File kept = new File(a.DirectoryName, "E9.jpg");
        Files.write(kept.toPath(), face(Color.RED));
        // Keeping the old adapter lets the await below detect the reload by identity.
        DataAdapter first = a.emplistAdapter;
        c.pause().resume();
        // The reload is posted with a 2 s delay, so the clock is advanced before waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> a.emplistAdapter != first);
        assertTrue(kept.exists());

        // Search matches case-insensitively on the name (ALI) and on the employee id (e2), and an
        // empty query restores the full list.
        a.searchView.setQuery("ALI", false);
        assertEquals("Alice/E1", rows(a));
        a.searchView.setQuery("e2", false);
        assertEquals("Bob/E2", rows(a));
        a.searchView.setQuery("", false);
        assertEquals("Alice/E1 Bob/E2", rows(a));

        // The back button leaves the list for GridLayoutpopup.
        a.findViewById(R.id.back).performClick();
        assertEquals(GridLayoutpopup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunsRefreshFromServerOnlineAndListStoredUsersOffline() throws Exception {
        // A valid key is fetched directly, but a stale one is stored first, next to one old row
        // E9, so the first load is rejected.
        String key = api().getlogin("12", "secret").execute().body().getAuthKey();
        SharedPrefUtils.putString(app, "Id", "12");
        SharedPrefUtils.putString(app, "AccessToken", "stale");
        new DatabaseHandler(app).registeruser(129, "Old", "E9.jpg", "E9", "", null, "9", "");
        ActivityController<SwipeRecycle> c = Robolectric.buildActivity(SwipeRecycle.class).setup();
        SwipeRecycle a = c.get();
        checked(a, 200);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // With the stale key, the users call builds no adapter and leaves the local row untouched.
        assertEquals(null, a.emplistAdapter);
        assertEquals(1, a.myDb.getAllData().getCount());
        // The progress dialog must still be dismissed after the rejected call.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // With the real key, the next resume loads the server's list in place of E9.
        SharedPrefUtils.putString(app, "AccessToken", key);
        c.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> a.emplistAdapter != null);
        assertEquals("Alice/E1 Bob/E2", rows(a));

        // Offline on both checks, the register screen saves E5 locally and finishes at once,
        // without waiting for a server call.
        System.setProperty("facedemo.onlineCheckUrl", "http://127.0.0.1:1/");
        offline(app);
        a.findViewById(R.id.fab).performClick();
        Intent fab = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterEmployee.class.getName(), fab.getComponent().getClassName());
        RegisterEmployee reg = Robolectric.buildActivity(RegisterEmployee.class, fab).setup().get();
        ((EditText) reg.findViewById(R.id.ed_empid)).setText("E5");
        ((EditText) reg.findViewById(R.id.ed_name)).setText("Eve");
        ((EditText) reg.findViewById(R.id.ed_pin)).setText("5555");
        reg.findViewById(R.id.btn_save).performClick();
        assertTrue(reg.isFinishing());
        DataAdapter before = a.emplistAdapter;
        c.pause().resume();
        checked(a, 0);
        await(() -> a.emplistAdapter != before);
        // Offline, the list comes from the database, which now holds the server's E1 and E2 plus
        // E5. The server load therefore rewrote the stored rows.
        assertEquals("Alice/E1 Bob/E2 Eve/E5", rows(a));
    }

    @Test
    public void httpErrorAnswersToLoginAndUsersCrashNothing() throws Exception {
        // The stand-in answers 404 on a path it does not serve.
        System.setProperty("facedemo.apiUrl", System.getProperty("facedemo.apiUrl").replace("/hr/", "/gone/"));
        // With the /hr/ segment of the API URL replaced, the login and users calls both get 404
        // answers.
        ActivityController<SwipeRecycle> c = Robolectric.buildActivity(SwipeRecycle.class).setup();
        SwipeRecycle a = c.get();
        submitDialog("12", "secret", "D1");
        checked(a, 200);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // A failed login stores no Id.
        assertEquals("", SharedPrefUtils.getStringPrefs(a, "Id"));

        SharedPrefUtils.putString(app, "Id", "12");
        c.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With an Id stored, the users call also fails. The test passes once the progress dialog
        // is dismissed without a crash.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstRunWithNoActiveUserRegistersTheOthersFaces() throws Exception {
        // Company 13 has only F1, with status 0 and an inactive date far ahead. The screen still
        // registers F1's face and lists it, so a future inactive date counts as listable.
        server.addCompany("13", "pass", "Beta");
        server.addUser("13", "F1", "Fay", "4444", face(Color.BLACK), "0", "2999-01-01");
        SwipeRecycle a = Robolectric.buildActivity(SwipeRecycle.class).setup().get();
        submitDialog("13", "pass", "D1");
        checked(a, 200);
        await(() -> FaceServer.getInstance().getFaceNumber(a) == 1 && a.emplistAdapter != null);
        assertEquals("Fay/F1", rows(a));
    }

    @Test
    public void onlineEditsAndAdditionsReachTheServerAndStayAfterTheNextLoad() throws Exception {
        String key = api().getlogin("12", "secret").execute().body().getAuthKey();
        SharedPrefUtils.putString(app, "Id", "12");
        SharedPrefUtils.putString(app, "AccessToken", key);
        // A local photo for E2 exists before the list loads. After the edit, the server's photo
        // link has to serve exactly these bytes, which shows the edit uploads the stored file.
        File photo = new File(FaceServer.ROOT_PATH + "/register/E2.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), face(Color.RED));
        ActivityController<SwipeRecycle> c = Robolectric.buildActivity(SwipeRecycle.class).setup();
        SwipeRecycle a = c.get();
        checked(a, 200);
        await(() -> a.emplistAdapter != null);
        assertEquals("Alice/E1 Bob/E2", rows(a));

        a.itemsContainerRV.getChildAt(1).findViewById(R.id.btn_edit).performClick();
        // The intent started by the row's edit button is handed directly to the new Editemployee.
        Editemployee edit = Robolectric.buildActivity(Editemployee.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.ed_name)).setText("Robert");
        ((EditText) edit.findViewById(R.id.ed_card)).setText("C2");
        save(edit, "Employee updated");
        a.findViewById(R.id.fab).performClick();
        RegisterEmployee reg = Robolectric.buildActivity(RegisterEmployee.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) reg.findViewById(R.id.ed_empid)).setText("E5");
        ((EditText) reg.findViewById(R.id.ed_name)).setText("Eve");
        save(reg, "Employee added");

        DataAdapter before = a.emplistAdapter;
        c.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waiting for a new adapter confirms that the list was fetched again from the server.
        await(() -> a.emplistAdapter != before);
        assertEquals("Alice/E1 Robert/E2 Eve/E5", rows(a));
        // get(1) relies on the server returning company 12's users in the order they were added,
        // so it is E2.
        Employees_resp_data robert = api().getusers("12", key, "", "").execute().body().getData().get(1);
        assertEquals("C2", robert.getIccard());
        try (InputStream in = new URL(robert.getPhotoLink()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void editWithAWrongAuthKeyChangesNothingOnTheServer() throws Exception {
        // The key is valid but the stored token is stale, so the edit is refused with the server's
        // Invalid authKey message.
        String key = api().getlogin("12", "secret").execute().body().getAuthKey();
        SharedPrefUtils.putString(app, "Id", "12");
        SharedPrefUtils.putString(app, "AccessToken", "stale");
        new DatabaseHandler(app).registeruser(121, "Alice", "E1.jpg", "E1", "", null, "1111", "");
        // Only the empname extra is given. It holds the employee id, and Editemployee loads the
        // row for it from the local database.
        Intent open = new Intent(app, Editemployee.class).putExtra("empname", "E1");
        Editemployee edit = Robolectric.buildActivity(Editemployee.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.ed_name)).setText("Mallory");
        save(edit, "Invalid authKey");
        // Reading back with the valid key shows that the server's name for E1 is unchanged.
        assertEquals("Alice", api().getusers("12", key, "", "").execute().body().getData().get(0).getUserName());
    }
}
