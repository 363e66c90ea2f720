/*
 * Checks two secondary screens, each built with Robolectric and inspected through its views and
 * action bar. The settings screen is tested after an ad config is stored as the cached server
 * response and parsed by AdDisplayRules. The web page screen is tested with the URL it receives in
 * the web_url extra.
 */
package com.melvalia.photoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.selrelio.R;
import com.selrelio.utils.AdDisplayRules;
import com.selrelio.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTestSupport {

    @Test
    public void settingsShowTitleVersionAndBanner() throws Exception {
        ResponseApp config = new ResponseApp();
        config.ad_config = new ResponseApp.AdConfig();
        // The config is serialised under the same preference key that the splash tests use for
        // cached responses, then parsed, so the settings screen reads it when it is built. With
        // add_data 0 the test expects adLayout to be visible and hold a view whose class is named
        // Banner.
        config.ad_config.add_data = 0;
        AppUtils.putString(app, "last_responce_data", new Gson().toJson(config));
        AdDisplayRules.parseAdConfig(app);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        runFor(100);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
        ViewGroup slot = settings.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Banner", slot.getChildAt(0).getClass().getSimpleName());
    }

    @Test
    public void webPageLoadsTheGivenUrlAndTakesItsTitle() {
        String url = app.getString(R.string.privacy_policy_url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("web_url", url)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Before any page finishes, the action bar shows the app name.
        assertEquals(app.getString(R.string.app_name), page.getSupportActionBar().getTitle());

        // The test calls onPageFinished directly on the client the activity registered. The title
        // is then expected to follow web.getTitle().
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(web.getTitle(), page.getSupportActionBar().getTitle());

        // Without a web_url extra, the activity is expected to finish as soon as it is set up.
        WebViewActivity noPage = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(noPage.isFinishing());
    }
}
