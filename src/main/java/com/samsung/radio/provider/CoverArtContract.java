package com.samsung.radio.provider;

import android.net.Uri;

/**
 * Content URI of the cover art provider.
 */
public interface CoverArtContract {

    /**
     * Authority of a separate provider, distinct from "com.samsung.radio.provider".
     */
    public static final Uri COVERART_URI = Uri.parse("content://com.samsung.radio.providers.coverart");
}
