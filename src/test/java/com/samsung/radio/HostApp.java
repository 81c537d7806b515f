package com.samsung.radio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.RadioServer;

/**
 * The host's part of a run: a Samsung device whose external storage holds an application.json that points the
 * app at the stand-in API server on loopback (started once per JVM), then the app's own start.
 */
public class HostApp extends MusicRadioApp {
    static RadioServer server;
    static String serverUrl;

    @Override
    public void onCreate() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            if (server == null) {
                server = new RadioServer(new File("stubs/server/catalog.json"));
                serverUrl = server.start();
            }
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
        super.onCreate();
    }
}
