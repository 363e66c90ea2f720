/*
 * Shows the user's downloaded images as a stack of fragments in one container and hands a chosen
 * image to other apps. onCreate places the downloads list on a fresh start, and showImageDetails
 * pushes a detail screen through replaceFragment. Back presses pop entries until none remain and
 * then leave the activity. shareImage fills a dialog with apps that accept the image and routes
 * the pick to openImageWith, which scans the file, works out a URI and starts a set-as, send or
 * view intent.
 */
package com.melvalia.photoapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.AppDetails;
import com.selrelio.R;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import com.selrelio.adapter.ShareAppsAdapter;
import com.selrelio.downloads.DownloadImageFragment;
import com.selrelio.downloads.DownloadsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends LocalBaseActivity {

    private String tag = DownloadActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrap.init(this);
        setContentView(R.layout.activity_download);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.label_my_downloads));
        }

        // Recreated from saved state, the fragment manager has restored the open screen and its
        // back stack, so the downloads list is added only on a fresh start.
        if (savedInstanceState != null) {
            // Attaches the fragments restored from saved state at once instead of adding a second
            // downloads list on top of them.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            replaceFragment(new DownloadsFragment(), DownloadsFragment.getFragmentTag());
        }

        loadBannerActivityAd();
    }

    @Override
    public void onBackPressed() {
        // The first super call pops one screen. When no entry is left, the second call performs
        // the activity's normal back action rather than leaving an empty container.
        super.onBackPressed();
        // Leave the activity once the last fragment has been popped
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
    }

    /**
     * Adds the fragment above the current one rather than in its place, and pushes a back stack
     * entry named by the tag, so back returns to the previous screen. The commit is allowed after
     * state saving, and exceptions are only printed, which leaves the screen unchanged.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The detail screen receives the file path under image_path and is built only inside the
     * callback passed to processDirectAd.
     */
    public void showImageDetails(String imagePath) {
        processDirectAd(() -> {
            Fragment fragment = new DownloadImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_path", imagePath);
            fragment.setArguments(bundle);
            replaceFragment(fragment, DownloadImageFragment.getFragmentTag());
        }, false);
    }

    /**
     * Routes one image file to another app, keyed on packageName. set_wallpaper gives a set-as
     * chooser, another non-empty package gives a targeted send, and null or empty gives a plain
     * view. With no network it shows an alert and returns before reaching the processDirectAd
     * callback.
     */
    public void openImageWith(final Activity act, final String mediaPath, final String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
            return;
        }
        processDirectAd(() -> {
            try {
                File imageFile = new File(mediaPath);
                // A missing file or a directory ends the callback with nothing launched and no
                // message.
                if (imageFile.isFile()) {
                    // Example: downloads/cat.png yields .png, then png, so the type is image/png.
                    // Without any dot, substring(-1) throws and the outer catch shows the failure
                    // message.
                    String mediaMimeType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");
                    Logger.debug(tag, "mediaPath mimeType : " + mediaMimeType);
                    // The scan's completion callback brings the scanned path and possibly a null
                    // URI, which the fallback below handles, and may arrive off the main thread.
                    MediaScannerConnection.scanFile(act,
                            new String[]{imageFile.toString()},
                            new String[]{mediaMimeType},
                            (picPath, picUri) -> {
                                try {
                                    // Fall back to a file provider URI when the scanner returns none
                                    Uri picURI;
                                    if (picUri == null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // A file URI handed to another app throws from Android
                                            // N on, so a FileProvider URI is built under the
                                            // authority package name plus .provider. A file
                                            // outside that provider's paths throws into the catch
                                            // below.
                                            picURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile);
                                        } else {
                                            picURI = Uri.fromFile(imageFile);
                                        }
                                    } else {
                                        picURI = picUri;
                                    }
                                    // Intents are started on the UI thread because the scan
                                    // callback may run on another thread.
                                    act.runOnUiThread(() -> {
                                        Logger.debug(tag, "picUri : " + picURI);
                                        Logger.debug(tag, "picPath : " + picPath);
                                        String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
                                        Logger.debug(tag, "picUri extension : " + extension);

                                        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picURI, "image/" + extension);
                                            intent.putExtra("mimeType", "image/" + extension);
                                            intent = Intent.createChooser(intent, "Set as:");
                                            // The check runs on the chooser intent itself; when
                                            // nothing matches, a plain view intent is used
                                            // instead.
                                            boolean canSetAs = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                                            if (canSetAs) {
                                                act.startActivityForResult(intent, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            } else {
                                                Intent intent1 = new Intent();
                                                intent1.setAction(android.content.Intent.ACTION_VIEW);
                                                intent1.setDataAndType(picURI, "image/" + extension);
                                                act.startActivityForResult(intent1, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            }
                                        } else {
                                            try {
                                                // Copy the share caption for apps other than WhatsApp
                                                if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                                                    // The clipboard step has its own try, so a failure
                                                    // there is logged and the share still goes ahead; a
                                                    // null package skips it.
                                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    android.content.ClipData clip = android.content.ClipData.newPlainText(act.getString(R.string.app_name), AppShareHelper.getShareText(act));
                                                    clipboard.setPrimaryClip(clip);
                                                    permissionHelper.showMessage(act, act.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                Logger.error(e);
                                            }

                                            if (packageName != null && packageName.length() != 0) {
                                                // The send intent is limited to the chosen package
                                                // and grants read access to the content URI.
                                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, picURI);
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.getShareText(act));
                                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
                                                sendIntent.setType("image/" + extension);
                                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                sendIntent.setPackage(packageName);
                                                act.startActivityForResult(sendIntent, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            } else {
                                                // With a null or empty package, the image opens in
                                                // whichever viewer the system picks.
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                intent.setDataAndType(picURI, "image/" + extension);
                                                act.startActivityForResult(intent, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.error(e);
                                    permissionHelper.showMessage(act, act.getString(R.string.msg_fail_to_load_image));
                                }
                            }
                    );
                }
            } catch (Exception e) {
                Logger.error(e);
                permissionHelper.showMessage(act, act.getString(R.string.msg_fail_to_load_image));
            }
        }, true);
    }

    /**
     * Builds an ACTION_SEND intent only to ask the package manager which activities accept this
     * image type, then lists them in a dialog. The intent itself is never started, and picPath
     * must contain a dot for the extension step.
     */
    public void shareImage(final Activity act, String picPath) {
        String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
        Log.e(tag, "picUri extension : " + extension);
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picPath)));
        share.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
        share.setType("image/" + extension);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = act.getPackageManager();
        final ArrayList<AppDetails> appDetailsList = new ArrayList<>();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);
        // Each resolved activity becomes one row with its package, label and icon, so one app can
        // appear more than once.
        for (int i = 0; i < resInfo.size(); i++) {
            AppDetails appDetail = new AppDetails();
            appDetail.packagename = resInfo.get(i).activityInfo.packageName;
            appDetail.app_name = resInfo.get(i).loadLabel(act.getPackageManager()).toString();
            appDetail.drawable = resInfo.get(i).loadIcon(act.getPackageManager());
            appDetailsList.add(appDetail);
        }
        Dialog shareDialog = new Dialog(act);
        Window mWindow = shareDialog.getWindow();
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the dialog has no window, it is never shown.
        if (mWindow != null) {
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            shareDialog.setContentView(R.layout.list_default_share_apps);
            TextView tvTitle = mWindow.findViewById(R.id.dialogtitle);
            tvTitle.setText(R.string.lbl_share_image_via);
            RecyclerView rv_share_apps = mWindow.findViewById(R.id.list_share_apps);
            rv_share_apps.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
            rv_share_apps.setHasFixedSize(true);
            ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter();
            rv_share_apps.setAdapter(shareAppsAdapter);
            shareAppsAdapter.setAppList(appDetailsList);
            // A tap forwards the row's package to openImageWith, then closes the dialog.
            shareAppsAdapter.setOnItemClickListener(item -> {
                openImageWith(act, picPath, item.packagename);
                shareDialog.dismiss();
            });
            // On any dismissal the list is emptied and the adapter detached, so the rows and their
            // icons are released.
            shareDialog.setOnDismissListener(dialog -> {
                try {
                    appDetailsList.clear();
                    shareAppsAdapter.notifyDataSetChanged();
                    rv_share_apps.removeAllViews();
                    rv_share_apps.setAdapter(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            shareDialog.show();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(mWindow.getAttributes());
            // After show(), the window is resized to 90% of each screen dimension; for example,
            // 720 x 1280 becomes 648 x 1152.
            layoutParams.width = (int) (width * 0.9f);
            layoutParams.height = (int) (height * 0.9f);
            mWindow.setAttributes(layoutParams);
        }
    }
}
