package com.melvalia.photoapps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selrelio.server.AppServer;
import com.selrelio.utils.AppUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: the server replacement on a free port, the app pointed at it,
 * storage permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    private static AppServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new AppServer(0);
            server.start();
        }
        app = RuntimeEnvironment.getApplication();
        AppUtils.putString(app, "base_url", server.getBaseUrl());
        grantStorage();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main thread, moving its clock on, until the condition holds (at most 10 s).
     */
    protected static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Runs the main thread for the given time of its clock, letting background work finish too.
     */
    protected static void runFor(long millis) throws InterruptedException {
        for (long run = 0; run < millis; run += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
