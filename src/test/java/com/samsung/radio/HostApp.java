package com.samsung.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.util.CoverArtCache;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.RadioServer;

/**
 * The host's part of a run: a Samsung device whose external storage holds an application.json that points the
 * app at the stand-in API server on loopback (started once per JVM), then the app's own start.
 */
public class HostApp extends MusicRadioApp {
    public static RadioServer server;
    public static String serverUrl;

    @Override
    public void onCreate() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        // native graphics look their java.nio classes up once, on the first thread that needs them: here, on the
        // main thread, rather than on an app worker that may still be drawing while the test's JVM exits
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsFromBuffer(java.nio.IntBuffer.allocate(1));
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            if (server == null) {
                server = new RadioServer(new File("stubs/server/catalog.json"));
                serverUrl = server.start();
            }
            synchronized (server) {
                server.log.clear(); // each test's own requests
            }
            server.country = "KR"; // the stand-in's default country, whatever a test before in the class set
            server.genreEditorUrl = ""; // and no genre editor
            JSONObject props = new JSONObject(new String(
                    Files.readAllBytes(new File("src/main/assets/application.json").toPath()), StandardCharsets.UTF_8));
            props.put("urlHttp", serverUrl).put("urlHttpSecure", serverUrl).put("networkTransportStartclient", serverUrl);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File file = new File(Environment.getExternalStorageDirectory(), "application.json");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(props.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // native graphics loaded once from the test's thread, before the app's worker threads draw bitmaps
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        try {
            // Robolectric keeps static fields from the test before in the same class; a device's fresh process
            // has no connected api client (its transports are made by the first start-client call) and no cover
            // caches (they would hold the last test's files directory, which is gone)
            for (Class<?> type : new Class<?>[] {RadioApiClient.class, CoverArtProvider.CoverArtCache.class, CoverArtCache.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Android makes the manifest's content providers on the main thread as the process starts; the host makes
        // each when it is first asked for, on whichever thread asks
        for (String authority : new String[] {"com.samsung.radio.provider", "com.samsung.radio.providers.coverart"}) {
            getContentResolver().acquireContentProviderClient(authority).close();
        }
        super.onCreate();
    }
}
