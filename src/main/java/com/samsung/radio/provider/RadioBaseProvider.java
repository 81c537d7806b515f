/*
 * Abstract provider base whose onCreate reports success at once; subclasses supply the query and
 * change operations that ContentProvider requires.
 */
package com.samsung.radio.provider;

import android.content.ContentProvider;

/**
 * Base of the radio's content providers. The tables open their database through
 * DatabaseManager on first use, so creating the provider has nothing to set up.
 */
public abstract class RadioBaseProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }
}
