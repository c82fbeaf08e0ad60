/*
 * Wraps a numbered light with an id and a native handle; brightness and release go through native
 * methods, and lookups scan a shared static array.
 */
package cn.com.pelnofen.lights;

public class Light {
    public static final int LIGHT_ID_RED = 0;
    public static final int LIGHT_ID_GREEN = 1;
    public static final int LIGHT_ID_BLUE = 2;
    public static final int LIGHT_ID_WHITE = 3;
    public static final int LIGHT_ID_INFRARED = 4;

    static {
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiLight");
    }

    private static Light[] sLights;

    private int mId;
    private long mHandle;
    private int mBrightness;


    private Light(int id, long handle) {
        mId = id;
        mHandle = handle;
    }

    public static Light getLight(int id) {
        // Returns null both before the array exists and when no light matches the id.
        if (sLights == null) {
            return null;
        }

        for (Light light : sLights) {
            if (light.getId() == id) {
                return light;
            }
        }

        return null;
    }

    public static Light[] getAllLights() {
        return sLights;
    }

    public int getId() {
        return mId;
    }

    public native int getBrightness();

    public native void setBrightness(int brightness);

    /**
     * Frees the native handle through dispose once the superclass finalizer has run.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    private native void dispose();
}
