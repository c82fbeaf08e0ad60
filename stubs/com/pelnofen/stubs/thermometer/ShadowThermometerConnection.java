// Stand-in for the USB host stack's bulk transfers (Robolectric's own UsbDeviceConnection shadow cannot
// answer an IN transfer): a connection to a stand-in Thermometer sends OUT transfers to it and reads its
// answer on IN; a connection to any other device behaves as Robolectric's own shadow.
package com.pelnofen.stubs.thermometer;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowThermometerConnection extends ShadowUsbDeviceConnection {
    @RealObject private UsbDeviceConnection realConnection;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        Thermometer thermometer = device == null ? null : Thermometer.BUS.get(device.getDeviceName());
        if (thermometer == null) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        // The timeout argument is never used here, unlike Android's bulkTransfer, which waits up
        // to that many milliseconds (0 meaning no limit), so a transfer with no answer returns -1
        // at once.
        return thermometer.transfer(endpoint.getDirection() == UsbConstants.USB_DIR_IN, buffer, offset, length);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Resetter
    public static void reset() {
        Thermometer.BUS.clear();
    }
}
