package com.samsung.radio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesDialWithServerStations() {
        ActivityController<MusicRadioMainActivity> main = startToMain();
        assertTrue("the start-client call reached the server", HostApp.server.log.contains("GET basic/startClient"));
        assertTrue("the dial's stations came from the server", HostApp.server.log.contains("GET radio/prefetch"));
    }
}
