// Stands for libAraBMApiQrc, the terminal's QR/barcode scanner: scan gives the next code that a test or
// run holds in front of it with present, else TIMEOUT.
package com.pelnofen.stubs.terminal;

import static cn.com.pelnofen.qrc.CodeScanner.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Queue;

import cn.com.pelnofen.qrc.CodeScanner;
import cn.com.pelnofen.util.Result;

@Implements(CodeScanner.class)
public class ShadowCodeScanner {

    public static final String SERIAL = "QRC-STANDIN-0001";
    public static final String FIRMWARE = "stand-in 1.0";

    // The scanner's state for one run of the app: a new application (each Robolectric test has
    // one) finds it closed, powered and with no code in front of it.
    private static Application sRun;
    private static boolean sOpen;
    private static boolean sPowered;
    private static final Queue<String> sCodes = new ArrayDeque<>();

    public static void present(String code) {
        opened();
        sCodes.add(code);
    }

    @Implementation
    protected int open() {
        if (opened()) {
            return DEVICE_REOPEN;
        }
        sOpen = true;
        return RESULT_OK;
    }

    @Implementation
    protected int close() {
        if (!opened()) {
            return DEVICE_NOT_OPEN;
        }
        sOpen = false;
        return RESULT_OK;
    }

    @Implementation
    protected int powerOn() {
        return power(true);
    }

    @Implementation
    protected int powerOff() {
        return power(false);
    }

    @Implementation
    protected Result getFirmwareVersion() {
        return opened() ? new Result(RESULT_OK, FIRMWARE) : new Result(DEVICE_NOT_OPEN);
    }

    @Implementation
    protected Result getSerial() {
        return opened() ? new Result(RESULT_OK, SERIAL) : new Result(DEVICE_NOT_OPEN);
    }

    /**
     * A powered-off scanner reads nothing; the codes stay in front of it.
     */
    @Implementation
    protected Result scan() {
        if (!opened()) {
            return new Result(DEVICE_NOT_OPEN);
        }
        String code = sPowered ? sCodes.poll() : null;
        return code == null ? new Result(TIMEOUT) : new Result(RESULT_OK, code);
    }

    private static int power(boolean on) {
        if (!opened()) {
            return DEVICE_NOT_OPEN;
        }
        sPowered = on;
        return RESULT_OK;
    }

    private static boolean opened() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sOpen = false;
            sPowered = true;
            sCodes.clear();
        }
        return sOpen;
    }
}
