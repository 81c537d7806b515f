package com.samsung.radio.provider.database;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.util.Logger;

/**
 * This class combines the Handler and Uri Callback receiver. <br />
 * It delays small time intervals and notifyChange to Uri. <br />
 * Many changes of the same uri within 100 milliseconds are notified only once.
 */
public class UriNotifier extends Handler
{
    /**
     * Log tag used for every message this notifier writes.
     */
    private static final String tag = UriNotifier.class.getSimpleName();

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final Object lock = new Object();
    /**
     * Guarded by lock. Codes start at 1, so they never collide with NO_MATCH (-1). Unregistered
     * URIs all share the code -1.
     */
    private static int nextCode = 0;

    /**
     * this is delay.
     */
    private static final int UPDATE_DELAY = 100;

    /**
     * Pending uri instances, keyed by uri, so that only equal uris replace one another.
     */
    private final Map<Uri, Uri> pendingUris = new HashMap<Uri, Uri>();

    UriNotifier() {
        // Bound to the main looper, so notifyChange always runs on the main thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (msg.obj instanceof Uri)
        {
            synchronized (pendingUris)
            {
                if (pendingUris.get(msg.obj) == msg.obj)
                {
                    pendingUris.remove(msg.obj);
                }
            }
            internalNotifyUri((Uri) msg.obj);
        }
    }

    /**
     * Registers authority and paths.
     * @param authority uri authority
     * @param path uri path
     * @return the registered uri code.
     */
    public synchronized int registerUri(String authority, String path)
    {
        // A static lock is needed because the matcher and counter are static; the method-level
        // synchronized only guards this one instance.
        synchronized (lock)
        {
            nextCode++;
            uriMatcher.addURI(authority, path, nextCode);
            Logger.info(tag, "registerUri", "added uri - " + nextCode);
            return nextCode;
        }
    }

    /**
     * Notify updated common uri, to only when the handler.<br />
     * It will be applied after the delay time.
     * @param uri updated uri.
     */
    public void notifyUri(Uri uri)
    {
        int code = uriMatcher.match(uri);
        synchronized (pendingUris)
        {
            Uri pending = pendingUris.put(uri, uri);
            if (pending != null)
            {
                if (hasMessages(code, pending))
                {
                    Logger.info(tag, "notifyUri", "remove duplicated message. " + uri);
                }
                this.removeMessages(code, pending);
            }

            Message msg = Message.obtain();
            msg.what = code;
            msg.obj = uri;
            this.sendMessageDelayed(msg, UPDATE_DELAY);
        }
    }

    public void internalNotifyUri(Uri uri)
    {
        Context appContext = MusicRadioApp.getAppContext();
        appContext.getContentResolver().notifyChange(uri, null /* observer */);
        Logger.info(tag, "internalNotifyUri", "uri - " + uri);
    }
}
