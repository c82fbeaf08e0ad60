package com.pelnofen.temperUsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.pelnofen.stubs.thermometer.Thermometer;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemperDriverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on Robolectric's paused main looper, where the USB broadcasts are
     * delivered.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void measuresTheSceneAndAnswersItsCommands() {
        Thermometer thermometer = new Thermometer(); // config block: Ta compensation 0.50, offset 1.00
        thermometer.object = 33.5f;
        thermometer.ambient = 25.0f;
        thermometer.distance = 42.5f;
        thermometer.plugIn(true);
        idle();
        TemperDriver driver = new TemperDriver(app);
        assertEquals(0, driver.initTemperDevice());
        assertTrue(driver.getDeviceStatus());

        // 33.5 + 0.50, + 0.9 for the mean Ta 12.5 (Ta reads 0 before the first frame) = 34.9: band 36.0 + y/3
        float value = driver.getTemperValue();
        assertTrue(String.valueOf(value), value >= 36.0f && value < 36.34f);
        assertEquals(36.0f, driver.getDistTemperValue(), 0.001f); // 33.5 + 1.00 + 0.5 lies in the band
        // a warmer scene, outside the bands: 40 + 0.50 (Ta 25 gives no correction); 40 + 1.00
        thermometer.object = 40.0f;
        assertEquals(40.5f, driver.getTemperValue(), 0.001f);
        assertEquals(41.0f, driver.getDistTemperValue(), 0.001f);

        assertEquals(25.0f, driver.getEnviTemper(), 0.001f);
        assertEquals(42.5f, driver.readLvDistance(), 0.001f);
        assertEquals(25, driver.getFWVersion());
        driver.writeSnNumber(20240517);
        assertEquals(20240517, driver.readSnNumber());
        assertEquals("AraJar_1.0.4.10, SdkVer:JniVer_1.0.0", driver.getSdkVersion());

        // After switching to libusb the device stays open and still answers. Switching back
        // returns false, yet the device stays open and keeps answering.
        assertTrue(driver.setSwitchToLibusb(true));
        assertTrue(driver.getDeviceStatus());
        assertEquals(20240517, driver.readSnNumber());
        assertFalse(driver.setSwitchToLibusb(false));
        assertTrue(driver.getDeviceStatus());
        assertEquals(25, driver.getFWVersion());

        // Closing twice checks that a second close on a closed device is harmless. Afterwards,
        // reads fall back to -1.
        driver.closeTemperDevice();
        driver.closeTemperDevice();
        assertFalse(driver.getDeviceStatus());
        assertEquals(-1, driver.getFWVersion());
    }

    @Test
    public void initFailsWithoutADeviceOrWithOtherIds() throws Exception {
        TemperDriver driver = new TemperDriver(app);
        // With nothing plugged in, init returns -1 and both readings return -1.
        assertEquals(-1, driver.initTemperDevice());
        assertFalse(driver.getDeviceStatus());
        assertEquals(-1f, driver.getTemperValue(), 0f);
        assertEquals(-1f, driver.getEnviTemper(), 0f);

        Thermometer other = new Thermometer();
        other.info[5] = 0x22; // model 0x0622
        other.plugIn(true);
        idle();
        driver = new TemperDriver(app);
        // The unknown model gives -2 rather than -1, and the device does not count as open.
        assertEquals(-2, driver.initTemperDevice());
        assertFalse(driver.getDeviceStatus());
        // opened, but no calibration page read; measured on a thread of its own, so a spin fails the test
        FutureTask<Float> measure = new FutureTask<>(driver::getTemperValue);
        Thread thread = new Thread(measure);
        // A daemon thread cannot keep the JVM alive if the call never returns. get with a
        // 20-second limit throws TimeoutException, which fails the test instead of hanging it.
        thread.setDaemon(true);
        thread.start();
        assertEquals(-1f, measure.get(20, TimeUnit.SECONDS), 0f);
        // Switching to libusb does not open this rejected device.
        driver.setSwitchToLibusb(true);
        assertFalse(driver.getDeviceStatus());
    }

    @Test
    public void usbBroadcastsOpenAndCloseTheDevice() {
        Thermometer thermometer = new Thermometer();
        // Plugged in with false, the device is not opened by the driver, so getFWVersion gives -1
        // until permission is granted and announced below.
        UsbDevice device = thermometer.plugIn(false);
        idle();
        TemperDriver driver = new TemperDriver(app);
        assertEquals(-1, driver.getFWVersion());

        // Grants permission in the shadow UsbManager, then sends the app's USB_PERMISSION
        // broadcast with the device and a granted flag. After idling, the driver has opened the
        // device and answers with version 25.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.pelnofen.temperUsb.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
        assertEquals(25, driver.getFWVersion());
        assertEquals(0, driver.initTemperDevice());

        // Unplugging and idling closes the device. Plugging it in again and idling reopens it with
        // no new initTemperDevice call.
        thermometer.unplug();
        idle();
        assertFalse(driver.getDeviceStatus());
        assertEquals(-1, driver.getFWVersion());

        thermometer.plugIn(true);
        idle();
        assertTrue(driver.getDeviceStatus());
        assertEquals(25, driver.getFWVersion());
    }
}
