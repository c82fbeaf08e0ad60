/*
 * Writes text to a timestamped CSV file under a fixed external storage directory. The constructor
 * makes the directory and file and opens the stream that each write call adds to until close is
 * called. Every error is caught and only printed. If opening fails, stream stays null, so later
 * write and close calls just print a NullPointerException.
 */
package com.pelnofen.temperUsb;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RawDataWriter
{
	private String             tag;
	private String             label;
	private String             suffix; 
	private File               file;
	private FileOutputStream   stream;
	
	/**
	 * Names the file "<yyyy-MM-dd-HH-mm-ss>_<name>_Raw.csv", so two writers created with the same
	 * name within one second open the same file, and the second truncates it. Errors are only
	 * printed, leaving the stream possibly null.
	 */
	public RawDataWriter(String name)
	{		
		String         fileName;
		SimpleDateFormat  formatDateTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");  
		Date              date=new Date();   
		String            timestamp = formatDateTime.format(date); 
		
		try {  
			File dir = new File("/sdcard/Pelnofen/TemperUsb/");  
		    if(!dir.exists()){  
		        // The result of mkdirs is ignored; if the directory cannot be made, createNewFile
		        // below throws and the catch prints it.
		        dir.mkdirs();  
		    }  
		    
			fileName = "/sdcard/Pelnofen/TemperUsb/"+ timestamp + "_"+name +"_Raw.csv";
			file = new File(fileName);  
			file.createNewFile();
			stream = new FileOutputStream(file); 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 	
	}
	
	/**
	 * Replaces file and stream with a newly opened file, using the same directory, timestamp
	 * format and naming as the constructor.
	 */
	private void openFile(String name)
	{               
		String                fileName;
		SimpleDateFormat      formatDateTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");  
		Date                  date=new Date();  
		String                timestamp = formatDateTime.format(date);
		
		try {
			File dir = new File("/sdcard/Pelnofen/TemperUsb/");  
			if(!dir.exists()){  
			    dir.mkdirs();  
			}  
			fileName = "/sdcard/Pelnofen/TemperUsb/" + timestamp + "_"+name + "_Raw.csv";
			file = new File(fileName);  
			file.createNewFile();
			stream = new FileOutputStream(file); 
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}                           
	}
	
	/**
	 * Closes the stream opened at construction; writes after this fail inside write and are only
	 * printed.
	 */
	public final void close()
	{
		try {
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void write(String text)
	{
		byte[]  data;
		
		try {
			// getBytes uses the platform default charset and adds no separator or newline, so
			// callers must include their own line breaks.
			data = text.getBytes();
			stream.write(data);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 	
	}
}
