/*
 * Single-method callback that passes an int level to its listener.
 */
package com.samsung.radio.view.widget;

public interface IntValueListener {

	public void onValue(final int level);
}
