/*
 * Exercises the downloads screen under Robolectric. Pictures are saved to app storage with chosen
 * modification times, then the activity is launched and its grid, the picture fragment and that
 * fragment's share, set-as and delete buttons are driven by clicks. The helpers keep the
 * controller and activity in fields, so launchGrid must run before openFirst, click or
 * confirmDelete. Each action is followed by runFor(200) so posted work finishes before any
 * assertion. The tests check grid order, intents sent to other apps, the back stack after
 * recreation and the empty view.
 */
package com.melvalia.photoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelio.R;
import com.selrelio.downloads.DownloadImageFragment;
import com.selrelio.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadActivityTest extends AppTestSupport {

    private ActivityController<DownloadActivity> controller;
    private DownloadActivity activity;

    /**
     * Writes a 4×4 bitmap through AppUtils.saveBitmap under a "Photo_" name, then sets the file's
     * modification time so a test controls the grid order. For example, the first test expects the
     * file stamped 2_000_000 ms at position 0, ahead of the one stamped 1_000_000 ms.
     */
    private String save(String name, long modified) throws Exception {
        String path = AppUtils.saveBitmap(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Photo_" + name, 100, "jpg");
        new File(path).setLastModified(modified);
        return path;
    }

    /**
     * Builds the activity through create, start and resume and stores the controller and activity
     * for the other helpers. It then waits so the grid's adapter is filled before the grid is
     * returned. Calling it a second time replaces both fields with a new activity.
     */
    private RecyclerView launchGrid() throws Exception {
        controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        activity = controller.get();
        runFor(200);
        return activity.findViewById(R.id.list_downloads);
    }

    /**
     * Taps the first cell and checks that fragment_container now holds a DownloadImageFragment. It
     * returns that fragment's image_path argument, so callers can compare the opened picture with
     * a saved path.
     */
    private String openFirst(RecyclerView grid) throws Exception {
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        runFor(200);
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(top instanceof DownloadImageFragment);
        return top.requireArguments().getString("image_path");
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        runFor(200);
    }

    /**
     * Presses the positive button of the most recently shown dialog, which here is the
     * confirmation opened by the img_delete click.
     */
    private void confirmDelete() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(200);
    }

    @Test
    public void savedPictureOpensFromGridAndDeleteGoesBackWithoutIt() throws Exception {
        String newest = save("2_Green 1", 2_000_000L);
        save("1_Red 1", 1_000_000L);
        // A non-picture file is placed beside the saved pictures, and the grid is still expected
        // to count exactly two items.
        assertTrue(new File(new File(newest).getParent(), "notes.txt").createNewFile());
        RecyclerView grid = launchGrid();
        assertEquals("My creations", activity.getSupportActionBar().getTitle());
        assertEquals(2, grid.getAdapter().getItemCount());

        assertEquals(newest, openFirst(grid));
        click(R.id.img_delete);
        confirmDelete();
        // Confirming the delete removes the file from disk and also shrinks the grid that is still
        // on screen behind the fragment.
        assertFalse(new File(newest).exists());
        assertEquals(1, grid.getAdapter().getItemCount());
        // Turned, the screen keeps the grid as its only way back.
        activity = controller.recreate().get();
        // controller.recreate() keeps the same controller but returns a new activity, hence the
        // reassignment. One back-stack entry survives the rebuild, and a single back press is
        // expected to finish the activity.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareListsAppsForThePictureAndSendsItToTheChosenOne() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Receive");
        IntentFilter accepts = new IntentFilter(Intent.ACTION_SEND);
        accepts.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, accepts);
        String path = save("1_Red 1", 1_000_000L);
        openFirst(launchGrid());

        click(R.id.img_share);
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_share_apps);
        // The list inside the dialog is measured and laid out by hand at 600×600 so its view
        // holders exist. Without that, findViewHolderForAdapterPosition has nothing to return.
        apps.measure(0, 0);
        apps.layout(0, 0, 600, 600);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        runFor(200);

        // The chosen app gets an ACTION_SEND intent addressed to its package. The picture travels
        // as a content URI under the app's provider authority, with a path ending in the saved
        // file's name.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.viewer", sent.getPackage());
        assertEquals("image/jpg", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selrelio.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(path).getName()));
        assertEquals("Caption copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppAndInstagramNeedTheAppSetAsOpensTheChooserOfflineOnlyWarns() throws Exception {
        // Only the package checked by the img_share_whats_app button is installed, and a chooser
        // activity is registered for ACTION_CHOOSER. The img_share_insta_gram button's package is
        // left absent, so that button should give the install toast and start nothing.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        save("1_Red 1", 1_000_000L);
        openFirst(launchGrid());

        click(R.id.img_share_insta_gram);
        assertEquals("Please install the application first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.img_share_whats_app);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        // Set-as is wrapped in a chooser, so the inner ACTION_ATTACH_DATA intent is read from
        // EXTRA_INTENT.
        click(R.id.img_set_as);
        Intent chosen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chosen.getAction());
        Intent setAs = chosen.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/jpg", setAs.getType());

        // After offline(), the same button that launched an intent before is expected to start
        // nothing and show a dialog instead.
        offline();
        click(R.id.img_share_whats_app);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletingAPictureAlreadyGoneGoesBackToTheNoMediaView() throws Exception {
        // With no saved files, the first launch shows the no-media image. A second launchGrid
        // builds a fresh activity that picks up the file saved in between.
        launchGrid();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
        String path = save("1_Red 1", 1_000_000L);
        RecyclerView grid = launchGrid();
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());
        openFirst(grid);
        // The file is removed behind the screen's back before delete is confirmed. The screen is
        // expected to handle the missing file by emptying the grid and showing the no-media image
        // again.
        assertTrue(new File(path).delete());
        click(R.id.img_delete);
        confirmDelete();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
    }
}
