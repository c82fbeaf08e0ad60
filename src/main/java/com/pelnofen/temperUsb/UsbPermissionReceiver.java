/*
 * Handles the app's USB permission reply. When permission is granted for a device with vendor
 * 0x28ED and product 0x1031, the device and context go to the driver's onPermissionGranted.
 * Denials and other actions are dropped silently.
 */
package com.pelnofen.temperUsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

final class UsbPermissionReceiver extends BroadcastReceiver
{	
	private TemperDriver driver;
	
    UsbPermissionReceiver(TemperDriver driver)
    {
        this.driver = driver;
    }

	@Override    
	public final void onReceive(Context context, Intent intent)
	{  		
		UsbDevice  device;        
		        
		if ("com.pelnofen.temperUsb.USB_PERMISSION".equals(intent.getAction())) 
		{
			// Locks on this receiver instance, so only calls on this same object are serialised.
			synchronized (this) 
			{
				device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
				{   
					if (device != null)
					{
						Log.i("AraTemperDriver",  "Broadcast,PID:" + device.getProductId() + ",VID:" + device.getVendorId());
					}
					// Both ids must match; a granted device with either id different is logged
					// above but not forwarded.
					if ((device != null) && (device.getProductId() == 0x1031) && (device.getVendorId() == 0x28ED))
					{
						driver.onPermissionGranted(device, context);
					}
				} 
			}
		}
	}
}
