/*
 * Tests the launcher screen against shared-preference state and a local AppServer. cache seeds a
 * stored server response and its timestamp, while serve starts a server on an edited copy of
 * stubs/server/data.json and points base_url at it. Each test launches SplashActivity, then waits
 * with runUntil or runFor for the more-apps strip, dialogs or started intents. Results are read
 * from views, preferences, logs and toasts. Any server a test started is stopped after that test.
 */
package com.melvalia.photoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DashCategoryData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrelio.R;
import com.selrelio.server.AppServer;
import com.selrelio.storage.CacheCleaner;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class SplashActivityTest extends AppTestSupport {

    /**
     * The cached response lists one sponsored app, so a screen showing the cache has one strip
     * item named Cached. The served data gives three items instead.
     */
    private static final String CACHED = "{\"statuscode\":1,\"sponsored_apps\":[{\"package_name\":\"com.example.cached\",\"app_name\":\"Cached\"}]}";
    private AppServer own;

    @After
    public void stopOwnServer() {
        if (own != null) {
            own.stop();
        }
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static RecyclerView strip(SplashActivity a) {
        return a.findViewById(R.id.list_more_apps);
    }

    /**
     * Reads the name from the i-th child view of the strip, so it only sees items the strip has
     * laid out.
     */
    private static String appName(SplashActivity a, int i) {
        return ((TextView) strip(a).getChildAt(i).findViewById(R.id.txt_app_name)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
     * yields the next intent, and null once none remain.
     */
    private Intent next(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A cached response of the given age, with a token, after this version's clean-up ran. */
    private void cache(long age) {
        // Marks this app version's update-check flag as false so the per-version clean-up does not
        // run on launch.
        AppUtils.putBoolean(app, AppConstants.UPDATE_CHECK_PREFIX + AppUtils.getAppVersion(app), false);
        // Records today's date in dd-MM-yyyy, so the day-count clean-up tested below does not run
        // either.
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        // A stored token lets a test tell whether start-up registration ran; see the token check
        // in the fresh-cache test.
        AppUtils.putString(app, AppConstants.FCM_TOKEN_KEY, "token");
        AppUtils.putString(app, "last_responce_data", CACHED);
        // The timestamp is a decimal string of epoch milliseconds. With age 60000 it lies one
        // minute back, which the tests treat as fresh; 3_660_000, one hour and one minute, is
        // treated as stale.
        AppUtils.putString(app, "last_responce_update_date", "" + (System.currentTimeMillis() - age));
    }

    /** Points the app at a server of its own, serving data.json as changed. */
    private void serve(Consumer<JsonObject> change) throws Exception {
        // The stub is read relative to the working directory and edited by the callback. It is
        // then written to a new temporary directory that the server serves from.
        JsonObject data = new Gson().fromJson(Files.readString(Paths.get("stubs/server/data.json")), JsonObject.class);
        change.accept(data);
        Path dir = Files.createTempDirectory("server");
        Files.writeString(dir.resolve("data.json"), data.toString());
        own = new AppServer(0, dir);
        own.start();
        // The base URL is read only after start(), and storing it redirects the app's requests to
        // this server.
        AppUtils.putString(app, "base_url", own.getBaseUrl());
    }

    @Test
    public void launcherShowsSixButtonsAndFillsMoreAppsFromServer() throws Exception {
        SplashActivity a = launch();
        for (int id : new int[]{R.id.img_start, R.id.img_mycreation, R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback, R.id.img_settings}) {
            assertTrue(a.findViewById(id).isShown());
        }
        // The served data yields three strip items, checked here by the first and third names.
        assertTrue(runUntil(() -> strip(a).getChildCount() == 3));
        assertEquals("Red Paint", appName(a, 0));
        assertEquals("Blue Sky", appName(a, 2));
        // A non-empty token shows that start-up ran. The freshly stored response and its timestamp
        // (under a minute old) show that the fetch result was cached.
        assertNotEquals("", AppUtils.getString(app, AppConstants.FCM_TOKEN_KEY, ""));
        assertTrue(AppUtils.getString(app, "last_responce_data", "").contains("com.example.greennotes"));
        long age = System.currentTimeMillis() - Long.parseLong(AppUtils.getString(app, "last_responce_update_date", "0"));
        assertTrue(age >= 0 && age < 60000);
        // The fetch is also expected to store default_id as "100".
        assertEquals("100", AppUtils.getString(app, "default_id", ""));
    }

    @Test
    public void installSourceIsLoggedOnceAndOutsideTheStoreTurnsFacebookOff() throws Exception {
        cache(60000);
        // Keeps the fresh timestamp from cache(60000) but swaps in a response with facebook_ad
        // enabled.
        AppUtils.putString(app, "last_responce_data", "{\"statuscode\":1,\"ad_config\":{\"facebook_ad\":true},\"extra_config\":{\"show_progress\":true}}");
        launch();
        launch();
        // Across two launches, the FirebaseAnalytics log line about the install source appears
        // once. The facebook_ad preference ends up false.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.contains("Install From Other Store")).count());
        assertFalse(AppUtils.getBoolean(app, "facebook_ad", true));
    }

    @Test
    public void freshCacheIsShownWithoutFetchingAndStaleOneIsReplaced() throws Exception {
        cache(60000);
        SplashActivity a = launch();
        // A one-minute-old cache is shown after 1.5 s with its single item, and the token is left
        // untouched.
        runFor(1500);
        assertEquals(1, strip(a).getChildCount());
        assertEquals("Cached", appName(a, 0));
        assertEquals("token", AppUtils.getString(app, AppConstants.FCM_TOKEN_KEY, "")); // start-up never ran

        // A stale cache leads to a fetch whose three items replace the cached one.
        cache(3600000 + 60000);
        SplashActivity b = launch();
        assertTrue(runUntil(() -> strip(b).getChildCount() == 3));
        assertEquals("Red Paint", appName(b, 0));
    }

    @Test
    public void answerWithOtherStatusIsKeptOutOfTheCache() throws Exception {
        // Changing the top-level package_name in the served data is expected to get an answer with
        // statuscode 0. Neither the cached response nor its timestamp may change.
        serve(data -> data.addProperty("package_name", "com.example.other"));
        cache(3600000 + 60000);
        String stamp = AppUtils.getString(app, "last_responce_update_date", "");
        launch();
        assertTrue(runUntil(() -> ShadowLog.getLogsForTag("SplashActivity").stream().anyMatch(l -> l.msg.contains("\"statuscode\":0"))));
        // A short extra wait after the log line gives any later preference write time to happen
        // before the check.
        runFor(100);
        assertEquals(CACHED, AppUtils.getString(app, "last_responce_data", ""));
        assertEquals(stamp, AppUtils.getString(app, "last_responce_update_date", ""));
    }

    @Test
    public void updateTheServerRequiresShowsUpdateDialogLeadingToStore() throws Exception {
        // Setting update_version_code to 99 in app_config is expected to show the update dialog.
        // Its positive button then opens the store page for this package.
        serve(data -> data.getAsJsonObject("app_config").addProperty("update_version_code", 99));
        SplashActivity a = launch();
        assertTrue(runUntil(() -> dialog() != null && dialog().isShowing()));
        assertEquals(a.getString(R.string.msg_update), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(50);
        assertEquals("market://details?id=" + app.getPackageName(), next(a).getDataString());
    }

    @Test
    public void offlineShowsCacheElseConnectionDialog() throws Exception {
        offline();
        // Offline with a stale cache, the cached item is still shown and no dialog appears.
        cache(3600000 + 60000);
        SplashActivity a = launch();
        assertTrue(runUntil(() -> strip(a).getChildCount() == 1));
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing the cached data leaves nothing to show offline, so the connection dialog is
        // expected.
        AppUtils.putString(app, "last_responce_data", "");
        SplashActivity b = launch();
        assertTrue(runUntil(() -> dialog() != null && dialog().isShowing()));
        assertEquals(b.getString(R.string.msg_connection_not_available), message(dialog()));

        // Rate us, Share app and Feedback each need a network too.
        for (int id : new int[]{R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback}) {
            // Each tap must open a new dialog, compared by identity with the previous latest one,
            // and start no intent.
            AlertDialog before = dialog();
            b.findViewById(id).performClick();
            assertNotEquals(before, dialog());
            assertEquals(b.getString(R.string.msg_connection_not_available), message(dialog()));
            assertNull(next(b));
        }
    }

    @Test
    public void cleanUpRunsOncePerVersionAndAfterClearDataCountDays() throws Exception {
        // A category saved under "0" before the first launch is gone afterwards, because this
        // version's update flag has not been set yet.
        CacheCleaner store = new CacheCleaner(app);
        DashCategoryData category = new DashCategoryData();
        category.category_id = "7";
        store.saveCategory(category, "0");
        SplashActivity a = launch();
        assertTrue(store.getCategories("0").isEmpty());

        store.saveCategory(category, "0");
        // A second check in the same version keeps the newly saved category, so the per-version
        // clean-up does not repeat.
        a.checkForUpdate();
        assertEquals(1, store.getCategories("0").size());
        long day = 24 * 3600000L;
        // A last date two days back is not enough to clear the store. Three days back clears it,
        // and the date is then rewritten to today.
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - 2 * day, "dd-MM-yyyy"));
        a.checkForUpdate();
        assertEquals(1, store.getCategories("0").size());
        AppUtils.putString(app, "last_user_update", AppUtils.formatDate(System.currentTimeMillis() - 3 * day, "dd-MM-yyyy"));
        a.checkForUpdate();
        assertTrue(store.getCategories("0").isEmpty());
        assertEquals(AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), AppUtils.getString(app, "last_user_update", ""));
    }

    @Test
    public void moreAppsTapOpensInstalledAppElseItsStorePage() throws Exception {
        // greennotes is installed with a launcher activity, and it is the second strip item. The
        // first item, redpaint, is not installed and should open its store page.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.greennotes";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo(installed.packageName, "com.example.greennotes.Main"));
        SplashActivity a = launch();
        assertTrue(runUntil(() -> strip(a).getChildCount() == 3));

        strip(a).getChildAt(0).performClick();
        Intent store = next(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.redpaint", store.getDataString());
        strip(a).getChildAt(1).performClick();
        assertEquals("com.example.greennotes.Main", next(a).getComponent().getClassName());
    }

    /**
     * Builds a minimal ResolveInfo holding only package and class name. Those are the values the
     * started intent's component is checked against.
     */
    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void startAsksStoragePermissionAndGrantedResultOpensDashboardAfterAd() throws Exception {
        // With storage denied, tapping start is expected to request permissions under
        // REQUEST_DASHBOARD_PERMISSION.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity a = launch();
        assertTrue(runUntil(() -> strip(a).getChildCount() == 3));
        a.findViewById(R.id.img_start).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_DASHBOARD_PERMISSION, request.requestCode);
        // Popping this intent means later next() calls see only intents started after the
        // permission result.
        next(a); // the system's permission screen
        // -1 is PackageManager.PERMISSION_DENIED and 0 is PERMISSION_GRANTED. A denied result must
        // start nothing, even after 500 ms.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1, -1});
        runFor(500);
        assertNull(next(a));

        grantStorage();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0});
        // peekNextStartedActivity waits without consuming, so next() can still read the same
        // intent.
        assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(DashboardActivity.class.getName(), next(a).getComponent().getClassName());
        // Exactly one ad impression is counted on the way to the dashboard.
        assertEquals(1, AppUtils.getInt(app, "ad_impression_count", 0));
    }

    @Test
    public void myCreationsWithPermissionOpensDownloadsAfterAd() throws Exception {
        SplashActivity a = launch();
        assertTrue(runUntil(() -> strip(a).getChildCount() == 3));
        a.findViewById(R.id.img_mycreation).performClick();
        assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(DownloadActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(1, AppUtils.getInt(app, "ad_impression_count", 0));
    }

    @Test
    public void rateShareAndFeedbackStartTheirIntents() throws Exception {
        SplashActivity a = launch();
        a.findViewById(R.id.img_rateus).performClick();
        // The rate dialog's positive button opens the store page. The negative button only closes
        // the dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(50);
        assertEquals("market://details?id=" + app.getPackageName(), next(a).getDataString());
        a.findViewById(R.id.img_rateus).performClick();
        AlertDialog rate = dialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runFor(50);
        assertFalse(rate.isShowing());
        assertNull(next(a));

        a.findViewById(R.id.img_shareapp).performClick();
        // Share app wraps an ACTION_SEND intent in a chooser. Its text ends with this package's
        // store link.
        Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        a.findViewById(R.id.img_feedback).performClick();
        Intent mail = next(a);
        assertEquals(a.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // While nothing resolves a text/plain ACTION_SEND, the feedback intent has no component.
        // Once a mail app is registered for it, the intent is addressed to that package.
        assertNull(mail.getComponent());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
                resolveInfo("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
        a.findViewById(R.id.img_feedback).performClick();
        assertEquals("com.google.android.gm", next(a).getComponent().getPackageName());
    }

    @Test
    public void settingsAndPrivacyLinkOpenTheirScreens() throws Exception {
        SplashActivity a = launch();
        a.findViewById(R.id.img_settings).performClick();
        assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(SettingActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.txt_privacy_policy).performClick();
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(a.getString(R.string.privacy_policy_url), web.getStringExtra("web_url"));
    }

    @Test
    public void backShowsExitMessageAndSecondWithinThreeSecondsLeaves() throws Exception {
        SplashActivity a = launch();
        // The first back press shows the exit toast. After 3.1 s the window has passed, so the
        // next press counts as a first press again. Only a second press within the window finishes
        // the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        runFor(3100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
