// Stand-in for libTemperDriverJni, the native library of TemperDriver: its native methods only. It decodes
// the stand-in Thermometer's frames (see there) with the calibration page, and its libusb path talks to
// the stand-in on the bus directly. State is per driver.
package com.pelnofen.stubs.thermometer;

import com.pelnofen.temperUsb.TemperDriver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TemperDriver.class)
public class ShadowTemperDriverJni {
    private int[] temperData = new int[0];
    private int taValue;
    private Thermometer detected;
    private Thermometer opened;

    /** Decodes one sensor frame: Ta and the 64 pixels in hundredths of a degree; 0 on success. */
    @Implementation
    protected int temperCalculation(byte[] eep, byte[] data) {
        if (eep == null || eep.length < 130 || data == null || data.length < 132) return -1;
        taValue = Thermometer.get16(data, 0) + Thermometer.get16(eep, 128);
        temperData = new int[64];
        for (int i = 0; i < 64; i++) temperData[i] = Thermometer.get16(data, 4 + 2 * i) + Thermometer.get16(eep, 2 * i);
        return 0;
    }

    @Implementation
    protected int[] getTemperData() {
        return temperData.clone();
    }

    @Implementation
    protected int getTaValue() {
        return taValue;
    }

    @Implementation
    protected int setTaValue(int taValue) {
        this.taValue = taValue;
        return 0;
    }

    @Implementation
    protected String getJniVersion() {
        return "JniVer_1.0.0";
    }

    @Implementation
    protected int usbDetectNative() {
        detected = Thermometer.find(0x28ED, 0x1031);
        return detected == null ? -1 : 0;
    }

    @Implementation
    protected int usbOpenNative() {
        opened = detected;
        return opened == null ? -1 : 0;
    }

    @Implementation
    protected int usbCloseNative() {
        opened = null;
        return 0;
    }

    @Implementation
    public byte[] libUsbReadNative(byte[] buffer, int bufLen, int timeout) {
        if (opened != null) opened.transfer(true, buffer, 0, bufLen);
        return buffer;
    }

    @Implementation
    public int libUsbWriteNative(byte[] buffer, int bufLen, int timeout) {
        return opened == null ? -1 : opened.transfer(false, buffer, 0, bufLen);
    }
}
