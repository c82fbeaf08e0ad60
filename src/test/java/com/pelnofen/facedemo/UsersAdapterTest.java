/*
 * Checks that UsersAdapter binds the user's name at once and loads the user's photo
 * asynchronously, using a user list fetched from a local HR server. The test registers a company
 * and one user with a face image on the server. It logs in to get an auth key, passes that key to
 * getusers, and puts the returned list straight into the adapter's context and list fields. It
 * then creates and binds one holder. The server is stopped in finally, so a failed assertion does
 * not leave it running.
 */
package com.pelnofen.facedemo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.pelnofen.facedemo.API.APIService;
import com.pelnofen.facedemo.model.Employees_resp_data;
import com.pelnofen.stubs.hrserver.HrServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersAdapterTest {

    @Test
    public void bindsServerUsersNameAndPhoto() throws Exception {
        HrServer server = HrServer.start();
        try {
            server.addCompany("12", "secret", "Acme");
            server.addUser("12", "E1", "Alice", "1111", SwipeRecycleTest.face(0xFF000000));
            APIService api = SwipeRecycleTest.api();
            // getusers needs the key that login returns, so login must come first.
            String key = api.getlogin("12", "secret").execute().body().getAuthKey();
            UsersAdapter adapter = new UsersAdapter();
            adapter.context = RuntimeEnvironment.getApplication();
            adapter.employees_resp_data = (ArrayList<Employees_resp_data>) api.getusers("12", key, "s", "d")
                    .execute().body().getData();
            // The parent FrameLayout only supplies layout parameters for inflation, and the view
            // type 0 is the only one the test binds.
            UsersAdapter.MyHolder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.context), 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals(1, adapter.getItemCount());
            assertEquals("Alice", holder.username.getText().toString());
            // Polls up to 200 times, each pass a 25 ms real sleep plus 50 ms of looper time. This
            // gives the background photo load time to finish and post its result, and the loop
            // stops as soon as a BitmapDrawable is set.
            for (int i = 0; i < 200 && !(holder.userfaceimg.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(25);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // If the loop ran out without a BitmapDrawable, this cast fails the test.
            assertEquals(64, ((BitmapDrawable) holder.userfaceimg.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }
}
