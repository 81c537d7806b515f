/*
 * Pairs a Station with an int ordinal; equality compares only the wrapped stations, so two
 * wrappers with different ordinals are equal when their stations are.
 */
package com.samsung.radio.fragment.mystation;

import com.samsung.radio.model.Station;

public class MyStationWrapper {

    public Station mStation;

    public int mMyStationOrdinal;
    public MyStationWrapper(Station station, int index) {
        mStation = station;
        mMyStationOrdinal = index;
    }

    @Override
    public final boolean equals(Object o) {
        if (null != o && o instanceof MyStationWrapper) {
        	MyStationWrapper wrapperO = (MyStationWrapper) o;
            return mStation.equals(wrapperO.mStation);
        } else {
            return false;
        }
    }

}
