/*
 * Wraps a native license and token library behind synchronized static calls. init stores the
 * Context and must run before the other calls, because they read it to pass the package code path
 * and package name. Every byte array sent to or read back from native code goes through xorCipher,
 * and most calls pick one of three native entry points at random. Replies from queryLicense and
 * validateRemote end in a status byte that raises the expired, trial or suspended flags read by
 * getStatus. Expiry dates reach native code as UTC epoch seconds.
 */
package com.samsung.auth;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class AuthManager{

	/**
	 * Set by init and read by every native call; fetchToken and validate return early while it is
	 * null.
	 */
	private static Context appContext = null;
	/**
	 * These flags are only ever set to true in this class, from the status byte of a native reply,
	 * so once raised they stay raised for the life of the process.
	 */
	private static boolean expiredFlag = false;
	private static boolean trialFlag = false;
	private static boolean suspendedFlag = false;

	public enum AccessType {
		PaperGarden,
		SamsungBooks,
		SamsungLearning,
		MusicRadio
	}

	/**
	* @brief     This function returns the Current activation state of MusicRadio with code-values.
	* @param      Nothing
	* @return     int code state
	*/

	public synchronized static int getStatus() {
		// The order sets precedence when several flags are raised: expired (1) beats trial (2),
		// which beats suspended (3); 0 means none was raised.
		if (expiredFlag)
			return 1;
		if (trialFlag)
			return 2;
		if (suspendedFlag)
			return 3;
		return 0;
	}
	

	/**
	* @brief     This function tries to license check.
	* @param      context,ExpiryDate,Token
	* @return     string activation code
	*/
	public synchronized static String checkLicense(Context ctx, String expiryDate, String token) throws ParseException{

		// Throws ParseException before any native call if the string does not match the pattern in
		// parseUtcSeconds.
		long expiryDateInSeconds = parseUtcSeconds(expiryDate);
		// The access type is fixed here, so toCode always yields 3 on this path.
		String activationCode = checkAccess(ctx, AccessType.MusicRadio, expiryDateInSeconds, token);
		
		return activationCode;
	}


	/**
	* @brief     This function will fetch random token.
	* @param      Nothing
	* @return     string token
	*/
	public synchronized static String fetchToken(){
	    // Without init there are no package details to send, so an empty token is returned.
	    if (appContext == null)
        {
           return "";
        }
		byte[] input = null;
		byte[] output = null;
		byte[] salt =null;
		byte[] path = null;
		byte[] pkgname =null;
		input = randomBytes();
		salt = randomBytes();
		input = xorCipher(input);
		salt = xorCipher(salt);

		path = appContext.getPackageCodePath().getBytes();
		path = xorCipher(path);

		pkgname = appContext.getPackageName().getBytes();
		pkgname = xorCipher(pkgname);

		// All three branches make the same call, so the random pick has no effect here.
		int randomNumber=(int)(Math.random()*3);
		try {
			switch(randomNumber)
			{
			case 0:

				output = Locale.f1(6, input, salt,path,pkgname,0, 0);
				break;

			case 1:

			        output = Locale.f1(6, input, salt,path,pkgname,0, 0);
				break;

			default:

			        output = Locale.f1(6, input, salt,path,pkgname,0, 0);
				break;

			}

		} catch (LocaleFontException e) {
			e.printStackTrace();
		}

		// A null reply, including one left after a caught exception, maps to an empty token.
		if (output == null){
			return "";
		}

		byte[] result = xorCipher(output);

		try{
			// The whole decoded reply, status byte included, is compared against "Fail" before the
			// last byte is dropped.
			if((new String(result,"UTF-8")).equals("Fail"))
				return "";
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The final byte is dropped without being read as a status, unlike in queryLicense; the
		// rest is decoded with the platform default charset.
		String databack = new String(result, 0, result.length - 1);

		
		return databack;
	}

	
	/**
	* @brief     This function tries to validate.
	* @param      code
	* @return     string validation http-param
	*/
	public synchronized static String validate(String code){
       if (appContext == null)
        {
           return null;
        }
		// Null or empty input is echoed back unchanged, with no native call.
		if(code == null || code.length() == 0)
			return code;

		String databack = null;

		try {
			 databack =validateRemote(code);
		} catch (LocaleFontException e) {
			e.printStackTrace();
		}
		// Both a missing reply and the literal "Fail" map to null, so callers need only a null
		// check.
		if(databack == null || (databack != null && databack.equals("Fail")))
			return null;

		return databack;
	}


	/**
	* @brief     This function initiose the component.
	* @param      appcontext
	* @return     zero for success.
	*/
	public synchronized static int init(Context c) {
		// Stored first, because the native calls later in this class read it.
		appContext = c;
		int return_value = 0;

		// salt carries the auth directory, which getAuthDir creates if absent, and path carries
		// the files directory; input below carries the package code path.
		byte[] salt = xorCipher(AppAuthUtil.getAuthDir(c).getBytes());
		byte[] path = xorCipher(c.getFilesDir().getAbsolutePath().getBytes());
		byte[] input = null;
		byte[] output = null;

		input = appContext.getPackageCodePath().getBytes();
		input = xorCipher(input);

		byte[] pkgname = null;
		pkgname = appContext.getPackageName().getBytes();
		pkgname = xorCipher(pkgname);

		int randomNumber=(int)(Math.random()*3);
		// Passes the native library directory and cache directory before the first native entry
		// point runs.
		Locale.setApplicationInfo(c.getApplicationInfo().nativeLibraryDir, c.getCacheDir().toString());

		switch(randomNumber) {
		case 0:

			output = Locale.f1(0, salt, path, input, pkgname, 0, 0);
			break;

		case 1:
			
			output = Locale.f2(0, salt, path, input, pkgname, 0, 0);
			break;

		default:

			output = Locale.f3(0, salt, path, input, pkgname, 0, 0);
			break;

		}

		String str = null;
		if(output != null){
			output = xorCipher(output);
			str = new String(output, 0, output.length);
		}
		// Only an exact decoded "Success" counts as 0; a null reply or any other text gives 1.
		if(str != null && str.equals("Success"))
			return_value = 0;
		else
			return_value = 1;

		

		return return_value;
	}

	/**
	* @brief     This function release all resources.
	* @param      Nothing
	* @return     void
	*/
	public synchronized static void release() {

		// Needs init to have run first, since appContext is read directly; the native reply is
		// discarded.
		byte[] salt =null;
		byte[] path = null;
		byte[] pkgname =null;
	    byte[] input = null;
		byte[] output = null;

		int randomNumber=(int)(Math.random()*3);
		input = randomBytes();
		salt = randomBytes();
		input = xorCipher(input);
		salt = xorCipher(salt);

		path = appContext.getPackageCodePath().getBytes();
		path = xorCipher(path);

		pkgname = appContext.getPackageName().getBytes();
		pkgname = xorCipher(pkgname);

		try {
			switch(randomNumber) {
			case 0:

				Locale.f1(1, input, salt,path,pkgname,0, 0);
				break;

			case 1:

				Locale.f2(1, input, salt,path,pkgname,0, 0);
				break;

			default:

				Locale.f3(1, input, salt,path,pkgname,0, 0);
				break;

			}
		} catch (LocaleFontException e) {
			e.printStackTrace();
		}

	}

	private static long parseUtcSeconds(@SuppressWarnings("unused") String expiryDate) throws ParseException {

		// The string must follow this pattern and is read as UTC, whatever the device time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = format.parse(expiryDate);
		long lKey = date.getTime();
		// Integer division truncates to whole seconds, so 1500 ms becomes 1 s.
		long ldate = lKey/1000;

		return ldate;
	}

	private static int toCode(AccessType type) {
		// The first constant has no case and falls to default, giving 0; the last constant gives
		// 3.
		switch (type) {
        case SamsungBooks:
            return 1;
        case SamsungLearning:
            return 2;
        case MusicRadio:
			return 3;
        default:
            return 0;
		}
	}

	private static byte[] xorCipher(byte[] in) {
		// Each byte is XORed with one byte of this key, picked by i % 4 from the low byte up, so
		// indices 0 and 4 use the same key byte. Applying the method twice restores the input. The
		// array is changed in place and also returned.
		int k = 0x6FEA9814;

		for (int i = 0; i < in.length; i++) {
			in[i] = (byte)(in[i] ^ ((k >> 8 * (i % 4)) & 0xFF));
		}
		return in;
	}

	private static byte[] randomBytes(){
		Random r = new Random();
		StringBuilder sb = new StringBuilder();

		// nextInt(32) gives 0 to 31 and a zero is replaced by 10, so the length is always 1 to 31.
		int length = r.nextInt(32);
		if (length == 0)
			length = 10;

		for (int i = 0; i < length; i++)
			sb.append((char) (r.nextInt(0x80 - 0x20) + 0x20));
		String chars = sb.toString();
		return chars.getBytes();
	}


    
	private static String checkAccess(Context ctx, AccessType type, long expiryDate, String token) {
		int code = toCode(type);
		String activationCode = queryLicense(code, expiryDate, token);
		return activationCode;
	}

	private static String queryLicense(int type, long exp, String key) {
		byte[] input = null;
		byte[] output = null;
		byte[] salt =null;
		byte[] path = null;
		byte[] pkgname =null;
		
		// A null key leaves input null, and it is passed to native code as null.
		if(key != null)
			input = key.getBytes();
		if(input != null)
			input = xorCipher(input);

		salt = randomBytes();
		salt = xorCipher(salt);

		path = appContext.getPackageCodePath().getBytes();
		path = xorCipher(path);

		pkgname = appContext.getPackageName().getBytes();
		pkgname = xorCipher(pkgname);
		// Each of the three branches passes identical arguments to a different native entry point.
		int randomNumber=(int)(Math.random()*3);
		try {
			switch(randomNumber) {
			case 0:
				output = Locale.f1(2, input, salt,path,pkgname,type, exp);
				break;

			case 1:

				output = Locale.f2(2, input, salt,path,pkgname,type, exp);
				break;

			default:

				output = Locale.f3(2, input, salt,path,pkgname,type, exp);
				break;

			}
		} catch (LocaleFontException e) {
			e.printStackTrace();
		}
		// Stays empty when the native call returns null or throws.
		String databack="";
		if(output != null){
			byte[] result = xorCipher(output);
			// The last decoded byte is a status whose remainder by 7 picks the flag; for example 9
			// % 7 = 2 sets trialFlag. Java's remainder keeps the sign, so a negative byte sets no
			// flag.
			if((result[result.length - 1] % 7) == 1){
				expiredFlag = true;
			}
			else if((result[result.length - 1] % 7) == 2){
				trialFlag = true;
			}
			else if((result[result.length - 1] % 7) == 3){
				suspendedFlag = true;
			}
			// The status byte is cut off, and the rest is decoded with the platform default
			// charset.
			databack = new String(result, 0, result.length - 1);
		}
		

		return databack;
	}

	private static String validateRemote(String code) {
		byte[] params = null;
		byte[] result = null;
		byte[] input =null;
		byte[] path = null;
		byte[] pkgname =null;
		
		if(code != null)
			params = code.getBytes();

		if(params != null)
			params = xorCipher(params);

		input = randomBytes();
		input = xorCipher(input);
		path = appContext.getPackageCodePath().getBytes();
		path = xorCipher(path);
		pkgname = appContext.getPackageName().getBytes();
		pkgname = xorCipher(pkgname);

		int randomNumber=(int)(Math.random()*3);
		switch(randomNumber) {
		case 0:
			result = Locale.f1(5,params, input, path,pkgname,0, 0);
			break;

		case 1:

			result = Locale.f2(5,params, input, path,pkgname,0, 0);
			break;

		default:

			result = Locale.f3(5,params, input, path,pkgname,0, 0);
			break;

		}

		// Same status-byte handling as queryLicense: the last byte may raise a flag and is then
		// cut off.
		String databack="";
		if(result != null){
			result = xorCipher(result);
			if((result[result.length - 1] % 7) == 1){
				expiredFlag = true;
			}
			else if((result[result.length - 1] % 7) == 2){
				trialFlag = true;
			}
			else if((result[result.length - 1] % 7) == 3){
				suspendedFlag = true;
			}
			databack = new String(result, 0, result.length - 1);
		}
		return databack;
	}
}
