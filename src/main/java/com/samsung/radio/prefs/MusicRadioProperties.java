/*
 * Caches one parsed properties object per file name in a static map. The load runs once per name
 * under the class lock, and later calls return the cached object. getInstance is the shortcut for
 * application.json, and the getters read from the parsed JSONObject using caller-supplied
 * defaults.
 */
package com.samsung.radio.prefs;

import android.content.res.Resources;
import android.os.Environment;

import com.samsung.radio.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Application properties read as JSON from a file on external storage, or from the bundled
 * asset of the same name when no such file can be opened.
 */
public class MusicRadioProperties {
	public static final String TAG = MusicRadioProperties.class.getSimpleName();
	/**
	 * Holds only successful loads. A failed load leaves no entry, so that call returns null and
	 * the next call for the same name tries again.
	 */
	private static HashMap<String, MusicRadioProperties> instances = new HashMap<String, MusicRadioProperties>();
	/**
	 * Shared by all file names. Once any file is opened from external storage it stays true, even
	 * for instances later loaded from assets.
	 */
	private static boolean loadedFromFile = false;
	private final JSONObject json;

	protected MusicRadioProperties(JSONObject json) {
		this.json = json;
	}

	public static synchronized MusicRadioProperties getInstance(final Resources resources) {
		return getInstanceFromFile(resources, "application.json");
	}

	public static synchronized MusicRadioProperties getInstanceFromFile(final Resources resources,
			String fileName) {
		if (!instances.containsKey(fileName)) {
			InputStream in = null;
			Object json = null;

			try {
				// The do-while(false) lets each failed check break straight out to the asset
				// fallback without nesting.
				do {
					String state = Environment.getExternalStorageState();

					// Read-only mounts are accepted because the file is only ever read.
					if (!state.equals(Environment.MEDIA_MOUNTED) &&
							!state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
						break;  // no external storage
					}

					File ext = Environment.getExternalStorageDirectory();
					File properties = new File(ext, fileName);

					if (!properties.exists()) {
						break;
					}

					// A file that exists but cannot be opened falls through to the asset.
					// loadedFromFile is set only after the stream has opened.
					try {
						in = new FileInputStream(properties);
						loadedFromFile = true;
					} catch (Exception ex) {
						// fall back to the bundled asset below
					}
					break;
				} while(false);

				if (in == null) {
					in = resources.getAssets().open(fileName);
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder inputStringBuilder = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					// Line breaks are added back so that text split across lines stays separated
					// for the tokener.
					inputStringBuilder.append(line).append("\n");
				}

				// The top-level value must be a JSON object, because the finally block casts any
				// non-null parse result to JSONObject. An empty file makes the tokener throw,
				// which is logged.
				String inputString = inputStringBuilder.toString();

				// Parse inputString into JSON object containing all property key-value pairs
				json = new JSONTokener(inputString).nextValue();

			} catch (Exception ex) {
				Logger.error(TAG, "getInstance", "Unable to parse JSON properties file!" + ex);
				json = null;
			} finally {
				// Runs after an exception too; only a non-null parse result is cached.
				if (json != null) {
					MusicRadioProperties instance = new MusicRadioProperties((JSONObject) json);
					instances.put(fileName, instance);
				} else {
					Logger.error(TAG, "getInstance", "Unable to initialize MusicRadioProperties!");
				}

				// The stream, from either source, is closed here whether or not parsing succeeded.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Null when loading failed for this name.
		return instances.get(fileName);
	}

	/**
	 * Lookup a boolean property value by name
	 * 
	 * @param key
	 *            The property key to return
	 * @param standard
	 *            A default value to be returned if the key is not defined
	 * @return The current configuration for the key or the standard if the key is not defined
	 */
	public synchronized boolean getBoolean(String key, boolean standard) {
		// optBoolean also accepts the strings "true" and "false"; any other value gives the
		// default.
		return json.optBoolean(key, standard);
	}

	/**
	 * Lookup an integer property value by name
	 * 
	 * @param key
	 *            The property key to return
	 * @param standard
	 *            A default value to be returned if the key is not defined
	 * @return The current configuration for the key or the standard if the key is not defined
	 */
	public synchronized int getInt(String key, int standard) {
		// Numeric strings and doubles are converted, and doubles are truncated; for example, 3.9
		// gives 3.
		return json.optInt(key, standard);
	}

	/**
	 * Lookup a long property value by name
	 * 
	 * @param key
	 *            The property key to return
	 * @param standard
	 *            A default value to be returned if the key is not defined
	 * @return The current configuration for the key or the standard if the key is not defined
	 */
	public synchronized long getLong(String key, long standard) {
		return json.optLong(key, standard);
	}

	/**
	 * Lookup a string property value by name
	 * 
	 * @param key
	 *            The property key to return
	 * @param standard
	 *            A default value to be returned if the key is not defined
	 * @return The current configuration for the key or the standard if the key is not defined
	 */
	public synchronized String getString(String key, String standard) {
		// A present non-string value is returned as text; for example, 5 becomes "5".
		return json.optString(key, standard);
	}

	/**
	 * Lookup a double property value by name
	 * 
	 * @param key
	 *            The property key to return
	 * @param standard
	 *            A default value to be returned if the key is not defined
	 * @return The current configuration for the key or the standard if the key is not defined
	 */
	public synchronized double getDouble(String key, double standard) {
		return json.optDouble(key, standard);
	}

	/**
	 * Checks if the given key is present
	 * 
	 * @param key
	 *            The property key
	 * @return true if the key is currently defined
	 */
	public synchronized boolean containsKey(String key) {
		// Because getString turns non-string values into text, any present key counts, whatever
		// its type.
		return getString(key, null) != null;
	}

	/**
	 * Return the loadedFromFile flag
	 * 
	 * @return the loadedFromFile
	 */
	public static boolean wasLoadedFromFile() {
		// Not synchronized; it reads the static flag set during loading.
		return loadedFromFile;
	}
}
