/*
 * Exercises DashboardActivity's navigation against the local server. Categories are stored as JSON
 * under meta_data before each launch, and the fragment in R.id.fragment_container decides which
 * list the helpers read. Sub-categories and image pages come from the CacheCleaner store first,
 * else from the server, and paging stops after a short page. Details offer download, delete, share
 * and set-as. Notification launches and recreation are checked for how back behaves. The image
 * loader singleton is destroyed after each test so it does not keep the previous application.
 */
package com.melvalia.photoapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DashCategoryData;
import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.api.ApiClient;
import com.selrelio.dashboard.CategoryListFragment;
import com.selrelio.dashboard.DashSubCategoryFragment;
import com.selrelio.dashboard.ImageDetailsFragment;
import com.selrelio.dashboard.ImageListFragment;
import com.selrelio.storage.CacheCleaner;
import com.selrelio.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class DashboardActivityTest extends AppTestSupport {

    /**
     * A parent category opens its image list at once; the others open sub-categories. The tests
     * expect the server to give Nature two sub-categories, Colours 25 images, Sky 4 images and
     * Empty nothing.
     */
    private static final String COLOURS = cat("100", "Colours", true);
    private static final String NATURE = cat("200", "Nature", false);
    private static final String EMPTY = cat("300", "Empty", false);
    private static final String SKY = cat("201", "Sky", true);

    @After
    public void dropImageLoader() {
        // The loader is a process-wide singleton holding this test's application: let the next test set it up again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * cat("100", "Colours", true) gives
     * {"category_id":"100","category_name":"Colours","is_parent_id":true}. Nothing is escaped, so
     * names must not contain quotes.
     */
    private static String cat(String id, String name, boolean parent) {
        return "{\"category_id\":\"" + id + "\",\"category_name\":\"" + name + "\",\"is_parent_id\":" + parent + "}";
    }

    private static ImageData image(String id, String name) {
        ImageData image = new ImageData();
        image.id = id;
        image.name = name;
        // Every image built here shares one picture path; only id and name vary.
        image.image_path = "pictures/blue.png";
        return image;
    }

    /** The dashboard as the home screen starts it, with the categories the server's app data gave. */
    private DashboardActivity launch(String... categories) {
        return start(categories).get();
    }

    private ActivityController<DashboardActivity> start(String... categories) {
        // Stored before setup so onCreate reads them; with no categories the array is empty.
        AppUtils.putString(app, "meta_data", "{\"dash_categoryDatas\":[" + String.join(",", categories) + "]}");
        return Robolectric.buildActivity(DashboardActivity.class).setup();
    }

    private static Fragment top(DashboardActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String arg(Fragment f, String key) {
        return f.requireArguments().getString(key);
    }

    private static RecyclerView grid(DashboardActivity a) {
        View view = top(a).requireView();
        // The list ids of the dashboard's fragments are tried in order; the first present in the
        // current fragment's view is the grid, else null.
        for (int id : new int[]{R.id.list_my_dash_category, R.id.list_dash_category, R.id.list_my_dash}) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    private static int count(DashboardActivity a) {
        return grid(a).getAdapter().getItemCount();
    }

    private static void tap(DashboardActivity a, int position) throws InterruptedException {
        RecyclerView list = grid(a);
        // Scrolling first lets the holder at that position be bound; runUntil waits for layout and
        // the assert fails if it never appears.
        list.scrollToPosition(position);
        assertTrue(runUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click posted, such as a fragment change, before the caller
        // checks top.
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the alert dialog on screen, if any. */
    private static String alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dismissed dialogs, so an earlier alert is never
        // returned; null means none is showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                return ((TextView) dialogs.get(i).findViewById(android.R.id.message)).getText().toString();
            }
        }
        return null;
    }

    private String noConnection() {
        return app.getString(R.string.msg_connection_not_available);
    }

    // Job 8
    @Test
    public void severalCategoriesShowTheCategoryGrid() throws Exception {
        DashboardActivity a = launch(COLOURS, NATURE, EMPTY);
        assertTrue(top(a) instanceof CategoryListFragment);
        // Three categories give three rows, the second showing Nature.
        assertTrue(runUntil(() -> grid(a).getChildCount() == 3));
        assertEquals("Nature", ((TextView) grid(a).getChildAt(1).findViewById(R.id.txt_category_name)).getText().toString());
    }

    @Test
    public void oneCategoryOpensItsOwnScreenAndNoneTheDefaultCategory() throws Exception {
        // One parent category opens its images with its id as both parent and category; one
        // non-parent opens its sub-category screen.
        Fragment f = top(launch(COLOURS));
        assertTrue(f instanceof ImageListFragment);
        assertEquals("100", arg(f, "parent_id"));
        assertEquals("100", arg(f, "category_id"));

        f = top(launch(NATURE));
        assertTrue(f instanceof DashSubCategoryFragment);
        assertEquals("200", arg(f, "parent_id"));

        // With no categories, the default_id category's image list opens with no arguments and
        // fills its first page of 20.
        AppUtils.putString(app, "default_id", "100");
        DashboardActivity a = launch();
        assertTrue(top(a) instanceof ImageListFragment);
        assertNull(top(a).getArguments());
        assertTrue(runUntil(() -> count(a) == 20));
    }

    // Job 9
    @Test
    public void gridTapOpensParentImagesOrSubCategories() throws Exception {
        DashboardActivity a = launch(COLOURS, NATURE, EMPTY);
        // The parent tap opens images and back returns to the grid. The non-parent tap then opens
        // sub-categories.
        tap(a, 0);
        assertTrue(top(a) instanceof ImageListFragment);
        assertEquals("100", arg(top(a), "parent_id"));
        assertEquals("100", arg(top(a), "category_id"));
        a.onBackPressed();
        tap(a, 1);
        assertTrue(top(a) instanceof DashSubCategoryFragment);
        assertEquals("200", arg(top(a), "parent_id"));
    }

    // Job 10
    @Test
    public void subCategoriesComeFromTheServerAreSavedAndOpenTheirImages() throws Exception {
        DashboardActivity a = launch(NATURE);
        // Nature's two sub-categories are fetched and also saved in the store under parent 200.
        // Tapping the first opens Sky, 201, with parent 200.
        assertTrue(runUntil(() -> count(a) == 2));
        assertEquals(2, new CacheCleaner(app).getCategories("200").size());
        tap(a, 0);
        assertTrue(top(a) instanceof ImageListFragment);
        assertEquals("200", arg(top(a), "parent_id"));
        assertEquals("201", arg(top(a), "category_id"));
    }

    @Test
    public void subCategoriesStoreFirstEmptyAnswerAndOffline() throws Exception {
        // One category is stored under 202 beforehand, so Fields shows exactly that stored row.
        DashCategoryData stored = new DashCategoryData();
        stored.category_id = "999";
        new CacheCleaner(app).saveCategory(stored, "202");
        DashboardActivity fields = launch(cat("202", "Fields", false));
        assertTrue(runUntil(() -> count(fields) == 1));

        // An empty answer shows the no-media image.
        DashboardActivity empty = launch(EMPTY);
        View noMedia = top(empty).requireView().findViewById(R.id.imgNoMedia);
        assertTrue(runUntil(() -> noMedia.getVisibility() == View.VISIBLE));

        offline();
        // Offline, Nature's screen shows the connection-not-available alert.
        launch(NATURE);
        runFor(300);
        assertEquals(noConnection(), alert());
    }

    // Job 11
    @Test
    public void imageListPagesFromTheServerSavesAndOpensDetails() throws Exception {
        DashboardActivity a = launch(COLOURS);
        // The first page holds 20. Scrolling far down loads the next, giving 25 in the grid, in
        // the store and in the application's image list.
        assertTrue(runUntil(() -> count(a) == 20));
        grid(a).scrollBy(0, 100000);
        assertTrue(runUntil(() -> count(a) == 25));
        assertEquals(25, new CacheCleaner(app).getImages("100", "100").size());
        assertEquals(25, ((MyApplication) app).getImages().size());
        // Its requests check HTTPS certificates as the platform does.
        Field client = ImageListFragment.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        assertFalse(((AsyncHttpClient) client.get(top(a))).getHttpClient().getConnectionManager()
                .getSchemeRegistry().getScheme("https").getSocketFactory() instanceof MySSLSocketFactory);
        tap(a, 0);
        assertTrue(top(a) instanceof ImageDetailsFragment);
        // The details fragment gets the tapped image as JSON; the first image has id 1.
        assertEquals("1", new Gson().fromJson(arg(top(a), "picture_data"), ImageData.class).id);
    }

    @Test
    public void imageListStoreFirstThenPagesFromHeldCountAndStopsAfterShortPage() throws Exception {
        CacheCleaner store = new CacheCleaner(app);
        // Twenty stored images fill the first page, so paging asks for what follows them: the grid
        // keeps the stored names, and ids go on from 21.
        for (int id = 1; id <= 20; id++) {
            store.saveImage(image(String.valueOf(id), "Stored"), "100", "100");
        }
        DashboardActivity a = launch(COLOURS);
        assertTrue(runUntil(() -> count(a) == 20));
        grid(a).scrollBy(0, 100000);
        assertTrue(runUntil(() -> count(a) == 25));
        List<ImageData> held = ((MyApplication) app).getImages();
        assertEquals("Stored", held.get(0).name);
        assertEquals("21", held.get(20).id);
        // After the short page a scroll near the end asks for nothing (offline, an ask would show the dialog).
        offline();
        grid(a).scrollBy(0, 100000);
        runFor(300);
        assertNull(alert());
    }

    @Test
    public void failedPageAddsNothing() throws Exception {
        DashboardActivity a = launch(COLOURS);
        assertTrue(runUntil(() -> count(a) == 20));
        String base = AppUtils.getString(app, "base_url", "");
        AppUtils.putString(app, "base_url", base + "gone/");   // the server answers 404 there
        // ApiClient.init runs again after the base URL changes, so the next page request goes to
        // the failing path. After 3 s the grid is still 20.
        ApiClient.init(app);
        grid(a).scrollBy(0, 100000);
        runFor(3000);
        assertEquals(20, count(a));
    }

    /** Sky's image list, then a tap on its first picture (26, "Blue 1"). */
    private DashboardActivity openDetails() throws Exception {
        DashboardActivity a = launch(SKY);
        assertTrue(runUntil(() -> count(a) == 4));
        tap(a, 0);
        assertTrue(top(a) instanceof ImageDetailsFragment);
        return a;
    }

    private static int iconOf(ImageView view) {
        // The resource id the drawable was made from, so icons compare as R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // Job 12
    @Test
    public void detailsShowThePictureDownloadAndDelete() throws Exception {
        DashboardActivity a = openDetails();
        View view = top(a).requireView();
        ImageView picture = view.findViewById(R.id.img_picture_details);
        // The picture loads asynchronously, so the test waits for a drawable before checking the
        // scale type.
        assertTrue(runUntil(() -> picture.getDrawable() != null));
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());

        ImageView download = view.findViewById(R.id.img_download);
        // The first click downloads: a success toast, a file at AppUtils.getImagePath, and the
        // icon turns to delete.
        download.performClick();
        assertTrue(runUntil(() -> app.getString(R.string.msg_downloaded_successfully).equals(ShadowToast.getTextOfLatestToast())));
        File saved = new File(AppUtils.getImagePath(app, image("26", "Blue 1")));
        assertTrue(saved.isFile());
        assertEquals(R.drawable.img_dash_delete_image_hover, iconOf(download));

        // The second click asks for confirmation; the positive button removes the file and brings
        // back the download icon.
        download.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(R.drawable.img_dash_download_hover, iconOf(download));
    }

    @Test
    public void leavingWhileThePictureIsSavedEndsQuietly() throws Exception {
        ActivityController<DashboardActivity> controller = start(SKY);
        DashboardActivity a = controller.get();
        assertTrue(runUntil(() -> count(a) == 4));
        tap(a, 0);
        top(a).requireView().findViewById(R.id.img_download).performClick();
        // The download's progress dialog, captured before the screen is destroyed.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        // After destruction the progress dialog must close, and the background work must end in
        // the following 200 ms without error.
        assertTrue(runUntil(() -> !progress.isShowing()));
        runFor(200);
    }

    @Test
    public void shareDownloadsFirstThenOffersTheAppsThatTakeThePicture() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        DashboardActivity a = openDetails();

        // Share saves the picture first, then opens the chooser. Picking the one entry sends an
        // image/jpg intent to that package and closes the chooser.
        top(a).requireView().findViewById(R.id.img_share).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps) != null));
        Dialog chooser = ShadowDialog.getLatestDialog();
        String path = AppUtils.getImagePath(app, image("26", "Blue 1"));
        assertTrue(new File(path).isFile());
        RecyclerView apps = chooser.findViewById(R.id.list_share_apps);
        assertTrue(runUntil(() -> apps.getChildCount() == 1));
        apps.getChildAt(0).performClick();
        assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.viewer", send.getPackage());
        assertEquals("image/jpg", send.getType());
        assertFalse(chooser.isShowing());
    }

    @Test
    public void savedPictureOpensWithDeleteIconWhatsAppNeedsTheAppActionsNeedTheNetwork() throws Exception {
        // A file already under the saved name makes details open with the delete icon.
        new File(AppUtils.getStoragePath(app, true), "x_26_Blue 1.jpg").createNewFile();
        DashboardActivity a = openDetails();
        View view = top(a).requireView();
        assertEquals(R.drawable.img_dash_delete_image_hover, iconOf(view.findViewById(R.id.img_download)));

        // Without WhatsApp installed, the install-first toast appears.
        view.findViewById(R.id.img_share_whats_app).performClick();
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        offline();
        // Set-as needs the network; offline it shows the connection alert.
        view.findViewById(R.id.img_set_as).performClick();
        assertEquals(noConnection(), alert());
    }

    // Job 13
    @Test
    public void notificationLaunchOpensDetailsAndBackGoesHome() {
        // notify_open with picture_data starts straight on details. A second launch with the same
        // intent follows, to check the level event is not logged again.
        Intent intent = new Intent(app, DashboardActivity.class)
                .putExtra("notify_open", "1")
                .putExtra("picture_data", new Gson().toJson(image("26", "Blue 1")));
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertTrue(top(a) instanceof ImageDetailsFragment);
        Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        // The first picture shown logs the level event, once.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.contains("fb_mobile_level_achieved")).count());
        // Back from a notification launch starts SplashActivity instead of popping, and the
        // dashboard finishes.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // Job 14
    @Test
    public void backPopsOneScreenAndTheLastLeaves() throws Exception {
        ActivityController<DashboardActivity> controller = start(COLOURS, NATURE, EMPTY);
        tap(controller.get(), 1);
        // Turned, the dashboard keeps the open screen and the way back.
        DashboardActivity a = controller.recreate().get();
        assertTrue(top(a) instanceof DashSubCategoryFragment);
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        assertTrue(top(a) instanceof CategoryListFragment);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
