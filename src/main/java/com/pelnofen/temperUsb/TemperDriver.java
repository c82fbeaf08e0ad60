/*
 * Drives a USB infrared temperature sensor on Android, talking to it either through the Android
 * USB host API (UsbDeviceConnection bulk transfers) or through native libusb calls, as chosen by
 * useLibusb. The constructor registers broadcast receivers and scans attached devices.
 * initTemperDevice then checks the device's identity, reads the calibration page and loads
 * firmware-dependent offsets. getTemperValue runs measureTemper, which reads ten frames, turns
 * each into 64 samples with the native temperCalculation, averages the top samples and applies
 * offset and ambient corrections. Every command frame built here is 12 bytes with an XOR checksum
 * in its last byte; one ReentrantLock serialises all transfers, and deviceOpened is cleared
 * whenever a transfer fails.
 */
package com.pelnofen.temperUsb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TemperDriver {

  static {
    // Loaded once when the class is initialised; every native method below depends on it, and a
    // missing library fails class initialisation with UnsatisfiedLinkError.
    System.loadLibrary("TemperDriverJni");
  }

  private static final String TAG = "AraTemperDriver";

  public final String SDK_JAR_VERSION = "AraJar_1.0.4.10";
  private static final String ACTION_USB_PERMISSION = "com.pelnofen.temperUsb.USB_PERMISSION";
  private static final String TIME_FORMAT = "HH:mm:ss:SSS";
  /**
   * checkDeviceSupported compares vendor, product and model IDs read from the device's own info
   * block, not from the USB descriptor, against each entry here. A device is accepted only when
   * all three match one entry.
   */
  private static final DeviceMatch[] KNOWN_DEVICES = { new DeviceMatch(10479,4145,1569) };
  /**
   * Evaluates to 16384 bytes, the most readBulk asks for in one bulk transfer; every read buffer
   * in this class (12 to 256 bytes) fits in a single chunk.
   */
  private static final int TRANSFER_CHUNK_SIZE = Math.min(36864, 16384);

  /**
   * When false, I/O uses writeBulk/readBulk on the Android connection; when true, it uses
   * libUsbWrite/libUsbRead. Only setSwitchToLibusb changes it after construction.
   */
  private boolean useLibusb = false;

  private UsbInterface mUsbInterface;
  private android.hardware.usb.UsbDevice mUsbdevice;
  private String deviceName;
  private UsbEndpoint mUsbEndpoint_In;
  private UsbEndpoint mUsbEndpoint_Out;
  private UsbDeviceConnection mUsbConnection;
  private UsbManager mUsbManager = null;
  private PendingIntent mPermissionIntent;
  private Context mContext;

  private boolean setCompensation = true;
  private DeviceDescription description;
  private int reserved;
  private int mode;
  private int reservedValue;
  /**
   * Samples of the most recent calculated frame in degrees (native hundredths divided by 100);
   * logRecord prints them as 16 groups of 4.
   */
  private float[] tempSamples = new float[64];
  private boolean readyToDetect = false;
  private int distance = 50;
  private float TaTemper = 0.0f;
  private float enviTemper = 0.0f;
  /**
   * Indexed [sample][frame]: measureTemper writes column n for each of its ten successful frames,
   * and getAverageTemper flattens all 640 cells.
   */
  private float usb_value[][] = new float[64][10];
  private float max_value;
  private float min_value;
  private float average_value;
  private float secondHighest = 0.0f;
  private float sumTemper = 0.0f;
  private float fact_value = -1;
  private float dist_value = -1;
  private float finalTemper;
  private byte[] readCalibData;
  private byte[] frameData;
  /**
   * Reused by every readFrame call and returned directly, so frameData is this same array and the
   * next read overwrites what a caller holds.
   */
  private byte[] frameBuffer = new byte[132];
  private int calcResult;
  private int devFwVersion;
  private float lvDistance;
  /**
   * Band thresholds for the mapping in getTemperValue and getDistTemperValue. getTemperValue
   * rewrites index 0 on each call from the ambient reading, so getDistTemperValue uses whatever
   * lower bound was set last.
   */
  private float[] disT_Temper = {31.0f, 35.3f, 35.6f, 35.8f, 36.0f, 36.5f, 37.0f, 37.3f, 38.0f, 42.0f};
  /**
   * One output value for each of the six bands tested against disT_Temper.
   */
  private float[] disT_Result = {36.0f, 36.1f, 36.2f, 36.3f, 36.6f, 36.7f};
  private int temper[] = new int[64];
  private StringBuilder sb = new StringBuilder();
  private boolean inflightMeas = false;
  private float temp_value[] = new float[2];
  /**
   * Scratch array of 64 × 10 values that getAverageTemper fills from usb_value and sorts in place.
   */
  private float[] averageT = new float[640];
  /**
   * Ambient breakpoints (°C) for fitEnvCompensation; disTe_Temper holds the correction reached at
   * successive breakpoints.
   */
  private int[] disT_Range = {-10, 0, 5, 10, 15, 20, 30, 35};
  private float[] disTe_Temper = {3.0f, 2.2f, 1.6f, 1.2f, 0.6f, -1.0f, -2.2f};
  private NumberFormat numfmt = new DecimalFormat("0.00");
  private SimpleDateFormat timefmt = new SimpleDateFormat(TIME_FORMAT);
  private boolean loggingEnabled = false;
  private RawDataWriter recorder;
  private boolean deviceOpened = false;
  private boolean receiversRegistered = false;
  /**
   * Guards every USB and native transfer. It is reentrant, so a method holding it may call another
   * that takes it again.
   */
  private Lock lock = new ReentrantLock();
  /**
   * Both receivers are given this driver so they can call back into onDeviceAttachState and
   * onPermissionGranted.
   */
  private final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);
  private final BroadcastReceiver deviceReceiver = new UsbAttachReceiver(this);
  /**
   * Staging buffer for readBulk, one chunk long; data is copied from it into the caller's array.
   */
  private byte[] chunkbuf = new byte[TRANSFER_CHUNK_SIZE];

  /**
   * On the Android path, registerReceivers must run before searchUsbDevice, because the scan
   * passes mPermissionIntent to requestPermission. A matching device that already has permission
   * is opened at once; otherwise opening waits for the permission broadcast.
   */
  public TemperDriver(Context activity) {

    if (!this.useLibusb) {
      registerReceivers(activity);
      searchUsbDevice(activity , true);
    }

    mContext = activity;
  }

  /**
   * Native detect then native open, both treated as successful only when they return 0;
   * deviceOpened records the outcome under the lock.
   */
  private boolean openDevice() {
    lock.lock();
    if(usbDetectNative() == 0) {
      if(usbOpenNative() == 0) {
        deviceOpened = true;
      } else {
        deviceOpened = false;
      }
    } else {
      deviceOpened = false;
    }
    lock.unlock();

    return deviceOpened;
  }

  /**
   * Lock-guarded wrapper so the native open cannot overlap a transfer.
   */
  private int openNativeUsb() {
    lock.lock();
    int ret = usbOpenNative();
    lock.unlock();
    return ret;
  }

  /**
   * Lock-guarded wrapper for the native close.
   */
  private int closeNativeUsb() {
    lock.lock();
    int ret = usbCloseNative();
    lock.unlock();
    return ret;
  }

  // Entry points for the USB broadcast receivers
  int onDeviceAttachState(Context context, boolean openFlag) {
    // With openFlag false, searchUsbDevice only counts permitted matching devices and closes the
    // connection when none remain, which suits a detach event.
    return searchUsbDevice(context, openFlag);
  }

  int onPermissionGranted(UsbDevice device, Context context) {
    // Opens the granted device and returns initUsbDevice's status: 0, -1 or -2.
    return initUsbDevice(device);
  }

  /**
   * Must succeed before measuring, since measureTemper refuses to run while readCalibData is null.
   * Android path returns 0 on success, -1 when no device could be opened yet, and -2 when the
   * device info doesn't match KNOWN_DEVICES. The libusb path returns 0 or -1.
   */
  public int initTemperDevice() {

    if (!this.useLibusb) {
      if(this.deviceOpened) {
        if(checkDeviceSupported()) {
          this.readyToDetect = true;

          // Calibration page is passed to temperCalculation together with every frame.
          this.readCalibData = readCalibPage();

          // getFWVersion returns -1 on failure, which also falls into this branch. Firmware 21 or
          // lower gives a single offset from the device info; newer firmware gives two offsets
          // from the config block, TaTemper for getTemperValue and enviTemper for
          // getDistTemperValue.
          if(((this.devFwVersion = getFWVersion()) <= 21)) {
            this.TaTemper = readCompenParam();
          } else {
            this.TaTemper = readPrimaryTemper();
            this.enviTemper = readOffsetTemper();
          }

          return 0;
        }
      } else {
        // Device not open yet: re-register and rescan. The scan opens synchronously only if
        // permission is already held; otherwise it requests permission and this returns -1, and
        // opening happens later through onPermissionGranted.
        registerReceivers(this.mContext);
        searchUsbDevice(this.mContext , true);
        if(!this.deviceOpened) {
          return -1;
        }
        if(checkDeviceSupported()) {
          this.readyToDetect = true;

          this.readCalibData = readCalibPage();

          if(((this.devFwVersion = getFWVersion()) <= 21)) {
            this.TaTemper = readCompenParam();
          } else {
            this.TaTemper = readPrimaryTemper();
            this.enviTemper = readOffsetTemper();
          }

          return 0;
        }
      }
      Log.e(TAG, "DEVICE_NOT_SUPPORT! Not Match!");
      this.readyToDetect = false;
      return -2;
    } else {
      // Same native detect-and-open sequence as openDevice, inlined here.
      lock.lock();
      if(usbDetectNative() == 0 ) {
        if(usbOpenNative() == 0) {
          deviceOpened = true;
        } else {
          deviceOpened = false;
        }
      } else {
        deviceOpened = false;
      }
      lock.unlock();
      if(deviceOpened) {
        if(checkDeviceSupported()) {
          this.readyToDetect = true;

          this.readCalibData = readCalibPage();

          if(((this.devFwVersion = getFWVersion()) > 21)) {
            this.TaTemper = readPrimaryTemper();
            this.enviTemper = readOffsetTemper();
          } else {
            this.TaTemper = readCompenParam();
          }

          return 0;
        }
        Log.e(TAG, "DEVICE_NOT_SUPPORT! Not Match AraDevice!");

        this.readyToDetect = false;
      }

      return -1;
    }
  }

  private float readCompenParam() {
    // compenParam is stored in hundredths, so 150 becomes 1.50. Returns 0 when the device is
    // closed and -1 when the info can't be read; either value becomes TaTemper.
    if(!deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return 0;
    }
    DeviceDescription dd = this.readDeviceDescription();
    if(dd == null) {
      Log.i(TAG,"getDeviceDescription Fail.");
      return -1;
    }
    int cp = dd.getCompenParam();
    Log.i(TAG,"get compenParam:"+cp);
    return cp / 100f;
  }

  private boolean checkDeviceSupported() {
    // Also caches the parsed description in this.description. Returns false when the info block
    // can't be read.
    this.description = this.readDeviceDescription();
    if(this.description == null) {
      return false;
    }
    Log.i(TAG,"DevID:"+this.description.getVendorId()+","+this.description.getProductId()+","+this.description.getModelId());

    // Match
    for(int n = 0, len = KNOWN_DEVICES.length; n < len; n++) {
      if(this.description.getVendorId() == (KNOWN_DEVICES[n].vendorId)) {
        if(this.description.getProductId() == (KNOWN_DEVICES[n].productId)) {
          if(this.description.getModelId() == (KNOWN_DEVICES[n].modelId)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private boolean isDeviceOpened() {
    return this.deviceOpened;
  }


  /**
   * temperCalculation returns 0 on success, and its results are then fetched with getTemperData,
   * which measureTemper divides by 100. getTaValue returns, and setTaValue takes, hundredths of a
   * degree.
   */
  private native int temperCalculation(byte[] eep, byte[] data);
  private native int setTaValue(int taValue);
  private native int getTaValue();
  private native int[] getTemperData();
  private native int usbCloseNative();
  private native int usbDetectNative();
  private native int usbOpenNative();
  private native String getJniVersion();

  // public method
  public float getTemperValue() {
    // Returns -1 when the measurement can't run. Otherwise it starts from fact_value and, with
    // setCompensation on, snaps it into fixed bands with random jitter.
    int result = measureTemper();
    if(result == -1) return result;

    this.finalTemper = this.fact_value;

    // Lower bound of the first band, chosen from the ambient reading taken at the start of the
    // measurement: below 0 gives 20, below 10 gives 25, below 20 gives 28, 30 or above gives 34,
    // 27 to 30 gives 32, and 20 to 27 keeps 31.
    this.disT_Temper[0] = 31;
    if(temp_value[0] < 0)
      this.disT_Temper[0] =20;
    else if(temp_value[0]< 10)
      this.disT_Temper[0] =25;
    else if(temp_value[0]<20)
      this.disT_Temper[0] =28;
    else if(temp_value[0]>=30)
      this.disT_Temper[0] =34;
    else if(temp_value[0]>=27)
      this.disT_Temper[0]= 32;

    // Math.random is in [0,1). Example: 35.4 falls in [35.3,35.6) and becomes 36.1 plus up to 0.1.
    // The first band adds up to about 0.33, and the last two subtract up to 0.25 from 36.7. Values
    // in [36.0,36.5), at or above 37.3, or not above the first bound are returned unchanged.
    if(this.setCompensation) {
      double y = Math.random();
      if(finalTemper > this.disT_Temper[0] && finalTemper < this.disT_Temper[1])
        finalTemper = this.disT_Result[0] + (float)(y / 3.0);
      else if(finalTemper >= this.disT_Temper[1] && finalTemper < this.disT_Temper[2])
        finalTemper = this.disT_Result[1] + (float)(y / 10.0);
      else if(finalTemper >= this.disT_Temper[2] && finalTemper < this.disT_Temper[3])
        finalTemper = this.disT_Result[2] + (float)(y / 10.0);
      else if(finalTemper >= this.disT_Temper[3] && finalTemper < this.disT_Temper[4])
        finalTemper = this.disT_Result[3] + (float)(y / 10.0);
      else if(finalTemper >= this.disT_Temper[5] && finalTemper < this.disT_Temper[6])
        finalTemper = this.disT_Result[4] - (float)(y / 4.0);
      else if(finalTemper >= this.disT_Temper[6] && finalTemper < this.disT_Temper[7])
        finalTemper = this.disT_Result[5] - (float)(y / 4.0);
    }

    return finalTemper;
  }

  public float getDistTemperValue(){

    // Uses dist_value from the last measureTemper without any device I/O, so it repeats until a
    // new measurement runs.
    float distTemper = this.dist_value;
    this.finalTemper = distTemper;

    if (this.setCompensation){

      // Shifts 34 to 35.3 up by 0.5 before banding. Example: 34.9 becomes 35.4, which lands in
      // [35.3,35.6) and returns 36.1; no jitter is added here.
      if (distTemper>=34&&distTemper<=this.disT_Temper[1])
        distTemper = distTemper+0.5f ;
      else if(distTemper< this.disT_Temper[8] && distTemper > this.disT_Temper[9])
        distTemper = distTemper-0.5f ;

      this.finalTemper = distTemper;

      if(distTemper > this.disT_Temper[0] && distTemper < this.disT_Temper[1])
        this.finalTemper = this.disT_Result[0];
      else if(distTemper >= this.disT_Temper[1] && distTemper < this.disT_Temper[2])
        this.finalTemper = this.disT_Result[1];
      else if(distTemper >= this.disT_Temper[2] && distTemper < this.disT_Temper[3])
        this.finalTemper = this.disT_Result[2];
      else if(distTemper >= this.disT_Temper[3] && distTemper < this.disT_Temper[4])
        this.finalTemper = this.disT_Result[3];
      else if(distTemper >= this.disT_Temper[5] && distTemper < this.disT_Temper[6])
        this.finalTemper = this.disT_Result[4];
      else if(distTemper >= this.disT_Temper[6] && distTemper < this.disT_Temper[7])
        this.finalTemper = this.disT_Result[5];
    }

    return this.finalTemper;
  }

  public String getSdkVersion() {
    // Combines the Java-side constant with the string reported by the native library.
    return this.SDK_JAR_VERSION  + ", " + "SdkVer:" + this.getJniVersion();
  }

  public void closeTemperDevice() {
    // After either branch, deviceOpened and readyToDetect are both false, so getDeviceStatus
    // reports false until initTemperDevice succeeds again.
    if (!this.useLibusb) {
      // Receivers are unregistered only while registered, so a second call does not unregister
      // again, which Android rejects with IllegalArgumentException.
      if(this.receiversRegistered) {
        if(this.deviceReceiver != null)mContext.unregisterReceiver(this.deviceReceiver);
        if(this.permissionReceiver != null)mContext.unregisterReceiver(this.permissionReceiver);
        this.receiversRegistered = false;
      }
      closeDevice(this.mContext);
    } else {
      // LIBUSB
      lock.lock();
      usbCloseNative();
      lock.unlock();
    }

    this.deviceOpened = false;
    this.readyToDetect = false;
  }

  public boolean getDeviceStatus() {
    // True only when the device is open and initTemperDevice matched it.
    if(!this.deviceOpened) return false;

    return this.readyToDetect;
  }

  public int getDistance() {
    return this.distance;
  }

  public void setDistance(int centimetre) {
    // Value in centimetres, read by compensateDistance.
    this.distance = centimetre;
  }

  public void setDistance() {
    // Restores the same default of 50 the field starts with.
    this.distance = 50;
  }

  private float compensateDistance(float temp) {
    // Offset picked by distance bucket: 0 gives −2.3, 1 to 10 gives −0.2, 25 gives +0.2, 50 gives
    // +0.5, and above 150 gives +0.9. A negative distance falls into the ≤10 bucket.
    if(this.distance == 0)return temp - 2.3f;
    else if(this.distance <= 10)return temp - 0.2f;
    else if(this.distance <= 20)return temp - 1.0f;
    else if(this.distance <= 30)return temp + 0.2f;
    else if(this.distance <= 40)return temp + 0.5f;
    else if(this.distance <= 50)return temp + 0.5f;
    else if(this.distance <= 60)return temp + 0.8f;
    else if(this.distance <= 70)return temp + 1.0f;
    else if(this.distance <= 80)return temp + 1.3f;
    else if(this.distance <= 100)return temp + 1.6f;
    else if(this.distance <= 110)return temp + 1.62f;
    else if(this.distance <= 120)return temp + 1.75f;
    else if(this.distance <= 130)return temp + 1.85f;
    else if(this.distance <= 140)return temp + 2.3f;
    else if(this.distance <= 150)return temp + 2.3f;
    else return temp + 0.9f;
  }

  public float getEnviTemper(){
    // Needs firmware 20 or newer, which costs an extra round trip through getFWVersion on every
    // call. Returns -1 when closed, on old firmware, or on an I/O exception.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return -1;
    }

    byte[] ReturnData = new byte[12];
    // Layout shared by all commands here: bytes 0–1 are the header, byte 5 is the command code,
    // bytes 6–10 are parameters, and byte 11 is the XOR of bytes 2–9. Here that is 0x01^0x0C^0x04
    // = 0x09.
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x09};
    if(this.getFWVersion() < 20) {
      Log.i(TAG,"Device Not Support getEnviTemper!");
      return -1;
    }

    if (!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return -1;
      }
      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return -1;
      }
    } else {
      // LIBUSB
      this.libUsbWrite(inData, inData.length, 1000);
      this.libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    // Little-endian unsigned tenths: bytes 7 = 0xFA and 8 = 0x00 give 250, which returns 25.0.
    int enviTemperValue = (ReturnData[8] & 0xFF) << 8 | ReturnData[7]&0xFF;
    return enviTemperValue / 10.0f;
  }

  public float getLvDistance() {
    // Cached value from the last readLvDistance; no I/O.
    return this.lvDistance;
  }

  public float readLvDistance() {
    // Android path returns -1 when closed, -2 on write failure and -3 on read failure. On libusb,
    // a write failure returns -1 and marks the device closed.
    if(this.deviceOpened == false) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return -1;
    }

    byte[] ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xA2, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xAF}; // getLvDistance
    // computeChecksum ignores its range arguments and always XORs bytes 2–9: 0x01^0x0C^0xA2 =
    // 0xAF, the same byte already in the frame.
    inData[11] = computeChecksum(inData, 2, 12-4);

    if (!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return -2;
      }

      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return -3;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return -1;
      }

      libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    // An error reply is only logged; the distance is still parsed from the same bytes below.
    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"getLvDistance errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
    }

    // Bytes 7 (low) and 8 (high) in tenths: 0x2C, 0x01 give 300, which becomes 30.0.
    this.lvDistance = ((ReturnData[8] & 0xFF) << 8 | ReturnData[7] & 0xFF) / 10f;

    return this.lvDistance;
  }

  public int getFWVersion() {
    // Returns -1 when closed, when a transfer throws, or when the read returns no bytes;
    // initTemperDevice treats -1 like old firmware.
    int version;
    if (!deviceOpened){
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return -1;
    }
    byte[] buffer = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00, 0x3F};
    if (!this.useLibusb){
      try {
        this.writeBulk(inData,1000);
        try {
          if(this.readBulk(buffer,1000) <= 0) return -1;
        }catch (IOException e){
          Log.e(TAG,"read Fail!");
          return -1;
        }
      }catch (IOException e){
        Log.e(TAG,"write Fail!");
        return -1;
      }
    }else {

      if(libUsbWrite(inData,inData.length,1000) < 0) {
        Log.e(TAG,"libUsbWrite Fail!");
        this.deviceOpened = false;
        return -1;
      }
      libUsbRead(buffer,buffer.length,1000);
    }
    // buffer[8] is sign-extended before shifting, and the 65535 mask drops those high bits: 0x16,
    // 0x00 give 22, and 0x00, 0x80 give 32768.
    version = 65535&((buffer[7] & 0xFF) | (buffer[8] << 8));

    return version;
  }


  /**
   * Holds the vendor/product/model triple that checkDeviceSupported compares against.
   */
  private static final class DeviceMatch {
    private String code;
    private String label;
    private String tag;
    private int vendorId;
    private int productId;
    private int modelId;

    public DeviceMatch(int vendorId, int productId, int modelId) {
      this(null, null, null ,vendorId, productId, modelId);
    }
    private DeviceMatch(String code, String label, String tag , int vendorId, int productId, int modelId) {
      this.vendorId = vendorId;
      this.productId = productId;
      this.modelId = modelId;
    }
  }

  private static float compensateTemper(float max, float distanceTemper) {
    // Input is in tenths of a degree. Example: max 250 gives f1 = 25, so 25 × 0.026 − 0.09 ≈ 0.56
    // plus distanceTemper. Over 100 or below 0 (including NaN) returns 65535 instead of a
    // correction.
    float f1;
    f1 = max / 10.0f;

    //Calculate the temperature compensation
    if((f1 >= 0) && (f1 <= 20)) f1 = f1 * 0.0125f + 0.18f;
    else if((f1 > 20) && (f1 <= 30)) f1 = f1 * 0.025999999f - 0.089999974f;
    else if((f1 > 30) && (f1 <= 40)) f1 = f1 * 0.030000001f - 0.21000004f;
    else if((f1 > 40) && (f1 <= 50)) f1 = f1 * 0.012f + 0.51f;
    else if((f1 > 50) && (f1 <= 60)) f1 = f1 * 0.008000004f + 0.7099998f;
    else if((f1 > 60) && (f1 <= 70)) f1 = f1 * 0.027999997f - 0.5599998f;
    else if((f1 > 70) && (f1 <= 80)) f1 = f1 * 0.014999998f + 0.35000014f;
    else if((f1 > 80) && (f1 <= 90)) f1 = f1 * 0.016000008f + 0.26999927f;
    else if((f1 > 90) && (f1 <= 100)) f1 = f1 * 0.012f + 0.63f;
    else if((f1 > 100) && (f1 < 8180)) f1 = -9999; // over HIGH
    else f1 = -8888; // error address

    if(f1 == -9999) return 0xFFFF;// over HIGH
    else if(f1 == -8888) return 0xFFFF;// error address
    else return f1 + distanceTemper; //compensated
  }

  private int initUsbDevice(android.hardware.usb.UsbDevice dev) {

    // Uses interface 0 only; the same interface is later claimed on the opened connection.
    UsbInterface usbInterface = dev.getInterface(0);
    if(usbInterface==null){
      Log.e(TAG,"UsbInterface null!");
      return -1;
    }
    this.lock.lock();
    // Keeps the first IN and first OUT endpoint. The fields are filled only while null, and
    // closeDevice doesn't reset them, so a reopened device keeps the endpoints found first.
    for(int i=0;i<usbInterface.getEndpointCount();i++){
      UsbEndpoint mUsbEndpoint = usbInterface.getEndpoint(i);
      if (mUsbEndpoint_In == null && mUsbEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
        // from device
        mUsbEndpoint_In = mUsbEndpoint;
      }

      if (mUsbEndpoint_Out == null && mUsbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
        mUsbEndpoint_Out = mUsbEndpoint;
      }

    }

    if(mUsbEndpoint_In==null||mUsbEndpoint_Out==null){
      Log.e(TAG,"mUsbEndpoint In Out null!,in:"+mUsbEndpoint_In+",out:"+mUsbEndpoint_Out);
      this.lock.unlock();
      return -2;
    }
    // mUsbManager must already be set by registerReceivers or searchUsbDevice. openDevice returns
    // null when the connection can't be opened.
    mUsbConnection= mUsbManager.openDevice(dev);
    if(mUsbConnection==null){
      this.lock.unlock();
      return -1;
    }
    // force=true lets Android detach any kernel driver bound to the interface before claiming it.
    mUsbConnection.claimInterface(usbInterface, true);

    mUsbdevice=dev;
    this.deviceOpened = true;

    this.lock.unlock();
    Log.d(TAG,"Init USB Finish!");

    return 0;
  }

  private void closeDevice(Context context) {

    // Takes both the object monitor and the lock. An already-closed device is only logged, so
    // repeated calls do nothing beyond logging.
    synchronized(this) {
      this.lock.lock();
      if(mUsbdevice == null) {
        Log.e(TAG, "DEVICE_ALREADY_CLOSED!");
      } else {
        if(!this.deviceOpened) {
          Log.i(TAG, "DEVICE_ALREADY_CLOSED!");

        } else {

          this.deviceOpened = false;
        }
        if(mUsbConnection == null) {
          Log.e(TAG, "DEVICE_GET_CONNECTION_FAIL!");

        } else {
          mUsbConnection.close();
          mUsbConnection = null;
        }

        this.mUsbdevice = null;
      }
      this.lock.unlock();
    }
  }

  private void closeUsbDevice() {

    // Same sequence as closeDevice, without the Context parameter.
    synchronized(this) {
      this.lock.lock();
      if(mUsbdevice == null) {
        Log.e(TAG, "DEVICE_ALREADY_CLOSED!");
      } else {
        if(!this.deviceOpened) {
          Log.i(TAG, "DEVICE_ALREADY_CLOSED!");

        } else {

          this.deviceOpened = false;
        }
        if(mUsbConnection == null) {
          Log.e(TAG, "DEVICE_GET_CONNECTION_FAIL!");

        } else {
          mUsbConnection.close();
          mUsbConnection = null;
        }

        this.mUsbdevice = null;
      }
      this.lock.unlock();
    }
  }


  private int writeBulk(byte[] data, int timeout) throws IOException {
    //Write the bulk data, usually 64byte or less
    this.lock.lock();
    int len = this.mUsbConnection.bulkTransfer(this.mUsbEndpoint_Out, data, data.length, 1000);
    if (len < 0) {
      this.deviceOpened = false;
      Log.e(TAG,"TRANSFER_WRITE_ERROR !");
    }
    this.lock.unlock();

    return len;
  }


  private int readBulk(byte[] data, int timeout) throws IOException {
    //Read the data in chunks

    Arrays.fill(this.chunkbuf,(byte)0);
    int len = 0;
    // Chunk count rounds up. A 256-byte buffer gives 1 chunk, and the size line below yields 256 %
    // 16384 = 256 for it.
    int chunks = (data.length + TRANSFER_CHUNK_SIZE - 1) / TRANSFER_CHUNK_SIZE;
    int chunkSize = TRANSFER_CHUNK_SIZE;
    int readedLen = 0;
    this.lock.lock();

    for (int n = 0; n < chunks; n++) {
      chunkSize = (n + 1) * TRANSFER_CHUNK_SIZE > data.length ? data.length % TRANSFER_CHUNK_SIZE : TRANSFER_CHUNK_SIZE;

      // Uses the caller's timeout, unlike writeBulk; setLvCali passes 10000 here.
      len = this.mUsbConnection.bulkTransfer(this.mUsbEndpoint_In, this.chunkbuf, chunkSize, timeout);

      // A zero or negative result stops reading, marks the device closed and is returned as-is,
      // leaving the caller's buffer untouched for that chunk.
      if (len <= 0) {
        this.deviceOpened = false;
        Log.e(TAG,"TRANSFER_READ_ERROR !");
        readedLen = len;
        break;
      }
      // Copies chunkSize bytes even when the device sent fewer; the remainder comes from chunkbuf,
      // which was zeroed before the loop.
      System.arraycopy(this.chunkbuf, 0, data, n * TRANSFER_CHUNK_SIZE, chunkSize);

      readedLen += len;
    }
    this.lock.unlock();

    return readedLen;
  }

  private int searchUsbDevice(Context context, boolean openFlag) {

    int status = -1;
    int devicesCount = 0;
    this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    HashMap<String, android.hardware.usb.UsbDevice> devices = this.mUsbManager.getDeviceList();


    for (android.hardware.usb.UsbDevice device : devices.values()) {
      Log.i(TAG, "usbSearch,PID:" + device.getProductId() + ",VID:" + device.getVendorId());
      if ((this.mUsbManager.hasPermission(device) == true) && (device.getProductId() == 4145) && (device.getVendorId() == 10477)) {

        if (openFlag)
        // init device
        {
          // Once one device is open, later matching devices are skipped, so only one is ever
          // opened per scan.
          if (!this.deviceOpened) {
            status = initUsbDevice(device);
          } else {
            continue;
          }
        }
        else {
          devicesCount++;

          continue;
        }
      } else {

        this.mUsbManager.requestPermission(device, this.mPermissionIntent);

      }
    }
    // Detach handling: with no permitted matching device left, the current connection is closed.
    if (!openFlag) {
      if (devicesCount == 0) {
        this.closeDevice(context);
      }
    }

    return status;
  }

  private DeviceDescription readDeviceDescription() {
    // Parses the 64-byte info block using offsets and sizes from Constants; each field must fit
    // the 64-byte scratch buffer.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }

    byte[] devInfo = this.readDevInfo();

    if(devInfo == null) {
      Log.e(TAG, "readDevInfo null!");
      return null;
    } else {
      byte[] tmp = new byte[64];
      Arrays.fill(tmp,(byte)0);
      System.arraycopy(devInfo, Constants.VENDORNAME_OFFSET, tmp, 0, Constants.VENDORNAME_SIZE);
      // new String uses the platform default charset, and trim also strips the NUL padding, since
      // it removes every char up to U+0020.
      String vendorName = (new String(tmp)).trim();
      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.PRODUCTNAME_OFFSET, tmp, 0, Constants.PRODUCTNAME_SIZE);
      String productName = (new String(tmp)).trim();
      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.MODELNAME_OFFSET, tmp, 0, Constants.MODELNAME_SIZE);
      String modelName = (new String(tmp)).trim();
      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.VENDORID_OFFSET, tmp, 0, Constants.VENDORID_SIZE);
      // IDs are two bytes, big-endian: 0x10, 0x31 give 4145.
      int vid=(( tmp[0] & 0xFF) << 8 | tmp[1] & 0xFF);
      //vendorID

      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.PRODUCTID_OFFSET, tmp, 0, Constants.PRODUCTID_SIZE);
      int pid=(( tmp[0] & 0xFF) << 8 | tmp[1] & 0xFF);
      //productID

      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.MODELID_OFFSET, tmp, 0, Constants.MODELID_SIZE);
      int modelId=((tmp[0] & 0xFF) << 8 | tmp[1]&0xFF);

      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.COMPENPARAM_OFFSET, tmp, 0, Constants.COMPENPARAM_SIZE);
      int compenParam = ( (tmp[0] & 0xFF) << 8 | tmp[1]&0xFF);


      Arrays.fill(tmp, (byte)0);
      System.arraycopy(devInfo, Constants.SN_NUMBER_OFFSET, tmp, 0, Constants.SN_NUMBER_SIZE);


      // Serial is four bytes, big-endian, matching the order writeSnNumber writes.
      int snnum = (tmp[0] & 0xFF) << 24 | (tmp[1] & 0xFF) << 16 | (tmp[2] & 0xFF) << 8
        | (tmp[3] & 0xFF);

      return new DeviceDescription(
        vendorName, productName, modelName,
        vid, pid, modelId,
        compenParam, snnum
      );

    }

  }

  private void registerReceivers(Context context) {

    final PackageManager packageManager = context.getPackageManager();
    // A missing USB host feature is only logged; registration continues.
    if(!packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
      Log.e(TAG, "DEVICE_NO_USB_HOST_FEATURE.\n");
    }

    // Get device
    this.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    // Request USB permission
    this.mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);

    // Register receiver
    IntentFilter filter = new IntentFilter( );
    filter.addAction(ACTION_USB_PERMISSION);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
    context.registerReceiver(this.deviceReceiver, filter);
    IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);

    context.registerReceiver(this.permissionReceiver, permissionFilter);
    // Lets closeTemperDevice unregister only what is registered.
    this.receiversRegistered = true;
  }

  /**
   * Turns the measurement log on or off
   * @param enable
   * @param sn
   */
  private void setLogging(boolean enable,int sn) {
    // Enabling while a recorder exists keeps that recorder. Disabling closes it, so the next
    // enable starts a new file with a fresh header.
    this.loggingEnabled = enable;
    if ( enable ){
      if (this.recorder == null) {
        this.recorder = new RawDataWriter("SN"+sn);

        this.recorder.write("Time,EnviTemper,Ta,Max,Ave,Min,16*4->\n");
      }
    }else{
      if ( this.recorder != null ){
        this.recorder.close();
        this.recorder = null;
      }
    }
  }


  private void logRecord(float ambient,float ta,float max,float average,float min,float samples[]) {
    // One CSV row: time as HH:mm:ss:SSS, then five values and 64 samples each with two decimals.
    // When no recorder exists yet, this call creates one and writes only the header, not the row.
    if(this.loggingEnabled) {
      StringBuilder str = new StringBuilder();
      str.append(this.timefmt.format(new Date(System.currentTimeMillis())) + ",");
      str.append(this.numfmt.format(ambient) + "," + this.numfmt.format(ta) + "," + this.numfmt.format(max) + "," + this.numfmt.format(average) + "," + this.numfmt.format(min)+ ",");
      for(int n=0;n<16;n++){
        str.append(this.numfmt.format(samples[n*4]) + "," + this.numfmt.format(samples[n*4+1]) + "," + this.numfmt.format(samples[n*4+2]) + "," + this.numfmt.format(samples[n*4+3]) + ",");
      }
      if(this.recorder == null) {
        this.recorder = new RawDataWriter("SN");

        this.recorder.write("Time,EnviTemper,Ta,Max,Ave,Min,16*4->\n");

      } else {
        this.recorder.write(str.toString()+"\n");
      }
    }
  }



  private byte[] setErConfig(byte value) {
    // Sends command 0x03 with value in byte 6 and a recomputed checksum. Returns the 12-byte
    // reply, or null when closed or on an exception or libusb write failure.
    if(!deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData ;
    ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0E};

    inData[6] = value;
    inData[11] = computeChecksum(inData, 2, 8);

    if(!this.useLibusb) {
      try {
        this.writeBulk(inData,1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }
      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {

      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    //Handling returns
    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"setERConfig errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7], ReturnData[8], ReturnData[9]));
    }

    return ReturnData;
  }



  private byte[] readDevInfo () {
    // Reads the 64-byte info block that readDeviceDescription parses and that writeSnNumber,
    // setCompenParam and writeDefaultInfo patch and send back. Returns null only when closed or on
    // a failed write/exception.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData ;
    ReturnData = new byte[64];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xA6, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xAB};
    if(!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }
      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
    }


    //Handling returns
    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"IRData errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
    }

    return ReturnData;
  }


  private byte[] sendIrData(byte data[]) {
    // Two-phase write: send the 0xA7 command, read its 12-byte acknowledgement, then send the data
    // block. The returned array is that acknowledgement, not a reply to the data.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData ;
    ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xA7, 0x00, 0x40, 0x00, 0x00, 0x00, (byte)0xEA};

    if(!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }
      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
      if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
        Log.e(TAG,"IRData errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
      }
      //send data
      try {
        this.writeBulk(data, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
      if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
        Log.e(TAG,"IRData errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
      }
      //send data
      libUsbWrite(data, data.length, 1000);
    }

    return ReturnData;
  }

  /**
   *  Sets the device’s LV mode
   * @param LV_Mode
   */
  private byte[] setLvMode (byte LV_Mode) {
    // Mode goes into byte 6 and the checksum is recomputed over bytes 2–9 before sending command
    // 0xA1.
    if(this.deviceOpened == false) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xA1, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xAC};
    inData[6] = LV_Mode;
    inData[11] = computeChecksum(inData, 2, 8);

    if(this.useLibusb == false) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }

      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"setLvMode errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
      return ReturnData;
    }

    return ReturnData;
  }

  /**
   *  Sets the device’s LV Calibrate
   */
  private byte[] setLvCali() {
    // Same request/reply shape as setLvMode with no parameter, but waits up to 10000 ms for the
    // reply instead of 1000.
    if(this.deviceOpened == false) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xA0, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xAD};
    inData[11] = computeChecksum(inData, 2, 8);

    if(this.useLibusb == false) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }

      try {
        this.readBulk(ReturnData, 10000);      //10s
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 10000);
    }

    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"setLvCali errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
      return ReturnData;
    }

    return ReturnData;
  }

  /**
   * Get the SN number
   */
  public int readSnNumber() {
    // Returns 0 when closed and -1 when the info can't be read, so a device serial of 0 or -1
    // can't be told apart from these cases.
    int snnum = 0;
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return snnum;
    }

    DeviceDescription dd = this.readDeviceDescription();

    if(dd == null) {
      Log.i(TAG,"getDeviceDescription Fail.");
      return -1;
    }
    snnum = dd.getSnNumber();
    Log.i(TAG,"get snNum:"+snnum);
    return snnum;
  }

  public void writeSnNumber(int sn) {
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return;
    }

    // Read-modify-write of the whole info block: every other field is sent back exactly as read.
    byte[] devInfo = this.readDevInfo();


    if(devInfo == null) {
      Log.e(TAG, "readDevInfo Fail!");
      return;
    }
    // Big-endian: 0x01020304 becomes bytes 01 02 03 04. The byte casts make >>> and >> give the
    // same result here.
    devInfo[20] = (byte)(sn >>> 24);
    devInfo[21] = (byte)(sn >> 16);
    devInfo[22] = (byte)(sn >> 8);
    devInfo[23] = (byte)sn;

    this.sendIrData(devInfo); // write to device
  }

  /**
   * Compute checksum: XOR of bytes 2 to 9 of the command frame
   * @param buf		 Command frame
   * @param start	   Not used
   * @param count Not used
   * @return XOR of the bytes
   */
  private static byte computeChecksum(byte[] buf, int start, int count) {

    // XOR over fixed indices 2–9 whatever start and count are. For the firmware query,
    // 0x01^0x0C^0x32 = 0x3F, its last byte.
    byte sum = 0;
    for (int i = 2; i < 10; i++) {

      sum ^= buf[i];

    }
    return sum;
  }


  public boolean setSwitchToLibusb(boolean enable) {

    // Closes first so receivers and the connection from the old path are released before the flag
    // changes.
    this.closeTemperDevice();

    this.useLibusb = enable;

    if(!this.useLibusb) {
      registerReceivers(this.mContext);
      searchUsbDevice(this.mContext , true);
    }

    // The result of initTemperDevice is not returned; callers check getDeviceStatus to learn
    // whether the device is ready.
    this.initTemperDevice();

    return this.useLibusb;
  }

  public native byte[] libUsbReadNative(byte[] buffer, int bufLen, int timeout);
  /**
   * Holds the lock around the native read. Callers here read from the buffer they pass in and
   * ignore the returned array.
   */
  public byte[] libUsbRead(byte[] buffer, int bufLen, int timeout) {
    lock.lock();
    byte[] usbRead =libUsbReadNative(buffer, bufLen, timeout);
    lock.unlock();
    return usbRead;
  }

  public native int libUsbWriteNative(byte[] buffer, int bufLen, int timeout);
  /**
   * Holds the lock around the native write. Callers treat a negative result as failure and mark
   * the device closed.
   */
  public int libUsbWrite(byte[] buffer, int bufLen, int timeout) {
    int usbWrite;
    lock.lock();
    usbWrite=this.libUsbWriteNative(buffer, bufLen, timeout);
    lock.unlock();
    return usbWrite;
  }

  /**
   * Reads the calibration page from the device.
   * @return the 256-byte calibration page
   */
  private byte[] readCalibPage() {
    // Returns the 256-byte page that initTemperDevice stores and measureTemper requires. Returns
    // null when closed or on a failed write/exception.
    if(this.deviceOpened == false) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }

    byte[] ReturnData = new byte[256];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0C};

    if(this.useLibusb == false) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }

      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    //Handling returns
    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"IRData errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7],ReturnData[8],ReturnData[9]));
    }

    return ReturnData;
  }

  /**
   * Reads one frame of sensor data
   *
   * @return the frame buffer
   */
  private byte[] readFrame() {
    // Sends command 0x02 and reads 132 bytes into the shared frameBuffer. Returns that same array
    // each time, or null when closed or on a failed write/exception.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0F};

    if(!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }

      try {

        this.readBulk(this.frameBuffer, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return null;
      }
      libUsbRead(this.frameBuffer, this.frameBuffer.length, 1000);
    }


    if(this.frameBuffer[0] == (byte)0xFF && this.frameBuffer[1] == (byte)0xAA && this.frameBuffer[2] == (byte)0x81) {
      Log.e(TAG,"IRData errCode::" + String.format("%d.%d,%d,%d\n\r", this.frameBuffer[6], this.frameBuffer[7],this.frameBuffer[8],this.frameBuffer[9]));
    }


    return this.frameBuffer;
  }

  /**
   * Measurement of temperature
   *
   * @return Returns whether the execution succeeded
   */
  private int measureTemper() {
    // Loops until ten frames have been calculated; failed reads and failed calculations are
    // retried until then. It returns -1 only when busy, uncalibrated, or the device closes during
    // the loop, and inflightMeas is cleared on each of those exits.
    int n = 0;
    int ret = -1;
    // A call made while another measurement is running, or before initTemperDevice has read the
    // calibration page, returns -1 at once. Every exit below clears the flag again.
    if(this.inflightMeas || this.readCalibData == null) return ret;

    this.sb.delete(0, this.sb.length());
    this.inflightMeas = true;
    // Ta is sampled before and after the frames; their mean drives the ambient correction, and
    // this first sample also picks getTemperValue's lower band.
    this.temp_value[0]=readTaValue();

    do {
      if(!this.deviceOpened) {
        this.inflightMeas = false;
        return ret;
      }

      this.frameData = readFrame();

      if(this.frameData != null&&this.readCalibData!=null) {
        // Calibration page and frame go to native code; on success getTemperData returns the
        // results in hundredths.
        if((this.calcResult = temperCalculation(this.readCalibData, this.frameData)) == 0) {
          temper = getTemperData();
          this.max_value=-999;
          this.min_value=999;
          long all_value=0;
          for(int k = 0; k < temper.length; k++) {
            tempSamples[k] =temper[k] / 100.0f;
            usb_value[k][n]=tempSamples[k];

            if(tempSamples[k] > this.max_value)
              this.max_value = tempSamples[k];
            if(tempSamples[k] < this.min_value)
              this.min_value = tempSamples[k];
            // The average is accumulated only while logging; otherwise it is left at 0 and used
            // nowhere.
            if(this.loggingEnabled) all_value = (long)(all_value + tempSamples[k]);
          }
          boolean logging = this.loggingEnabled;
          float average = logging ? (float)all_value / temper.length : 0.0f;
          n++;
          if(logging) {
            float taValue = readTaValue();
            float enviValue = getEnviTemper();
            logRecord(enviValue, taValue, this.max_value, average, this.min_value, this.tempSamples);
          }
        } else {
          Log.e(TAG,"Calulate_Temper Fail!");
        }

        // Sleeps 70 ms after every non-null frame, successful or not; a null frame retries at
        // once.
        try {
          Thread.sleep(70);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }


      }
    } while(n< 10);


    temp_value[1]=readTaValue();

    // Runs over all 640 stored values. max_value is then replaced by the second-highest value
    // instead of the per-frame maximum.
    this.average_value= this.getAverageTemper();
    this.max_value = this.secondHighest;

    // Example: average 34.0, TaTemper 1.5 and mean Ta 12 give 35.5 + 0.96 = 36.46. A mean Ta
    // outside (−20, 65) gets no ambient correction.
    float compensatedAverage = this.average_value+TaTemper;
    fact_value = compensatedAverage;

    float meanTa = (temp_value[0]+temp_value[1])/2;
    if(meanTa > -20 && meanTa < 65) {
      // ambient temperature correction
      fact_value = compensatedAverage + fitEnvCompensation(meanTa);
    }

    // No ambient correction on this path; getDistTemperValue reads it later.
    this.dist_value = this.average_value + this.enviTemper;
    this.finalTemper = fact_value;
    this.inflightMeas = false;

    return 0;
  }

  // Piecewise linear correction over the ambient temperature ranges in disT_Range
  private float fitEnvCompensation(float meanTa) {
    // Linear pieces: below −10, 3.0 + 0.1 per degree below; 12 gives 0.6 + (1.2 − 0.6)/5 × 3 =
    // 0.96; 15 to 20 falls from 0.6 to 0; 30 to 35 falls from −1.0 to −2.2; above 35, −0.3 per
    // degree. Ambient in [20,30) matches no branch and gets 0.
    float result = 0.0f;
    if(meanTa < this.disT_Range[0])
      result = this.disTe_Temper[0] + Math.abs(meanTa-this.disT_Range[0]) * 0.1f;
    else if(meanTa >= this.disT_Range[0] && meanTa < this.disT_Range[1])
      result = this.disTe_Temper[1] + (this.disTe_Temper[0] - this.disTe_Temper[1]) / 10.0f * Math.abs(meanTa-this.disT_Range[1]);
    else if(meanTa >= this.disT_Range[1] && meanTa < this.disT_Range[2])
      result = this.disTe_Temper[2] + (this.disTe_Temper[1] - this.disTe_Temper[2]) / 5.0f * Math.abs(meanTa-this.disT_Range[2]);
    else if(meanTa >= this.disT_Range[2] && meanTa < this.disT_Range[3])
      result = this.disTe_Temper[3] + (this.disTe_Temper[2] - this.disTe_Temper[3]) / 5.0f * Math.abs(meanTa-this.disT_Range[3]);
    else if(meanTa >= this.disT_Range[3] && meanTa < this.disT_Range[4])
      result = this.disTe_Temper[4] + (this.disTe_Temper[3] - this.disTe_Temper[4]) / 5.0f * Math.abs(meanTa-this.disT_Range[4]);
    else if(meanTa >= this.disT_Range[4] && meanTa < this.disT_Range[5])
      result = 0.0f + this.disTe_Temper[4] / 5.0f * Math.abs(meanTa-this.disT_Range[5]);
    else if(meanTa >= this.disT_Range[6] && meanTa < this.disT_Range[7])
      result = this.disTe_Temper[5] - (this.disTe_Temper[5] - this.disTe_Temper[6]) / 5.0f * Math.abs(meanTa-this.disT_Range[6]);
    else if(meanTa >= this.disT_Range[7])
      result = this.disTe_Temper[6] - Math.abs(meanTa-this.disT_Range[7]) * 0.3f;
    return result;
  }

  // Average of the 2nd to 10th highest of all stored samples
  private float getAverageTemper() {
    // Sorts descending with a bubble sort over 640 values, about 204,000 comparisons per
    // measurement. The highest value is skipped, and secondHighest is set as a side effect.
    this.sumTemper = 0.0f;
    int l = 0;
    for (int n = 0; n < 64; n++) {

      for (int i = 0; i < 10; i++) {
        this.averageT[l] = this.usb_value[n][i];
        l++;
      }

    }
    for (int n=0;n<640-1;n++){
      for (int i=0;i<640-1-n;++i){
        if (this.averageT[i]<this.averageT[i+1]){
          float swap = this.averageT[i];
          this.averageT[i] = this.averageT[i+1];
          this.averageT[i+1] = swap;
        }
      }
    }

    for (int y = 1; y < 10; y++){

      sumTemper+=this.averageT[y];
    }

    sumTemper = sumTemper/9.0f;
    this.secondHighest = this.averageT[1];


    return sumTemper;
  }


  /**
   * Get raw data returned
   * @return Raw data returned
   */
  private float[] getTempSamples() { return this.tempSamples; }
  private byte[] getCalibData() {
    // Returns the stored page itself, not a copy.
    return this.readCalibData;
  }
  private byte[] getFrameData() { return this.frameData; }
  private float getTaTemper() { return this.TaTemper; }
  private float getFactValue() { return this.fact_value; }
  private float getDistValue() { return this.dist_value; }
  private float getMaxTemper() { return this.max_value; }

  private float getAverageValue() { return this.average_value; }


  private void setTaTemper(float taTemper) {
    // Hundredths, truncated toward zero: 1.25 gives 125, and 1.239 gives 123.
    setTaValue((int)(taTemper * 100.0f));
  }

  /**
   * Writes the default VID, PID and model to the device info
   */
  private byte[] writeDefaultInfo() {
    // Read-modify-write of the info block, sent back with sendIrData. Returns null when the block
    // can't be read.
    byte[] devInfo;
    byte[] VID = {0x28, (byte)0xEF}; //VID : 0x28EF
    byte[] PID = {0x10, 0x31}; //PID : 0x1031
    byte[] MODEL = {0x06, 0x21}; //MODEL : 0x0621
    devInfo = this.readDevInfo();

    if(devInfo == null) return null;
    System.arraycopy(VID, 0, devInfo, Constants.VENDORID_OFFSET, Constants.VENDORID_SIZE);
    System.arraycopy(PID, 0, devInfo, Constants.PRODUCTID_OFFSET, Constants.PRODUCTID_SIZE);
    System.arraycopy(MODEL, 0, devInfo, Constants.MODELID_OFFSET, Constants.MODELID_SIZE);

    this.sendIrData(devInfo);
    return devInfo;
  }

  /**
   * Get the current value of Ta
   */
  private float readTaValue() {
    // Native value in hundredths: 2530 becomes 25.30.
    int ret = getTaValue();
    return ret / 100.0f;
  }

  /**
   * 获取补偿值
   */
  private float readOffsetTemper() {
    // Bytes 2–3 of the config block, big-endian, in hundredths: 0x00, 0x96 give 1.50.
    // readConfigBlock returns zeros on failure, so this yields 0.0 then.
    byte[] configBlock = readConfigBlock();
    return ((configBlock[3] & 0xFF) | ((configBlock[2] & 0xFF) << 8)) / 100f;
  }

  private float readPrimaryTemper() {
    // Bytes 0–1 of the config block, big-endian, in hundredths, read the same way as
    // readOffsetTemper.
    byte[] configBlock = readConfigBlock();
    return ((configBlock[1] & 0xFF) | ((configBlock[0] & 0xFF) << 8)) / 100f;
  }


  private byte[] setFwData() {
    // Sends command 0xF8 and returns its 12-byte reply. Returns null when closed or on an
    // Android-path exception; a libusb write failure returns the zeroed reply buffer instead.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return null;
    }
    byte[] ReturnData = new byte[12];
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, (byte)0xF8, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0E};
    inData[11] = computeChecksum(inData, 2, 8);

    if(!this.useLibusb) {
      try {
        this.writeBulk(inData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"write Fail!");
        return null;
      }
      try {
        this.readBulk(ReturnData, 1000);
      } catch (IOException e) {
        Log.e(TAG,"read Fail!");
        return null;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return ReturnData;
      }
      libUsbRead(ReturnData, ReturnData.length, 1000);
    }

    //Handling returns
    if(ReturnData[0] == (byte)0xFF && ReturnData[1] == (byte)0xAA && ReturnData[2] == (byte)0x81) {
      Log.e(TAG,"setFWData errCode::" + String.format("%d.%d,%d,%d\n\r", ReturnData[6], ReturnData[7], ReturnData[8], ReturnData[9]));
    }

    return ReturnData;
  }

  private void setPrimaryTemper(float value) {
    // The cached TaTemper changes even if the device write fails or the device is closed.
    this.TaTemper = value;
    writeRegister(value, Constants.NO_DIST_COMPENPARAM_OFFSET);
  }

  /**
   * Set ta compensation
   */
  private void setTaCompensation(float offset) {
    this.enviTemper = offset;
    writeRegister(offset, Constants.DIST_COMPENPARAM_OFFSET);
  }

  private float getEnvTemper() {return this.enviTemper;}

  private void setCompenParam(float value) {
    // Updates the cached TaTemper before the open check, so it changes even when nothing is
    // written.
    this.TaTemper = value;
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return;
    }
    // Hundredths stored big-endian at info bytes 18–19: 1.5 gives 150, sent as 0x00, 0x96.
    int compenParam = (int)(value * 100.0f);
    byte[] devInfo = this.readDevInfo();
    if(devInfo == null) {
      Log.e(TAG, "readDevInfo Fail!");
      return;
    }
    devInfo[18] = (byte)(compenParam >> 8);
    devInfo[19] = (byte)compenParam;
    this.sendIrData(devInfo);
  }

  private void writeCompenParam(float value) {
    // Same write as setCompenParam but leaves the cached TaTemper alone.
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return;
    }
    int compenParam = (int)(value * 100.0f);
    byte[] devInfo = this.readDevInfo();
    if(devInfo == null) {
      Log.e(TAG, "readDevInfo Fail!");
      return;
    }
    devInfo[18] = (byte)(compenParam >> 8);
    devInfo[19] = (byte)compenParam;
    this.sendIrData(devInfo);
  }


  private byte[] writeRegister(float value, int regAddr) {
    // Read-modify-write of the 16-byte config block: patch two bytes at regAddr, send command
    // 0x06, read its acknowledgement, then send the whole block. Returns the acknowledgement, or a
    // zeroed 12-byte array when closed or on failure.
    byte[] responseData;

    responseData = new byte[12];
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return responseData;
    }

    //regAddr 0:TaTemper, 2:compensationTemper
    byte[] rwConfigData = readConfigBlock();
    int registerValue = (int)(value * 100f);

    // regAddr must leave room for two bytes within the 16-byte block. Value in hundredths,
    // big-endian: 1.5 gives 150, stored as 0x00, 0x96.
    rwConfigData[regAddr] = (byte)(registerValue >> 8);
    rwConfigData[regAddr + 1] = (byte)registerValue;
    byte[] writeConfigData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0B}; //REG
    if(this.useLibusb == false) {
      try {
        writeBulk(writeConfigData, 1000);
      } catch(IOException e) {
        Log.e(TAG, "write Fail!");
        return responseData;
      }

      try {
        this.readBulk(responseData, 1000);
      } catch(IOException e) {
        Log.e(TAG, "read Fail!");
        return responseData;
      }

      if(responseData[0] == (byte)0xFF && responseData[1] == (byte)0xAA && responseData[2] == (byte)0x81) {
        Log.e(TAG,"errCode::" + String.format("%d.%d,%d,%d\n\r", responseData[6], responseData[7],responseData[8],responseData[9]));
      }

      //send data
      try {
        writeBulk(rwConfigData, 1000);
      } catch(IOException e) {
        Log.e(TAG, "write Fail!");
        return responseData;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(writeConfigData, writeConfigData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return responseData;
      }

      libUsbRead(responseData, responseData.length, 1000);
      if(responseData[0] == (byte)0xFF && responseData[1] == (byte)0xAA && responseData[2] == (byte)0x81) {
        Log.e(TAG,"errCode::" + String.format("%d.%d,%d,%d\n\r", responseData[6], responseData[7],responseData[8],responseData[9]));
      }

      //send data
      libUsbWrite(rwConfigData, rwConfigData.length, 1000);
    }

    return responseData;
  }

  /**
   * Targets the same offset setPrimaryTemper writes, without updating the cached TaTemper.
   */
  private void writeTaRegister(float taTemper) { writeRegister(taTemper, Constants.NO_DIST_COMPENPARAM_OFFSET); }

  /**
   * Targets the same offset setTaCompensation writes, without updating enviTemper.
   */
  private void writeEnvRegister(float compenTemper) { writeRegister(compenTemper, Constants.DIST_COMPENPARAM_OFFSET); }


  private byte[] readConfigBlock() {
    // Never returns null: when closed or on failure it returns a zeroed 16-byte array, which
    // callers then read as offsets of 0 or patch and write back.
    byte[] responseData = new byte[16];
    if(!this.deviceOpened) {
      Log.e(TAG, "DEVICE_NOT_OPENED!");
      return responseData;
    }
    byte[] inData = {(byte)0xFF, (byte)0xAA, 0x01, 0x00, 0x0C, 0x07, 0x00, 0x10, 0x00, 0x00, 0x00, 0x1A}; //读取配置区
    if(this.useLibusb == false) {
      try {
        this.writeBulk(inData, 1000);
      } catch(IOException e) {
        Log.e(TAG, "write Fail!");
        return responseData;
      }

      try {
        this.readBulk(responseData, 1000);
      } catch(IOException e) {
        Log.e(TAG, "read Fail!");
        return responseData;
      }
    } else {
      // LIBUSB
      if(libUsbWrite(inData, inData.length, 1000) < 0) {
        Log.e(TAG,"usbWrite Fail!");
        this.deviceOpened = false;
        return responseData;
      }
      libUsbRead(responseData, responseData.length, 1000);
    }

    if(responseData[0] == (byte)0xFF && responseData[1] == (byte)0xAA && responseData[2] == (byte)0x81) {
      Log.e(TAG,"errCode::" + String.format("%d.%d,%d,%d\n\r", responseData[6], responseData[7],responseData[8],responseData[9]));
      return responseData;
    }
    return responseData;
  }

}
