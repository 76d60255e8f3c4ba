/*
 * Exercises the start screen's app list end to end over real TLS. A key pair for the service host
 * is made once per class with keytool, and one SSLContext built from it both serves that
 * certificate and trusts it. Each test starts an HTTPS server on a free loopback port and a proxy
 * socket that answers CONNECT and relays bytes to it. The application's private HTTP client is
 * reached by reflection and routed through that proxy. The server records the request and flags
 * its answer, and the tests then drive the main looper before checking the list, the ad settings
 * and the failure callback.
 */
package com.renrimex.phcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.renrimex.phcallerid.localad.AdConfig;
import com.renrimex.phcallerid.localad.MyApplication;
import com.renrimex.phcallerid.localad.TapToStartActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * The start screen's list of apps, loaded from the ad service over HTTPS: the app's HTTP client is
 * pointed at a local proxy that tunnels to a local server, and set to trust that server's
 * certificate, made for the service's host. The JVM's own TLS serves both ends.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TapToStartTest {
    /**
     * Template for one app entry: the first placeholder is the name and the second the package.
     * %2$s reuses the package, so each ad unit id derives from it; "com.first" gives
     * "inter-com.first".
     */
    static final String APP = "{\"app_name\":\"%s\",\"package_name\":\"%s\",\"app_icon\":\"\",\"privacypolicy\":\"\","
            + "\"moreapps\":\"\",\"admob_appid\":\"id-%2$s\",\"admob_inter\":\"inter-%2$s\",\"admob_banner\":\"banner-%2$s\",\"admob_native\":\"n\"}";

    /**
     * Built once per class and shared by the server and the client's socket factory, so both ends
     * use the same certificate.
     */
    static SSLContext tls;
    HttpsServer server;
    ServerSocket proxy;
    /**
     * These are volatile because the server's handler thread writes them while the test thread
     * polls them.
     */
    volatile String request;
    volatile boolean answered;

    @BeforeClass
    public static void trustACertificateForTheService() throws Exception {
        File store = File.createTempFile("adservice", ".p12");
        // Only the unique name is kept, so keytool writes a new keystore at that path instead of
        // finding an empty file.
        store.delete();
        // The subject and the DNS alternative name carry the same host, so a hostname check
        // against it can match; two days of validity covers a run.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "RSA",
                "-dname", "CN=adservice.example", "-ext", "SAN=dns:adservice.example", "-validity", "2").inheritIO().start();
        // A non-zero exit means no keystore was made, so the class fails here and not at load.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        // The same store feeds the trust managers, so the self-signed certificate is its own trust
        // anchor.
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // The key material is already in memory, so the file is no longer needed.
        store.delete();
    }

    @Before
    public void clearAds() {
        // These statics outlive a single test in the same JVM, so each test starts with no ads and
        // ads disabled.
        MyApplication.ads.clear();
        AdConfig.adsEnabled = false;
    }

    @After
    public void stop() throws Exception {
        // stop(0) closes without waiting for exchanges. Closing the proxy makes accept throw,
        // which ends the tunnel thread.
        server.stop(0);
        proxy.close();
        AdConfig.adsEnabled = false;
    }

    /** Copies one side of a tunnel to the other until it ends. */
    static void copy(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                // transferTo blocks until the source ends. shutdownOutput then passes that end on
                // as a half-close, while the other direction keeps flowing; a socket error just
                // ends the thread.
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (Exception ended) {
            }
        });
        // The thread is a daemon, so a tunnel left open never keeps the JVM alive.
        copy.setDaemon(true);
        copy.start();
    }

    /** Answers each CONNECT on the proxy socket and joins the client to the local server. */
    void tunnel() {
        Thread accept = new Thread(() -> {
            try {
                // Each loop handles one connection with its own pair of copy threads; the loop
                // stops only when accept throws after the proxy socket is closed.
                while (true) {
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    // the request's head ends with an empty line
                    for (int b, last = 0; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                        last = b == '\r' ? last : b;
                    }
                    // The target named in the CONNECT line is never read: every tunnel goes to the
                    // local server.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                    Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                    // There is one copy per direction, which makes the tunnel full duplex.
                    copy(client, target);
                    copy(target, client);
                }
            } catch (Exception closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Serves the ad list URL with that status and body, and starts the screen against it. */
    TapToStartActivity startWith(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, which the tunnel reads back through
        // getAddress.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/prank_adservice/getalladsnew.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            // A form POST is recorded as its method and body, for example "POST
            // packagename=com.renrimex.phcallerid", which the first test matches exactly.
            request = exchange.getRequestMethod() + " " + bytes;
            byte[] reply = body.getBytes("UTF-8");
            // The status passes through unchanged, so a test can answer 500. The length is the
            // reply's byte count.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            // Set only after the body stream is closed, so a waiting test knows the whole reply
            // went out.
            answered = true;
        });
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tunnel();
        // The client is a private field of the application. It is redirected before the screen is
        // built, because the request is made once the screen is set up.
        Field field = MyApplication.class.getDeclaredField("client");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(RuntimeEnvironment.getApplication());
        client.setProxy("127.0.0.1", proxy.getLocalPort());
        // The factory wraps the shared context, whose trust managers accept the generated
        // certificate.
        client.setSSLSocketFactory(new SSLSocketFactory(tls));
        TapToStartActivity activity = Robolectric.buildActivity(TapToStartActivity.class).setup().get();
        // The answer alone is not enough, because the client's callback still has to reach the
        // main looper.
        TestSupport.waitFor(() -> answered);
        // gives the client time to hand the answer to the main thread, then runs it
        Thread.sleep(100);
        // An always-true condition makes waitFor idle the main looper exactly once, which runs the
        // callback posted in the meantime.
        TestSupport.waitFor(() -> true);
        return activity;
    }

    @Test
    public void loadedAppsAreListedAndOpenTheirStorePages() throws Exception {
        TapToStartActivity activity = startWith(200, "{\"success\":1,\"data\":["
                + String.format(APP, "First", "com.first") + "," + String.format(APP, "Second", "com.second") + "]}");
        assertEquals("POST packagename=com.renrimex.phcallerid", request);
        RecyclerView list = activity.findViewById(R.id.appList);
        // Rows are laid out through the looper, so the test waits until both exist.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("First", ((TextView) list.getChildAt(0).findViewById(R.id.appname)).getText().toString());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.appname)).getText().toString());

        list.getChildAt(1).performClick();
        // The store link is built from the tapped row's package.
        assertEquals("market://details?id=com.second", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdConfig.adsEnabled);
        // The ad settings hold the first entry's ids even though the second row was tapped.
        assertEquals("inter-com.first", AdConfig.interstitialAdUnitId);
        assertEquals("banner-com.first", AdConfig.bannerAdUnitId);
    }

    static void assertEmpty(TapToStartActivity activity) {
        RecyclerView list = activity.findViewById(R.id.appList);
        assertEquals(0, list.getChildCount());
        // An empty list must also leave ads disabled.
        assertFalse(AdConfig.adsEnabled);
    }

    @Test
    public void aFailingServiceLeavesTheListEmpty() throws Exception {
        assertEmpty(startWith(500, "{\"error\":1}"));
    }

    @Test
    public void anUnsuccessfulAnswerLeavesTheListEmptyAndIsReportedAsAFailure() throws Exception {
        // The body is a 200 with data present but success 0, and the list must still stay empty.
        TapToStartActivity activity = startWith(200, "{\"success\":0,\"data\":[" + String.format(APP, "First", "com.first") + "]}");
        assertEmpty(activity);
        // A one-element array lets the anonymous callback set a flag that the test reads.
        boolean[] failed = {false};
        ((MyApplication) activity.getApplication()).requestAds(new MyApplication.AdsCallback() {
            @Override
            public void onAdsLoaded() {
            }

            @Override
            public void onAdsFailed() {
                failed[0] = true;
            }
        });
        // The second request goes to the same server, which is still running, and the wait passes
        // only if onAdsFailed is called.
        TestSupport.waitFor(() -> failed[0]);
    }
}
