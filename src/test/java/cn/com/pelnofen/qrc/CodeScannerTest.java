/*
 * Checks CodeScanner against ShadowCodeScanner. Scan is refused while the scanner is closed. After
 * open, scan returns a presented code and read with nothing presented ends in TIMEOUT. Serial
 * number and driver version come from the shadow's constants.
 */
package cn.com.pelnofen.qrc;

import static cn.com.pelnofen.qrc.CodeScanner.*;
import static org.junit.Assert.assertEquals;

import com.pelnofen.stubs.terminal.ShadowCodeScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodeScannerTest {

    @Test
    @SuppressWarnings("deprecation")
    public void scansAPresentedCodeThenTimesOut() {
        CodeScanner scanner = CodeScanner.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(DEVICE_NOT_OPEN, scanner.scan().error);
        assertEquals(RESULT_OK, scanner.open());

        ShadowCodeScanner.present("EMP-0042");
        assertEquals("EMP-0042", scanner.scan().data);
        // scan consumed the presented code, so this read finds nothing and times out.
        assertEquals(TIMEOUT, scanner.read().error);
        assertEquals(ShadowCodeScanner.SERIAL, scanner.getSN().data);
        assertEquals(ShadowCodeScanner.FIRMWARE, scanner.getDriverVersion().data);
    }
}
