package com.almedor.rainwaterharvestingcalculator.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs stubs/StubServer as the app's HTTP proxy, and lets the main looper run until the app's
 * requests have been answered.
 */
abstract class StubbedServices {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(0);
    }

    @Before
    public void useStubServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Points the proxy at a port where nothing listens, so that requests fail.
     */
    static void breakProxy() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
    }

    /**
     * Points the proxy at a server that answers every request with an empty body; stop it after.
     */
    static HttpServer answerEmpty() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        empty.start();
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        return empty;
    }

    /**
     * Turns GPS on and gives it a fix, as a device would.
     */
    static void giveFix(double lat, double lon) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * Sets the active network: the given one, or none.
     */
    static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return old;
    }

    /**
     * Idles the main looper until no progress dialog shows, for ten seconds at most.
     */
    static void awaitRequests() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
