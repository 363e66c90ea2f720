package com.melvalia.photoapps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.selrelio.server.AppServer;
import com.selrelio.utils.AppUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the app's tests: the server replacement on a free port, the app pointed at it,
 * storage permission granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ScannerAnswers.class)
public abstract class AppTestSupport {

    /** Robolectric's scanner never answers; a device's answers each path (here without a media URI). */
    @Implements(MediaScannerConnection.class)
    public static class ScannerAnswers {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : done == null ? new String[0] : paths) {
                done.onScanCompleted(path, null);
            }
        }
    }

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
        // FileProvider keeps the first test's storage roots in a static cache; each test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
