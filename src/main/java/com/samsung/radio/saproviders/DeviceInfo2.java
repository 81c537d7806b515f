/*
 * Static device facts. The platform SDK level is read once at class load, and a boolean flag is
 * derived from it for each API threshold. A sales code is read from a system file, but only on
 * matching manufacturers. Model, firmware and counter are static fields exposed through plain
 * getters.
 */
package com.samsung.radio.saproviders;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

public class DeviceInfo2 {

	private static final String TAG  = "[MILK]" + DeviceInfo2.class.getSimpleName(); 
	
	private static String model = "unknown";
	private static String firmware = "unknown";
	private static int counter;
	
	/**
	 * Must stay above the api flags, because static fields initialize in textual order and flags
	 * declared earlier would compare against 0.
	 */
	private static final int sdkVersion = readSdkVersion();
	
	public static final boolean api3 = sdkVersion >= 3;
	public static final boolean api4 = sdkVersion >= 4;
	public static final boolean api5 = sdkVersion >= 5;
	public static final boolean api8 = sdkVersion >= 8;
	public static final boolean api9 = sdkVersion >= 9;
	public static final boolean api10 = sdkVersion >= 10;
	public static final boolean api11 = sdkVersion >= 11;
	public static final boolean api14 = sdkVersion >= 14;
	public static final boolean api15 = sdkVersion >= 15;
	public static final boolean api16 = sdkVersion >= 16;
	public static final boolean api17 = sdkVersion >= 17;
	
    private static int readSdkVersion() {      
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable e) {
        	// If reading SDK_INT throws, level 3 is assumed, which leaves only api3 true.
        	return 3;
        }
    }
	
	public static String getModel() {
		return model;
	}
	
	public static String getFirmware() {
		return firmware;
	}
	
	public static int getCounter() {
		return counter;
	}
	
	public static String readSalesCode(Context context) {
		String salesCode = "";
		String manufacturer = Build.MANUFACTURER;
		// The upper-cased manufacturer is tested as a substring of the constant, so only names
		// contained in it go on to read the file; all others get the empty string.
		if("SAMSUNG".contains(manufacturer.toUpperCase())) {
			File f = new File("/system/csc/sales_code.dat");
			// A missing file returns the empty string without opening a stream.
			if(false == f.exists())
				return salesCode;
			
			FileInputStream in = null;
			try{
				byte[] array = new byte[128];	
				StringBuilder sb = new StringBuilder();
				in = new FileInputStream(f.getAbsolutePath());
				
				while(in.read(array)!=-1){
					sb.append(new String(array));
				}
				
				// Trimming strips surrounding whitespace; an exception before this line leaves the
				// result as the empty string.
				salesCode = sb.toString().trim();
				
			}catch(Exception e){
			}finally{
				if(in != null)
					try {
						in.close();
					} catch (Exception e) {
					}
			}
		}		
		return salesCode;
	}
	
	
}
