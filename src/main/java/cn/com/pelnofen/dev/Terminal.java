/*
 * Exposes a device terminal through native code, loading three native libraries when the class
 * initializes. initialize runs its body only once per process: it may pass the "terminal.xml"
 * asset to the native settings loader, then, if saveLogs is set, starts a Logger thread. That
 * thread copies this process's logcat lines into a dated file. Each power method passes a device
 * type code, a feature of 0, "on" or "off" and a delay to one native call, and returns that call's
 * result unchanged.
 */
package cn.com.pelnofen.dev;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Terminal {

    public static void initialize(Context context) {
        // getAndSet lets only the first call proceed, even across threads; later calls return at
        // once, even if the first call had a null context.
        if (initialized.getAndSet(true)) {
            return;
        }
        // Assets are read only when a context is given and settingsLoaded is false; an IOException
        // such as a missing asset is printed, and the logging step still runs.
        if (context != null && !settingsLoaded) {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open("terminal.xml")) {
                loadSettings(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (logger != null) {
            // kill destroys the previous Logger's logcat child, which stops that thread's read
            // loop; the thread is not joined.
            logger.kill();
        }
        if (saveLogs) {
            // A null or empty logsDir falls back to "/sdcard/bmlog".
            logger = new Logger(TextUtils.isEmpty(logsDir) ? "/sdcard/bmlog" : logsDir);
            logger.start();
        }
    }

    public static void loadSettings(InputStream inputStream) throws IOException {
        // The stream is copied into one array sized by available() with a single read, then handed
        // to the native byte[] overload.
        byte[] buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        loadSettings(buffer);
    }

    public static void loadSettingsFromFile(File file) throws IOException {
        // try-with-resources closes the file even when loadSettings throws.
        try (InputStream inputStream = new FileInputStream(file)) {
            loadSettings(inputStream);
        }
    }

    public static int powerOnFingerprintScanner() {
        // The power-on delays range from 1000 to 3000, and every power-off uses 500.
        return controlDevicePower(FINGERPRINT, 0, "on", 2500);
    }

    public static int powerOffFingerprintScanner() {
        return controlDevicePower(FINGERPRINT, 0, "off", 500);
    }

    public static int powerOnIDCardReader() {
        return controlDevicePower(IDCARD, 0, "on", 3000);
    }

    public static int powerOffIDCardReader() {
        return controlDevicePower(IDCARD, 0, "off", 500);
    }

    public static int powerOnICCardReader() {
        return controlDevicePower(ICCARD, 0, "on", 1500);
    }

    public static int powerOffICCardReader() {
        return controlDevicePower(ICCARD, 0, "off", 500);
    }

    public static int powerOnBarcodeScanner() {
        return controlDevicePower(BARCODE, 0, "on", 1500);
    }

    public static int powerOffBarcodeScanner() {
        return controlDevicePower(BARCODE, 0, "off", 500);
    }

    public static int powerOnPrinter() {
        return controlDevicePower(PRINTER, 0, "on", 1000);
    }

    public static int powerOffPrinter() {
        return controlDevicePower(PRINTER, 0, "off", 500);
    }

    public static int powerOnThermometer() {
        return controlDevicePower(THERMOMETER, 0, "on", 1000);
    }

    public static int powerOffThermometer() {
        return controlDevicePower(THERMOMETER, 0, "off", 500);
    }

    public static int relayOn() {
        // The relay uses a delay of 0 in both directions.
        return controlDevicePower(RELAY, 0, "on", 0);
    }

    public static int relayOff() {
        return controlDevicePower(RELAY, 0, "off", 0);
    }

    public native static String getSdkVersion();

    /**
     * synchronized on a static method locks Terminal.class, so concurrent settings loads run one
     * at a time.
     */
    public synchronized native static void loadSettings(byte[] settings) ;

    private native static int controlDevicePower(int type, int feature, String onoff, long delay);

    private static class Logger extends Thread {

        /**
         * Picks the file once, from the date at construction in the "yyyy-MM-dd" pattern, so a
         * logger started today writes "<dir>/yyyy-MM-dd.log" even after midnight.
         */
        public Logger(String logDirPath) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = sdf.format(new Date(System.currentTimeMillis()));

            File logDir = new File(logDirPath);
            File logFile = new File(logDirPath, date + ".log");
            mLogPath = logFile.getAbsolutePath();
            // A failure to create the directory or the file is only printed; the constructor still
            // returns and run later opens mLogPath.
            try {
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                if (!logFile.exists()) {
                    boolean ret = logFile.createNewFile();
                    if (!ret) {
                        throw new IOException("Can not create new file: " + logFile.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void kill() {
            // Destroying the child closes its output, so run's readLine returns or throws and its
            // finally block releases the streams.
            if (mProcess != null) {
                mProcess.destroy();
                mProcess = null;
            }
        }

        public void run() {
            BufferedReader reader = null;
            FileOutputStream fos = null;
            try {
                // Append mode keeps earlier lines when a logger is started again on the same day.
                fos = new FileOutputStream(mLogPath, true);
                // Reads the main buffer in "time" format, whose prefix carries the pid in
                // parentheses that the filter below matches.
                mProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-b", "main", "-v", "time"});
                reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only this process's lines ("( <pid>)" in the time format) are kept; every
                    // written line gets a trailing newline.
                    if (line.matches(".*\\( *" + mPid + "\\).*")) {
                        fos.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block destroys the child and closes both streams on every exit path,
                // including an IOException.
                if (mProcess != null) {
                    mProcess.destroy();
                    mProcess = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private String mLogPath;
        /**
         * Captured once at construction, this is the only pid the filter accepts.
         */
        private int mPid = android.os.Process.myPid();
        private Process mProcess;
    }

    /**
     * Guards initialize so its body runs at most once per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * initialize reads these fields, and none of the shown Java code assigns them, so they stay
     * null or false unless something else sets them.
     */
    private static String logsDir;

    private static boolean saveLogs;
    private static boolean settingsLoaded;

    private static Logger logger;

    private static final int USB_PORT = 0;

    /**
     * Device type codes passed as the type argument of controlDevicePower.
     */
    private static final int FINGERPRINT = 1;
    private static final int IDCARD = 2;
    private static final int ICCARD = 3;
    private static final int BARCODE = 4;
    private static final int PRINTER = 5;
    private static final int ETHERNET = 6;
    private static final int RELAY = 7;
    private static final int FINGER_VEIN = 8;
    private static final int THERMOMETER = 9;

    static {
        // Runs when the class initializes, before any native method can be called; a library that
        // fails to load throws UnsatisfiedLinkError.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
    }
}
