package com.samsung.radio.fragment;

/**
 * Passed as a varargs argument to onRemoveMyStationRequested.
 */
public interface OnStationRemovedListener {
	/**
	 * Called after the station is removed
	 */
	public void onRemove();
}
