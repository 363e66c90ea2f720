/*
 * Runs the home screen headless under Robolectric against the local server replacement and saves a
 * PNG of what it drew. The server starts first, so its base URL is in preferences before
 * SplashActivity is created. The main looper is then pumped until the more-apps list has items,
 * followed by a fixed settle period. After that the decor view is drawn into a bitmap. The server
 * is stopped even when a step throws.
 */
package com.melvalia.photoapps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelio.R;
import com.selrelio.server.AppServer;
import com.selrelio.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/**
 * The start command: does the host's part and no more. It starts the server replacement, launches
 * the home screen as Android would, lets its main thread run and saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0, as in the shared test set-up, asks for a free port; getBaseUrl then reports the
        // address in use.
        AppServer server = new AppServer(0);
        server.start();
        try {
            AppUtils.putString(RuntimeEnvironment.getApplication(), "base_url", server.getBaseUrl());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView moreApps = activity.findViewById(R.id.list_more_apps);
            // Waits at most 500 rounds of 50 ms looper time for the adapter to exist and hold
            // items. The real 10 ms sleep lets background threads deliver. If the list never
            // fills, the loop just ends without failing.
            for (int i = 0; i < 500 && (moreApps.getAdapter() == null || moreApps.getAdapter().getItemCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            // Then a fixed 100 rounds, 5 s of looper time, so late images and layouts settle
            // before drawing.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, 360x720 dp at the configured
            // qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File picture = new File("target/start/home.png");
            // Creates target/start if absent; mkdirs on an existing folder is harmless.
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen picture: " + picture.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
