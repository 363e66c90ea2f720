/*
 * Hosts the dashboard screens as a stack of fragments in one container, and hands a picture to
 * other apps to view, share or set. onCreate picks the first screen from the launch intent and the
 * stored category metadata. The show methods push further screens through replaceFragment, and
 * onBackPressed pops them until none remain. The fromNotification flag is set once in onCreate and
 * makes back return to the splash screen. shareImage lists apps that accept the image and passes
 * the chosen package to openImageWith, which scans the file, resolves a URI and starts the
 * matching intent.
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
import com.android.objects.MetaDataCategory;
import com.selrelio.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrelio.utils.AppConstants;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import com.selrelio.adapter.ShareAppsAdapter;
import com.selrelio.dashboard.CategoryListFragment;
import com.selrelio.dashboard.DashSubCategoryFragment;
import com.selrelio.dashboard.ImageDetailsFragment;
import com.selrelio.dashboard.ImageListFragment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends LocalBaseActivity {

    /**
     * Stored metadata JSON, its Gson target type and the parsed result. They are filled only on a
     * fresh start without a notification, read within onCreate and cleared in onDestroy.
     */
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaData;
    private String tag = DashboardActivity.class.getSimpleName();
    /**
     * True when the launch intent carries a notify_open extra; onBackPressed reads it to choose
     * between popping fragments and returning to SplashActivity.
     */
    boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: on recreation, super.onCreate restores the screens, which call back into it.
        setActivity(this);
        super.onCreate(savedInstanceState);
        AppBootstrap.init(this);
        setContentView(R.layout.activity_dashboard);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_dashboard));
        }

        // Stays empty unless the intent carries picture_data. getString can still yield null if
        // that key holds a non-string value, hence the null test before the details screen is
        // opened.
        String picture_data = "";
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("picture_data")) {
            picture_data = getIntent().getExtras().getString("picture_data");
            Logger.debug(tag, "Picture Details::" + picture_data);
        }

        // Only the presence of notify_open matters; its value is logged and otherwise unused.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            Logger.debug(tag, "notify_open::" + notify_open);
            fromNotification = true;
            logContentEventWithValue("notify_open", "Picture Details");
        }
        Logger.debug(tag, "is_from_notification::" + fromNotification);

        // Recreated from saved state, the fragment manager has restored the open screen and its
        // back stack, so a first screen is added only on a fresh start.
        if (savedInstanceState != null) {
            // Runs fragment transactions still queued from restoration, so the restored screens
            // are attached before onCreate continues instead of a second first screen being added.
            getSupportFragmentManager().executePendingTransactions();
        } else if (fromNotification && picture_data != null) {
            Fragment fragment = new ImageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("picture_data", picture_data);
            fragment.setArguments(bundle);
            replaceFragment(fragment, ImageDetailsFragment.getFragmentTag());
        } else {
            // The metadata is read from stored app data under the key meta_data; an empty string
            // means none is stored and the plain image list is shown.
            metaDataJson = AppUtils.getString(getActivity(), "meta_data", "");
            if (metaDataJson != null && metaDataJson.length() > 0) {
                // TypeToken captures MetaDataCategory as a reflective Type for Gson. A JSON
                // literal null parses to a null result, which falls through to the plain image
                // list below.
                metaDataType = new TypeToken<MetaDataCategory>() {}.getType();
                Gson jsonParser = new Gson();
                metaData = jsonParser.fromJson(metaDataJson, metaDataType);
                if (metaData != null && metaData.dash_categoryDatas != null && !metaData.dash_categoryDatas.isEmpty()) {
                    // A single category opens directly instead of showing the category list
                    if (metaData.dash_categoryDatas.size() == 1) {
                        // Worked case: one category with category_id "7" and is_parent_id true
                        // opens ImageListFragment with parent_id and category_id both "7"; with
                        // is_parent_id false it opens DashSubCategoryFragment with only parent_id
                        // "7".
                        if (metaData.dash_categoryDatas.get(0).is_parent_id) {
                            Fragment fragment = new ImageListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("parent_id", metaData.dash_categoryDatas.get(0).category_id);
                            bundle.putString("category_id", metaData.dash_categoryDatas.get(0).category_id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, ImageListFragment.getFragmentTag());
                        } else {
                            Fragment fragment = new DashSubCategoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("parent_id", metaData.dash_categoryDatas.get(0).category_id);
                            fragment.setArguments(bundle);
                            replaceFragment(fragment, DashSubCategoryFragment.getFragmentName());
                        }
                    } else {
                        // Two or more categories show the full list, from which the user picks
                        // one.
                        replaceFragment(new CategoryListFragment(), CategoryListFragment.getFragmentTag());
                    }
                } else {
                    // Metadata with an empty or null category list and no stored metadata at all
                    // both fall back to the image list with no arguments.
                    replaceFragment(new ImageListFragment(), ImageListFragment.getFragmentTag());
                }
            } else {
                replaceFragment(new ImageListFragment(), ImageListFragment.getFragmentTag());
            }
        }

        loadNativeBannerActivityAd();
    }

    @Override
    public void onBackPressed() {
        // After a notification launch the back stack may hold only the details screen. Back
        // therefore restarts at SplashActivity with CLEAR_TOP and SINGLE_TOP, and this activity
        // finishes instead of popping.
        if (fromNotification) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
            finish();
        } else {
            // The first call pops the top fragment. If that empties the back stack, the container
            // has nothing left to show, so the second call performs the activity's own back
            // action.
            super.onBackPressed();
            // Leave the activity once the last fragment has been popped
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Adds the fragment on top of those already in the container rather than replacing them, and
     * records the step on the back stack under the tag, so each call costs one back press to undo.
     * commitAllowingStateLoss lets the commit go ahead after state has been saved, in which case
     * the change can be absent from that saved state. Any exception is printed and the screen
     * stays as it was.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The four animations are, in order, enter, exit, pop-enter and pop-exit for this
            // transaction.
            fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the subcategory screen for parentId only inside the callback handed to
     * processDirectAd, so the screen opens only when that callback runs. The two methods below
     * follow the same pattern.
     */
    public void showParentCategory(final String parentId) {
        processDirectAd(() -> {
            Fragment fragment = new DashSubCategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            fragment.setArguments(bundle);
            replaceFragment(fragment, DashSubCategoryFragment.getFragmentName());
        }, false);
    }

    /**
     * Opens the image list filtered by both ids, the same arguments onCreate passes for a single
     * parent category.
     */
    public void showSubCategory(final String parentId, final String categoryId) {
        processDirectAd(() -> {
            Fragment fragment = new ImageListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("parent_id", parentId);
            bundle.putString("category_id", categoryId);
            fragment.setArguments(bundle);
            replaceFragment(fragment, ImageListFragment.getFragmentTag());
        }, false);
    }

    /**
     * picture_data is passed through unchanged as a string argument, under the same key onCreate
     * reads from a notification intent.
     */
    public void showPictureDetails(String picture_data) {
        processDirectAd(() -> {
            Fragment fragment = new ImageDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("picture_data", picture_data);
            fragment.setArguments(bundle);
            replaceFragment(fragment, ImageDetailsFragment.getFragmentTag());
        }, false);
    }

    @Override
    public void onDestroy() {
        // Drops the parsed metadata references before the superclass tears the activity down.
        try {
            metaDataJson = null;
            metaDataType = null;
            metaData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Opens or shares one local image with another app, with packageName selecting the path. The
     * value set_wallpaper starts a set-as chooser, any other non-empty value sends the image to
     * that package, and null or empty opens a plain viewer. Without a network connection it shows
     * an alert and returns before anything else; otherwise the work runs inside the callback given
     * to processDirectAd.
     */
    public void openImageWith(final Activity act, final String mediaPath, final String packageName) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
            return;
        }
        processDirectAd(() -> {
            try {
                File imageFile = new File(mediaPath);
                // Only an existing regular file is scanned; for a missing file or a directory
                // nothing is launched and no message is shown.
                if (imageFile.isFile()) {
                    // The MIME type comes from the text after the last dot: /pics/sunset.jpg gives
                    // .jpg, then jpg, then image/jpg. A path with no dot makes substring(-1)
                    // throw, and the catch below turns that into the failure message.
                    String mediaMimeType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");
                    Logger.debug(tag, "mediaPath mimeType : " + mediaMimeType);
                    // Scanning registers the file with the media store. The completion callback
                    // receives the scanned path and a media URI and may run off the main thread,
                    // so the intents are started through runOnUiThread below.
                    MediaScannerConnection.scanFile(act,
                            new String[]{imageFile.toString()},
                            new String[]{mediaMimeType},
                            (picPath, picUri) -> {
                                try {
                                    // Fall back to a file provider URI when the scanner returns none
                                    Uri picURI;
                                    if (picUri == null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // From Android N, passing a file URI to another app
                                            // throws, so a FileProvider content URI is used. Its
                                            // authority, the package name plus .provider, must
                                            // match a provider declared for this app.
                                            // getUriForFile throws for a file outside the
                                            // provider's configured paths, which the catch below
                                            // reports.
                                            picURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFile);
                                        } else {
                                            picURI = Uri.fromFile(imageFile);
                                        }
                                    } else {
                                        picURI = picUri;
                                    }
                                    act.runOnUiThread(() -> {
                                        Logger.debug(tag, "picUri : " + picURI);
                                        Logger.debug(tag, "picPath : " + picPath);
                                        // The extension is taken again from the scanner's path, in
                                        // the same way as the MIME type above.
                                        String extension = picPath.substring(picPath.lastIndexOf(".")).replace(".", "");
                                        Logger.debug(tag, "picUri extension : " + extension);

                                        if (packageName != null && packageName.length() != 0 && packageName.equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picURI, "image/" + extension);
                                            intent.putExtra("mimeType", "image/" + extension);
                                            // queryIntentActivities is asked about the chooser
                                            // intent itself, so the count shows whether anything
                                            // resolves it; if nothing does, a plain view intent is
                                            // started instead.
                                            intent = Intent.createChooser(intent, "Set as:");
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
                                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    android.content.ClipData clip = android.content.ClipData.newPlainText(act.getString(R.string.app_name), AppShareHelper.getShareText(act));
                                                    clipboard.setPrimaryClip(clip);
                                                    permissionHelper.showMessage(act, act.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                Logger.error(e);
                                            }

                                            if (packageName != null && packageName.length() != 0) {
                                                // setPackage limits the send to the chosen app, and
                                                // FLAG_GRANT_READ_URI_PERMISSION lets that app read
                                                // a content URI issued by this app's FileProvider.
                                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, picURI);
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.getShareText(act));
                                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
                                                sendIntent.setType("image/" + extension);
                                                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                sendIntent.setPackage(packageName);
                                                act.startActivityForResult(sendIntent, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            } else {
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                intent.setDataAndType(picURI, "image/" + extension);
                                                act.startActivityForResult(intent, AppConstants.REQUEST_CODE_EXTERNAL_ACTIVITY);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Reached when building the URI fails; the user sees the
                                    // failure message and no intent is started.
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
     * Lists in a dialog every activity that accepts an ACTION_SEND of this image type. Tapping one
     * calls openImageWith with that activity's package, so the probe intent built here is only
     * queried and never started.
     */
    public void shareImage(final Activity act, String picPath) {
        // Expects picPath to contain a dot, as openImageWith does; the text after the last dot
        // sets the MIME type used for the query.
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
        // Adds one entry per resolved activity, so an app that exposes two share activities
        // appears twice with the same package.
        for (int i = 0; i < resInfo.size(); i++) {
            AppDetails appDetail = new AppDetails();
            appDetail.packagename = resInfo.get(i).activityInfo.packageName;
            appDetail.app_name = resInfo.get(i).loadLabel(act.getPackageManager()).toString();
            appDetail.drawable = resInfo.get(i).loadIcon(act.getPackageManager());
            appDetailsList.add(appDetail);
        }
        Dialog shareDialog = new Dialog(act);
        Window mWindow = shareDialog.getWindow();
        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no window the dialog is neither filled nor shown, so the method does nothing
        // visible.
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
            // The chosen package goes to openImageWith before the dialog closes; the dismiss
            // listener then releases the list.
            shareAppsAdapter.setOnItemClickListener(item -> {
                openImageWith(act, picPath, item.packagename);
                shareDialog.dismiss();
            });
            // Clears the app list with its icons and detaches the adapter when the dialog closes,
            // whether through a tap or any other dismissal.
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
            // The window is sized after show() to 90% of the screen. A 1080 x 2340 display gives a
            // 972 x 2106 window, with the int cast truncating the float product.
            layoutParams.width = (int) (width * 0.9f);
            layoutParams.height = (int) (height * 0.9f);
            mWindow.setAttributes(layoutParams);
        }
    }
}
