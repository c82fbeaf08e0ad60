// Stand-in for the USB thermometer TemperDriver talks to (USB id 28ED:1031, an 8x8 thermopile module),
// which can't be had here. It answers each 12-byte command frame (FF AA, command in byte 5, XOR of bytes
// 2-9 in byte 11) on the next IN read, from the scene a test or run sets: the object its centre 4x4 pixels
// see, the ambient around it (also its own Ta) and the object's distance. Writes of its device-info block
// (A7) and config block (06) are kept in its memory. Plugging in and out sends the system's attach and
// detach broadcasts. Its frames, decoded by ShadowTemperDriverJni: calibration page bytes 0-127 = offset
// of each pixel, 128-129 = Ta offset; sensor frame bytes 0-1 = Ta, 4-131 = the 64 pixels, each in
// hundredths of a degree less its offset; all signed 16-bit big-endian.
package com.pelnofen.stubs.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class Thermometer {
    /** Every stand-in made in this run, by device name. */
    static final Map<String, Thermometer> BUS = new HashMap<>();

    /** The scene: degrees C seen by the centre 4x4 pixels, degrees C around them, distance in cm. */
    public float object = 36.5f, ambient = 25.0f, distance = 50.0f;
    /** Firmware 2.5: above 21, so the driver reads its compensation from the config block. */
    public int firmware = 25;
    /** Device info: ids 28EF/1031/0621 at 0-5, vendor, product, version text, compensation 18-19, SN 20-23. */
    public final byte[] info = new byte[64];
    /** Config block: Ta compensation at 0-1, offset at 2-3, hundredths big-endian. */
    private final byte[] config = new byte[16];
    private final byte[] calib = new byte[256];
    private final UsbDevice device;
    private boolean plugged;
    private byte[] reply;
    private byte[] writeTo;

    public Thermometer() {
        UsbInterface usbInterface = new UsbInterface(0, 0, "thermometer", 0xFF, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "thermometer", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        String name = "/dev/bus/usb/001/" + (BUS.size() + 2);
        device = new UsbDevice.Builder(name, 0x28ED, 0x1031, 0, 0, 0, "Pelnofen", "TemperUsb", "1.0",
                new UsbConfiguration[] {configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        BUS.put(name, this);
        put16(info, 0, 0x28EF);
        put16(info, 2, 0x1031);
        put16(info, 4, 0x0621);
        System.arraycopy("PNF TEMPV2.5".getBytes(), 0, info, 6, 12);
        put16(info, 18, 150);
        info[23] = 1;
        put16(config, 0, 50);
        put16(config, 2, 100);
        for (int i = 0; i < 64; i++) put16(calib, 2 * i, i * 37 % 61 - 30);
        put16(calib, 128, 150);
    }

    /** Plugs it in (the permission granted or not) and sends the attach broadcast. */
    public UsbDevice plugIn(boolean permitted) {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
        plugged = true;
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return device;
    }

    public void unplug() {
        shadowOf(usbManager()).removeUsbDevice(device);
        plugged = false;
        reply = null;
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
    }

    /** The stand-in on the bus with these USB ids, or null. */
    static Thermometer find(int vendorId, int productId) {
        for (Thermometer t : BUS.values()) {
            if (t.plugged && t.device.getVendorId() == vendorId && t.device.getProductId() == productId) return t;
        }
        return null;
    }

    /** A bulk transfer: IN reads the answer to the last command, OUT sends a command or the data it announced. */
    int transfer(boolean in, byte[] buffer, int offset, int length) {
        if (!plugged) return -1;
        if (in) {
            // No wait happens here: the -1 comes back on the first read with nothing queued, where
            // a real device read would block until the caller's timeout ran out.
            if (reply == null) return -1; // nothing to send: timeout
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, n);
            reply = null;
            return n;
        }
        if (writeTo != null) {
            System.arraycopy(buffer, offset, writeTo, 0, Math.min(length, writeTo.length));
            writeTo = null;
        } else {
            reply = answer(java.util.Arrays.copyOfRange(buffer, offset, offset + length));
        }
        return length;
    }

    private byte[] answer(byte[] f) {
        byte sum = 0;
        for (int i = 2; i < 10 && i < f.length; i++) sum ^= f[i];
        if (f.length != 12 || f[0] != (byte) 0xFF || f[1] != (byte) 0xAA || f[11] != sum) return status(f, 0x81, 1);
        switch (f[5] & 0xFF) {
            case 0x32: return status(f, 0x01, firmware);
            case 0x04: return status(f, 0x01, Math.round(ambient * 10));
            case 0xA2: return status(f, 0x01, Math.round(distance * 10));
            case 0xA6: return info.clone();
            case 0x07: return config.clone();
            case 0x01: return calib.clone();
            case 0x02: return frame();
            case 0xA7: writeTo = info; return status(f, 0x01, 0);
            case 0x06: writeTo = config; return status(f, 0x01, 0);
            default: return status(f, 0x81, 2); // command not supported
        }
    }

    private byte[] frame() {
        byte[] r = new byte[132];
        put16(r, 0, Math.round(ambient * 100) - get16(calib, 128));
        for (int i = 0; i < 64; i++) {
            int row = i / 8, col = i % 8;
            float t = row >= 2 && row < 6 && col >= 2 && col < 6 ? object : ambient;
            put16(r, 4 + 2 * i, Math.round(t * 100) - get16(calib, 2 * i));
        }
        return r;
    }

    /** A 12-byte reply: FF AA, 01 (or 81 for an error), the command, the value little-endian at 7-8. */
    private static byte[] status(byte[] f, int kind, int value) {
        byte[] r = {(byte) 0xFF, (byte) 0xAA, (byte) kind, 0, 0x0C, f.length > 5 ? f[5] : 0, 0,
                (byte) value, (byte) (value >> 8), 0, 0, 0};
        for (int i = 2; i < 10; i++) r[11] ^= r[i];
        return r;
    }

    static int get16(byte[] b, int at) {
        return (short) ((b[at] & 0xFF) << 8 | b[at + 1] & 0xFF);
    }

    private static void put16(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    private void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
