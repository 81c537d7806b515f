/*
 * Declares the native entry points that AuthManager calls and loads their shared libraries in a
 * static initializer, so the libraries load the first time the class is used. setApplicationInfo
 * receives the library and cache directory paths before the other calls.
 */
package com.samsung.auth;

public class Locale {

	public enum AccessType {
		PaperGarden,
		SamsungBooks,
		SamsungLearning,
		MusicRadio
        }
	public static int lastCode = 0;

	public native static void setApplicationInfo(String libPath, String cachePath);

	public native static byte[] f1(int type, byte[] params, byte[] salt, byte[] innerCode, byte[] dataDirPath, int code, long exp);

	public native static byte[] f2(int type, byte[] params, byte[] salt, byte[] innerCode, byte[] dataDirPath, int code, long exp);

	public native static byte[] f3(int type, byte[] params, byte[] salt, byte[] innerCode, byte[] dataDirPath, int code, long exp);

	
	static {
		try {
			System.loadLibrary("gnustl_shared");
			System.loadLibrary("locale-font");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
