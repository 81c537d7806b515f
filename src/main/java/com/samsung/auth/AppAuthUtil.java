/*
 * Builds the auth directory path from the app's private files directory and DIR_NAME, creates the
 * directory if it is missing, and returns its absolute path.
 */
package com.samsung.auth;

import android.content.Context;

import java.io.File;

public class AppAuthUtil {
	static String TAG = "AppAuthUtil";
	public static String getAuthDir(Context c){

		String DIR_NAME = "";
		String pathName = c.getFilesDir().getAbsolutePath();
		File file = new File(pathName,DIR_NAME);
		if(!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}
}
