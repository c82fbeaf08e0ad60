// Stands for Retrofit's Android platform, which Retrofit picks only on a Dalvik VM: as on a device,
// the callbacks of enqueue() are delivered on the main looper (on Robolectric's JVM Retrofit would
// run them on OkHttp's threads, where the app's Toasts and dialogs fail).
package com.pelnofen.stubs.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
