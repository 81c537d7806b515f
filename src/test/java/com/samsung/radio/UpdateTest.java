/*
 * Checks the update prompt at start-up: the store's version check is routed to HostApp.server, and
 * the update dialog must open the store on this app's page. startWithStore installs a JVM-wide
 * ProxySelector, sets the server's store and force versions, registers the store's activity, and
 * walks to the main activity. It returns the decor view of the AppMarketLaunchDialog. Its finally
 * block puts back the previous selector and the server defaults, so later tests in the same JVM
 * see neither.
 */
package com.samsung.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.samsung.radio.cn.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** App update: the store's update check at start; the update dialog opens the store. */
public class UpdateTest extends AppTestBase {
    @Test
    public void newerStoreVersionOffersTheUpdateInTheStore() {
        ComponentName samsungApps = new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        // A force version of "0" together with a newer store version must give the optional update
        // text, so the user may carry on.
        View dialog = startWithStore(this, "9.0", "0");
        assertTrue("a minor update: the user may go on",
                hasText(dialog, app.getString(R.string.mr_app_market_dialog_conntent_update)));

        // The queue of started activities is cleared first, so peekStarted returns only what the
        // positive tap starts.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.mr_dialog_positive_button).performClick();
        Intent storePage = peekStarted();
        assertNotNull("the store opens", storePage);
        // The intent must name the store activity registered by startWithStore, and the GUID extra
        // must be this app's package.
        assertEquals(samsungApps, storePage.getComponent());
        assertEquals("the store opens on this app's page", "com.samsung.radio.cn", storePage.getStringExtra("GUID"));
    }

    /** The device's network routes the host to the stand-in server (other hosts go direct); returns the route. */
    static Proxy routeToServer(String host) {
        // The proxy address is the host and port of HostApp.serverUrl, so requests for the routed
        // host reach the test server over HTTP.
        Uri server = Uri.parse(HostApp.serverUrl);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHost(), server.getPort()));
        // This replaces the default for the whole JVM; the caller has to restore the previous one,
        // as startWithStore does in its finally block.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // An exact match on the host picks the proxy; every other host, and a URI with no
                // host, goes direct through NO_PROXY.
                return Collections.singletonList(host.equals(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            // Connection failures are not reported anywhere; a failed request just shows up as a
            // missing log entry or dialog.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return proxy;
    }

    /**
     * The start walk with the store answering the given latest version and the server the force version; returns
     * the update dialog's view.
     */
    static View startWithStore(AppTestBase t, String storeVersion, String forceVersion) {
        // the app store's update check reaches the stand-in (the device's network routes the store host there)
        ProxySelector before = ProxySelector.getDefault();
        // The previous default was saved just above, so the finally block can put it back even if
        // an assertion fails.
        routeToServer("hub.samsungapps.com");
        HostApp.server.storeVersion = storeVersion;
        HostApp.server.forceUpdateVersion = forceVersion;
        // a Samsung device comes with its app store
        shadowOf(t.app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main"));
        try {
            ActivityController<MusicRadioMainActivity> main = t.startToMain();
            assertTrue("the store's newer version is offered", waitFor(() ->
                    main.get().getFragmentManager().findFragmentByTag("AppMarketLaunchDialog") != null, 20000));
            assertTrue(HostApp.server.log.contains("GET product/appCheck.as"));
            DialogFragment dialog = (DialogFragment) main.get().getFragmentManager().findFragmentByTag("AppMarketLaunchDialog");
            return dialog.getDialog().getWindow().getDecorView();
        } finally {
            // These are reset only after the dialog's view has been taken, so the dialog that is
            // returned still reflects the versions under test.
            HostApp.server.storeVersion = null;
            HostApp.server.forceUpdateVersion = "0";
            ProxySelector.setDefault(before);
        }
    }
}
