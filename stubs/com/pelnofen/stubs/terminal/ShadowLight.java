// Stands for libAraBMApiLight, the terminal's five lights (red, green, blue, white, infrared), each with a
// brightness. The library fills Light.sLights when it loads.
package com.pelnofen.stubs.terminal;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.com.pelnofen.lights.Light;

@Implements(Light.class)
public class ShadowLight {

    // A new run of the app (each Robolectric test has one) finds the light off.
    private Application mRun;
    private int mBrightness;

    /**
     * Replaces Light's static block (runs once a sandbox): one light for each id, its handle the id.
     */
    @Implementation
    protected static void __staticInitializer__() {
        Light[] lights = new Light[Light.LIGHT_ID_INFRARED + 1];
        for (int id = 0; id < lights.length; id++) {
            lights[id] = ReflectionHelpers.callConstructor(Light.class,
                    ClassParameter.from(int.class, id), ClassParameter.from(long.class, (long) id));
        }
        ReflectionHelpers.setStaticField(Light.class, "sLights", lights);
    }

    @Implementation
    protected int getBrightness() {
        startRun();
        return mBrightness;
    }

    @Implementation
    protected void setBrightness(int brightness) {
        startRun();
        mBrightness = brightness;
    }

    private void startRun() {
        if (mRun != RuntimeEnvironment.getApplication()) {
            mRun = RuntimeEnvironment.getApplication();
            mBrightness = 0;
        }
    }
}
