/*
 * Forwards USB attach and detach broadcasts to the TemperDriver given at construction, with true
 * for attach and false for detach; other actions are ignored.
 */
package com.pelnofen.temperUsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

final class UsbAttachReceiver extends BroadcastReceiver
{
	private TemperDriver driver;
	
	UsbAttachReceiver(TemperDriver driver)
    {
        this.driver = driver;
    }

	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		String  action = intent.getAction();
		
		// Only the action string is checked and the device extra is not read, so the driver hears
		// of every USB attach or detach.
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
		{
	        Log.i("AraTemperDriver","ACTION_USB_DEVICE_ATTACHED.");

	        driver.onDeviceAttachState(context, true);
		} 
		else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
		{	        		  
            Log.i("AraTemperDriver","ACTION_USB_DEVICE_DETACHED.");
            
            driver.onDeviceAttachState(context, false);            
		}   
	}
}
