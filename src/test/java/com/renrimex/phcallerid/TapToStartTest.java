package com.renrimex.phcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.localad.MyApplication;
import com.renrimex.phcallerid.localad.TapToStartActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The start screen's list of apps, loaded from the ad service through a local server. */
@RunWith(RobolectricTestRunner.class)
public class TapToStartTest {
    static final String APP = "{\"app_name\":\"%s\",\"package_name\":\"%s\",\"app_icon\":\"\",\"privacypolicy\":\"\","
            + "\"moreapps\":\"\",\"admob_appid\":\"id-%2$s\",\"admob_inter\":\"inter-%2$s\",\"admob_banner\":\"banner-%2$s\",\"admob_native\":\"n\"}";

    HttpServer server;
    volatile String request;
    volatile boolean answered;

    @Before
    public void clearAds() {
        MyApplication.ads.clear();
        AdConfig.adsEnabled = false;
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AdConfig.adsEnabled = false;
    }

    /** Serves the ad list URL with that status and body, and starts the screen against it. */
    TapToStartActivity startWith(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/prank_adservice/getalladsnew.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            request = exchange.getRequestMethod() + " " + bytes;
            byte[] reply = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            answered = true;
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        TapToStartActivity activity = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
        TestSupport.waitFor(() -> answered);
        // gives the client time to hand the answer to the main thread, then runs it
        Thread.sleep(100);
        TestSupport.waitFor(() -> true);
        return activity;
    }

    @Test
    public void loadedAppsAreListedAndOpenTheirStorePages() throws Exception {
        TapToStartActivity activity = startWith(200, "{\"success\":1,\"data\":["
                + String.format(APP, "First", "com.first") + "," + String.format(APP, "Second", "com.second") + "]}");
        assertEquals("POST packagename=com.renrimex.phcallerid", request);
        RecyclerView list = activity.findViewById(R.id.appList);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.appname)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.appname)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals("market://details?id=com.second", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdConfig.adsEnabled);
        assertEquals("inter-com.first", AdConfig.interstitialAdUnitId);
        assertEquals("banner-com.first", AdConfig.bannerAdUnitId);
    }

    static void assertEmpty(TapToStartActivity activity) {
        RecyclerView list = activity.findViewById(R.id.appList);
        assertEquals(0, list.getChildCount());
        assertFalse(AdConfig.adsEnabled);
    }

    @Test
    public void aFailingServiceLeavesTheListEmpty() throws Exception {
        assertEmpty(startWith(500, "{\"error\":1}"));
    }

    @Test
    public void anUnsuccessfulAnswerLeavesTheListEmpty() throws Exception {
        assertEmpty(startWith(200, "{\"success\":0,\"data\":[" + String.format(APP, "First", "com.first") + "]}"));
    }
}
