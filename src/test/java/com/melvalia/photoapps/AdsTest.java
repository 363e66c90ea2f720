/*
 * Drives DownloadActivity's ad code from a config object serialised into the cached server answer
 * and parsed into preferences, as the app does. Results are read from slot visibility, the
 * impression counter in preferences, and analytics lines logged under the FirebaseAnalytics tag.
 * Tests change the config fields mid-test and call apply again. shown and step wrap a load or a
 * navigation step: they clear the log, pump the main looper and sum up the outcome.
 * AdSettings.failNextLoad and StartAppSDK.failNextLoad are used to make the next load fail.
 */
package com.melvalia.photoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.objects.ResponseApp;
import com.facebook.ads.AdSettings;
import com.google.gson.Gson;
import com.selrelio.R;
import com.selrelio.utils.AdDisplayRules;
import com.selrelio.utils.AppUtils;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LocalBaseActivity's ad code on the downloads screen, configured as the server's config sets it.
 */
public class AdsTest extends AppTestSupport {

    /**
     * JUnit builds a new test object per test, so each test starts from a fresh config that every
     * apply in it reuses.
     */
    private final ResponseApp config = new ResponseApp();
    private ResponseApp.AdConfig ads;
    private ResponseApp.DisplayConfig display;
    private DownloadActivity screen;

    @Before
    public void adsOn() {
        // All four sections are filled, so none is null in the serialised JSON the parse calls
        // read.
        config.ad_config = ads = new ResponseApp.AdConfig();
        config.display_config = display = new ResponseApp.DisplayConfig();
        config.extra_config = new ResponseApp.ExtraConfig();
        config.app_config = new ResponseApp.AppConfig();
        // In these tests 0 is the ads-on value; the first test sets 1 and then expects every slot
        // empty.
        ads.add_data = 0;
        // Every Facebook placement gets a non-empty id; one test blanks the banner id to show that
        // all slots then fall back to StartApp.
        ads.fb_banner_id = ads.fb_native_id = ads.fb_native_banner_id = ads.fb_interstitial_id = "placement";
    }

    /** Caches the config as the server's answer and parses it into the preferences. */
    private void apply() {
        // The answer must be stored before the parse calls run, since they read it from this key.
        AppUtils.putString(app, "last_responce_data", new Gson().toJson(config));
        AdDisplayRules.parseAdConfig(app);
        AdDisplayRules.parseDisplayConfig(app);
        AdDisplayRules.parseExtraConfig(app);
        AdDisplayRules.parseAppConfig(app);
    }

