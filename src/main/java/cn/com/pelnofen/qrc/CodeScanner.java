package cn.com.pelnofen.qrc;

import android.content.Context;

import cn.com.pelnofen.dev.Terminal;
import cn.com.pelnofen.util.Result;

/**
 * <p>Pelnofen code scanner.</p>
 */
public class CodeScanner {
    /**
     * Status code for success.
     */
    public static final int RESULT_OK = 0;

    /**
     * Error code representing fail.
     */
    public static final int RESULT_FAIL = -1000;

    /**
     * Error code representing wrong connection.
     */
    public static final int WRONG_CONNECTION = -1001;

    /**
     * Error code representing device busy.
     */
    public static final int DEVICE_BUSY = -1002;

    /**
     * Error code representing device not open.
     */
    public static final int DEVICE_NOT_OPEN = -1003;

    /**
     * Error code representing timeout.
     */
    public static final int TIMEOUT = -1004;

    /**
     * Error code representing no permission to access device.
     */
    public static final int NO_PERMISSION = -1005;

    /**
     * Error code representing wrong parameter used.
     */
    public static final int WRONG_PARAMETER = -1006;

    /**
     * Error code representing failure to decode target.
     */
    public static final int DECODE_ERROR = -1007;

    /**
     * Error code representing failure to initialize recognizer.
     */
    public static final int INIT_FAIL = -1008;

    /**
     * Error code representing unknown error.
     */
    public static final int UNKNOWN_ERROR = -1009;

    /**
     * Error code representing this operation is not support under current context.
     */
    public static final int NOT_SUPPORT = -1010;

    /**
     * Error code representing there is not enough memory for current operation.
     */
    public static final int NOT_ENOUGH_MEMORY = -1011;

    /**
     * Error code representing device not found.
     */
    public static final int DEVICE_NOT_FOUND = -1012;

    /**
     * Error code representing device has not been closed before calling open method, or you have opened same device in other instance.
     */
    public static final int DEVICE_REOPEN = -1013;

    static {
        // Same load order as the card reader: xml2, usb-1.0 and the device library first, then the
        // scanner library. If any library cannot be found, UnsatisfiedLinkError is thrown at class
        // initialization and the class cannot be used.
        System.loadLibrary("xml2");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("AraBMApiDev");
        System.loadLibrary("AraBMApiQrc");
    }

    /**
     * Shared instance, separate from the card reader's. It is created on the first getInstance
     * call and kept for the life of the class.
     */
    protected static CodeScanner scanner = null;

    /**
     * Protected so that subclasses can build their own instance. Every construction calls
     * Terminal.initialize again with the context it was given.
     */
    protected CodeScanner(Context context) {
        Terminal.initialize(context);
    }

    /**
     * Gets an instance of CodeScanner. You can use this method to get an instance if you don't care about resource sharing.
     *
     * @return An instance of CodeScanner.
     * @deprecated {@link Context} instance should be passed by calling method {@link CodeScanner#getInstance(Context)}.
     * @see CodeScanner#getInstance(Context)
     */
    @Deprecated
    public static CodeScanner getInstance() {
        // Hands null to getInstance(Context). If no instance exists yet, Terminal.initialize
        // receives that null.
        return getInstance(null);
    }

    /**
     * Gets a shared instance of CodeScanner. If you want to share a resource with other Arateck card reading module like CodeScanner
     * or ICCardReader, you should use this method to get an instance. You can just use method {@link #getInstance()} if you don't care about the
     * resource sharing.
     *
     * @param context A {@link Context} instance.
     * @return An instance of CodeScanner.
     * @see CodeScanner#getInstance()
     */
    public static CodeScanner getInstance(Context context) {
        // After the first call, this returns the same object and ignores the context it is given.
        if(scanner != null) {
            return scanner;
        }

        // The context passed to the first call is the only one that reaches Terminal.
        scanner = new CodeScanner(context);

        return scanner;
    }

    /**
     * Opens the device. You should open the device before performing any other actions.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #close()
     */
    public native int open();

    /**
     * Closes the device. You must do close device if you have opened it before ending your application.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #open()
     */
    public native int close();

    /**
     * Powers off the code scanner.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #powerOn()
     */
    public native int powerOff();

    /**
     * Powers on the code scanner.
     *
     * @return {@link #RESULT_OK} if success.
     * @see #powerOff()
     */
    public native int powerOn();

    /**
     * Gets the firmware version.
     *
     * @return A {@link Result} containing device information.
     * @deprecated Use method {@link #getFirmwareVersion()} instead.
     * @see #getFirmwareVersion()
     */
    @Deprecated
    public Result getDriverVersion() {
        // Kept as an alias, so both names return the same native result with no extra handling.
        return getFirmwareVersion();
    }

    /**
     * Gets the serial number of this device.
     *
     * @return A {@link Result} containing device information.
     * @see #getSerial()
     */
    public Result getSN() {
        // Alias for getSerial; it adds no handling of its own.
        return getSerial();
    }

    /**
     * Gets the firmware version.
     *
     * @return A {@link Result} containing device information.
     * @see #getSerial()
     */
    public native Result getFirmwareVersion();

    /**
     * Gets the serial number of this device.
     *
     * @return A {@link Result} containing device information.
     * @see #getFirmwareVersion()
     */
    public native Result getSerial();

    /**
     * Reads the available result from the device. You can call this method as soon as possible. This method will block caller's thread until an available
     * result returned or error caught. It may return early if successfully decoded QR code already exists in scanner's input stream buffer.
     *
     * @return A {@link Result} containing one of the following error code.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #NOT_SUPPORT}</li>
     * <li>{@link #DECODE_ERROR}</li>
     * <li>{@link #INIT_FAIL}</li>
     * <li>{@link #TIMEOUT}</li>
     * </ul>
     * If the result status code is {@link #RESULT_OK}, the read data is held in {@link Result#data}.
     * @see #getSerial()
     * @see #getFirmwareVersion()
     */
    public native Result scan();

    /**
     * Reads the available result from the device. You can call this method as soon as possible. This method will block caller's thread until an available
     * result returned or error caught. It may return early if successfully decoded QR code already exists in scanner's input stream buffer.
     *
     * @return A {@link Result} containing one of the following error code.
     * <ul>
     * <li>{@link #RESULT_OK}</li>
     * <li>{@link #RESULT_FAIL}</li>
     * <li>{@link #WRONG_CONNECTION}</li>
     * <li>{@link #DEVICE_NOT_OPEN}</li>
     * <li>{@link #NOT_SUPPORT}</li>
     * <li>{@link #DECODE_ERROR}</li>
     * <li>{@link #INIT_FAIL}</li>
     * <li>{@link #TIMEOUT}</li>
     * </ul>
     * If the result status code is {@link #RESULT_OK}, the read data is held in {@link Result#data}.
     * @see #getSerial()
     * @see #getFirmwareVersion()
     * @deprecated Use method {@link #scan()} instead.
     * @see #scan()
     */
    @Deprecated
    public Result read() {
        // Alias for scan, so it blocks the calling thread in the same way until a result or an
        // error arrives. Call it off the main thread.
        return scan();
    }
}
