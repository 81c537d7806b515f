package com.samsung.radio.model;

import android.util.JsonWriter;

/**
 * The JsonWritable interface marks subclasses as objects that can be written to JSON using android's
 * JsonWriter class
 */
public interface JsonWritable {

	/**
	 * Write the instance to the given writer.
	 * 
	 * @param dest the writer to write to
	 */
	void write(JsonWriter dest);

}