    private void launch() {
        apply();
        // setup runs create, start and resume, so the slots load with whatever apply has just
        // stored.
        screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    private boolean visible(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> analytics() {
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(item -> events.add(item.msg));
        return events;
    }

    /** The last ad action logged, as "network what". */
    private String lastAction() {
        String last = "";
        for (String event : analytics()) {
            // Keeps the latest ad_action line, rewritten from e.g. "ad_action {item_category=FB,
            // item_name=NATIVE IMPRESSION}" to "FB NATIVE IMPRESSION". Other events leave last as
            // it was, so with no ad_action at all the result is the empty string.
            last = event.startsWith("ad_action") ? event.replaceAll(".*item_category=(\\w+), item_name=(.*)}", "$1 $2") : last;
        }
        return last;
    }

    /** The ad on show after the call: its slot the only one visible, its impression the last logged. */
    private String shown(ThrowingRunnable load) throws Throwable {
        // Clearing first limits lastAction to the events of this one load.
        ShadowLog.clear();
        load.run();
        // runFor(100) is two 50 ms rounds (run 0, then 50), enough here for the load and its
        // callback.
        runFor(100);
        boolean startApp = visible(R.id.adLayout);
        boolean facebook = visible(R.id.fbScrollViewLayout) && visible(R.id.fbAdLayout);
        // The StartApp and Facebook slots must never be visible together.
        assertFalse(startApp && facebook);
        // A visible slot reports its network and event, e.g. "STARTAPP BANNER_ADD_IMPRESSION".
        // With no slot visible the answer is "none", whatever was logged.
        return startApp || facebook ? lastAction() : "none";
    }

    /**
     * Counts calls of the continuation given to processDirectAd; each step resets it.
     */
    private int continued;

    /** One navigation step: whether it continued at once or after an ad; it always continues, once. */
    private String step(boolean autoImpression) throws Exception {
        ShadowLog.clear();
        continued = 0;
        // autoImpression is passed straight through; one test shows it turns the logged StartApp
        // event from INTERSTITIAL into AUTOMATIC.
        screen.processDirectAd(() -> continued++, autoImpression);
        // This is read before the looper runs, so 1 here means the step continued synchronously,
        // without an ad.
        int atOnce = continued;
        runFor(200);
        // Whichever path was taken, after four rounds the continuation must have run exactly once,
        // never twice.
        assertEquals(1, continued);
        return atOnce == 1 ? "at once" : "after ad";
    }

    private int impressions() {
        // The ad code keeps this counter in preferences; a missing key reads as 0.
        return AppUtils.getInt(app, "ad_impression_count", 0);
    }

    @Test
    public void adsOffOrOfflineHideEverySlotAndStepsContinueAtOnce() throws Throwable {
        // With add_data 0 the launch shows the StartApp banner.
        assertEquals("STARTAPP BANNER_ADD_IMPRESSION", shown(this::launch));
        // With add_data 1 the native slot stays empty and the step continues without an ad.
        ads.add_data = 1;
        apply();
        assertEquals("none", shown(screen::loadNativeActivityAd));
        assertEquals("at once", step(false));
        ads.add_data = 0;
        apply();
        // Offline only clears the active network; the config still says ads on, yet the other two
        // slots stay empty too.
        offline();
        assertEquals("none", shown(screen::loadNativeBannerActivityAd));
        assertEquals("none", shown(screen::loadBannerActivityAd));
        assertEquals("at once", step(false));
        // Skipped steps never advance the direct-ad counter, so they do not count towards the
        // frequency.
        assertEquals(0, AppUtils.getInt(app, "direct_ad_counter", 0));
    }

    @Test
    public void slotFollowsFacebookFlagPlacementsAndIds() throws Throwable {
        // With facebook_ad and all three display flags on, each slot shows its own Facebook
        // format.
        ads.facebook_ad = true;
        display.ad_display_banner_activity_data = display.ad_display_native_activity_data = display.ad_display_native_banner_activity_data = true;
        assertEquals("FB BANNER IMPRESSION", shown(this::launch));
        assertEquals("FB NATIVE IMPRESSION", shown(screen::loadNativeActivityAd));
        assertEquals("FB NATIVE BANNER IMPRESSION", shown(screen::loadNativeBannerActivityAd));
        // With its display flag off, a slot falls back a format: native shows native banner, and
        // with both flags off both show the banner.
        display.ad_display_native_activity_data = false;
        apply();
        assertEquals("FB NATIVE BANNER IMPRESSION", shown(screen::loadNativeActivityAd));
        display.ad_display_native_banner_activity_data = false;
        apply();
        assertEquals("FB BANNER IMPRESSION", shown(screen::loadNativeActivityAd));
        assertEquals("FB BANNER IMPRESSION", shown(screen::loadNativeBannerActivityAd));
        // An empty banner id moves every slot to StartApp: MREC for native, COVER for native
        // banner, BANNER for banner.
        ads.fb_banner_id = "";
        apply();
        assertEquals("STARTAPP MREC_ADD_IMPRESSION", shown(screen::loadNativeActivityAd));
        assertEquals("STARTAPP COVER_ADD_IMPRESSION", shown(screen::loadNativeBannerActivityAd));
        assertEquals("STARTAPP BANNER_ADD_IMPRESSION", shown(screen::loadBannerActivityAd));
    }

    @Test
    public void facebookErrorFallsBackToStartAppOfThatSlotAndMayTurnFacebookOff() throws Throwable {
        ads.facebook_ad = true;
        display.ad_display_banner_activity_data = display.ad_display_native_activity_data = display.ad_display_native_banner_activity_data = true;
        // A failed Facebook load falls back to the StartApp format of the same slot. With
        // show_progress on, code 1000 leaves facebook_ad on in preferences, while 1001 turns it
        // off.
        config.extra_config.show_progress = true;
        AdSettings.failNextLoad(1000);
        assertEquals("STARTAPP BANNER_ADD_IMPRESSION", shown(this::launch));
        assertTrue(AppUtils.getBoolean(app, "facebook_ad", false));
        AdSettings.failNextLoad(1001);
        assertEquals("STARTAPP MREC_ADD_IMPRESSION", shown(screen::loadNativeActivityAd));
        assertFalse(AppUtils.getBoolean(app, "facebook_ad", true));

        // With show_progress off, code 1001 falls back the same way but leaves facebook_ad on.
        config.extra_config.show_progress = false;
        apply();
        AdSettings.failNextLoad(1001);
        assertEquals("STARTAPP COVER_ADD_IMPRESSION", shown(screen::loadNativeBannerActivityAd));
        assertTrue(AppUtils.getBoolean(app, "facebook_ad", false));
        // When both networks fail, the slot stays empty.
        AdSettings.failNextLoad(1000);
        StartAppSDK.failNextLoad();
        assertEquals("none", shown(screen::loadBannerActivityAd));
    }

    @Test
    public void stepShowsPreloadedFacebookElseStartAppAndAlwaysContinues() throws Exception {
        ads.facebook_ad = true;
        display.ad_display_interstitial_activity_data = true;
        launch();
        // This only preloads: no impression until a step uses it.
        screen.showInterstitialIfEligible();
        runFor(100);
        assertEquals(0, impressions());
        // The step shows the preloaded Facebook interstitial, which counts one impression but logs
        // no ad_action line.
        assertEquals("after ad", step(false));
        assertEquals(1, impressions());
        assertEquals("", lastAction());

        // Once the preload is used, steps show StartApp interstitials: impressions go to 2, then
        // 3. A failed StartApp load still lets the step continue after the ad and adds no
        // impression.
        assertEquals("after ad", step(false));
        assertEquals("STARTAPP INTERSTITIAL_ADD_IMPRESSION", lastAction());
        assertEquals("after ad", step(true));
        assertEquals("STARTAPP AUTOMATIC_ADD_IMPRESSION", lastAction());
        StartAppSDK.failNextLoad();
        assertEquals("after ad", step(false));
        assertEquals("STARTAPP INTERSTITIAL_ADD_FAILED", lastAction());

        // With direct_add the step continues at once. Impressions stay 3: one Facebook and two
        // StartApp shown, the failure not counted.
        ads.direct_add = true;
        apply();
        assertEquals("at once", step(false));
        assertEquals(3, impressions());
        // A later interstitial, once closed, continues no step that has already continued.
        screen.showInterstitialIfEligible();
        // The direct interstitial counts the fourth impression, and the earlier step's counter
        // stays 1.
        runFor(200);
        assertEquals(4, impressions());
        assertEquals(1, continued);
    }

    @Test
    public void adArrivingAfterTheScreenClosedIsDropped() throws Exception {
        apply();
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        // The screen is destroyed before the looper runs, so the load's result arrives late. Any
        // exception it throws would surface in runFor.
        controller.get().loadBannerActivityAd();
        controller.pause().stop().destroy();
        runFor(100);
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void limitsAllowOrRefuseOnTheirEdges() throws Exception {
        // Frequency 2 gives at once, after ad, at once: one step in every two shows an ad.
        display.direct_ad_frequency = 2;
        launch();
        assertEquals("at once", step(false));
        assertEquals("after ad", step(false));
        assertEquals("at once", step(false));

        // With frequency 0 only the interval limit decides. 59 s after the last impression is too
        // soon; exactly 60 s is allowed, so the edge is inclusive. The impression then shown
        // resets the clock, so the next step is at once again.
        display.direct_ad_frequency = 0;
        display.ad_impressions_interval = 60_000;
        apply();
        AppUtils.putLong(app, "ad_impression_time", System.currentTimeMillis() - 59_000);
        assertEquals("at once", step(false));
        AppUtils.putLong(app, "ad_impression_time", System.currentTimeMillis() - 60_000);
        assertEquals("after ad", step(false));
        assertEquals("at once", step(false));
    }

    @Test
    public void directInterstitialFollowsTheSameLimits() throws Exception {
        ads.facebook_ad = ads.direct_add = true;
        display.ad_display_interstitial_activity_data = true;
        // With direct_add and frequency 1, the first call preloads nothing counted. The step
        // continues at once, and the next eligible call shows the interstitial, the first
        // impression.
        display.direct_ad_frequency = 1;
        launch();
        screen.showInterstitialIfEligible();
        runFor(100);
        assertEquals(0, impressions());
        assertEquals("at once", step(false));
        screen.showInterstitialIfEligible();
        runFor(100);
        assertEquals(1, impressions());

        // The counter is set back to the frequency so the call is eligible again. With the
        // Facebook load failing, the StartApp interstitial is shown and counted as the second
        // impression.
        AppUtils.putInt(app, "direct_ad_counter", 1);
        AdSettings.failNextLoad(1001);
        screen.showInterstitialIfEligible();
        runFor(100);
        assertEquals(2, impressions());
        assertEquals("STARTAPP INTERSTITIAL_ADD_IMPRESSION", lastAction());
    }

    @Test
    public void analyticsEventsCarryTheirNamesAndValues() {
        launch();
        ShadowLog.clear();
        // Each helper logs one "name {params}" line; logContentView puts the screen's class name
        // in fb_content.
        screen.logEvent("notify_open", "button_click", "Notification");
        screen.logContentView("Rate us");
        screen.logContentEvent("fb_mobile_level_achieved");
        screen.logContentEventWithValue("Install From Play Store", "com.android.vending");
        screen.logAdClick("FB", "BANNER ADD CLICKED");
        assertEquals(Arrays.asList(
                "notify_open {item_category=button_click, item_name=Notification}",
                "fb_mobile_content_view {fb_content=DownloadActivity, fb_content_id=Rate us}",
                "content {content_type=fb_mobile_level_achieved}",
                "content {content_type=Install From Play Store, value=com.android.vending}",
                "ad_click {item_category=FB, item_name=BANNER ADD CLICKED}"), analytics());
    }
}
