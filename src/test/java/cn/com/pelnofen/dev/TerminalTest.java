/*
 * Checks that Terminal.initialize loads its settings and that every device power switch returns 0
 * and flips the power state that ShadowTerminal records. The Terminal statics are read by
 * reflection.
 */
package cn.com.pelnofen.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import com.pelnofen.stubs.terminal.ShadowTerminal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.IntSupplier;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

    @Test
    public void initializeReadsTheAssetAndPowersEachDeviceOnAndOff() {
        // ShadowTerminal keeps power state across tests, so it is cleared first. Otherwise a
        // device left on would let the first isPoweredOn check pass for the wrong reason.
        ShadowTerminal.reset();
        Terminal.initialize(RuntimeEnvironment.getApplication());
        // Private statics are read through ReflectionHelpers because Terminal has no getters for
        // them. A field rename breaks these lines at run time, not at compile time.
        assertEquals(true, getStaticField(Terminal.class, "settingsLoaded"));
        assertEquals(false, getStaticField(Terminal.class, "saveLogs"));
        assertEquals("/sdcard/bmlog", getStaticField(Terminal.class, "logsDir"));
        assertNull(getStaticField(Terminal.class, "logger"));

        // The three arrays are parallel: index i pairs a device constant's field name with its on
        // and off calls. Adding a device means adding to all three at the same position.
        String[] devices = {"FINGERPRINT", "IDCARD", "ICCARD", "BARCODE", "PRINTER", "THERMOMETER", "RELAY"};
        IntSupplier[] on = {Terminal::powerOnFingerprintScanner, Terminal::powerOnIDCardReader,
                Terminal::powerOnICCardReader, Terminal::powerOnBarcodeScanner, Terminal::powerOnPrinter,
                Terminal::powerOnThermometer, Terminal::relayOn};
        IntSupplier[] off = {Terminal::powerOffFingerprintScanner, Terminal::powerOffIDCardReader,
                Terminal::powerOffICCardReader, Terminal::powerOffBarcodeScanner, Terminal::powerOffPrinter,
                Terminal::powerOffThermometer, Terminal::relayOff};
        for (int i = 0; i < devices.length; i++) {
            // Each device type is looked up by field name, so the string has to match the constant
            // in Terminal exactly.
            int type = getStaticField(Terminal.class, devices[i]);
            assertEquals(0, on[i].getAsInt());
            assertTrue(devices[i], ShadowTerminal.isPoweredOn(type));
            assertEquals(0, off[i].getAsInt());
            assertFalse(devices[i], ShadowTerminal.isPoweredOn(type));
        }
    }
}
