/*
 * Shows one image with pinch zoom plus buttons to set it as wallpaper, share it to other apps,
 * save it, or delete the saved copy. The image arrives as JSON under the "picture_data" argument;
 * onCreate parses it into imageData, which the click listener and every helper read. Each button
 * maps to a numeric share code passed to shareImageByType: when the image is already saved the
 * action runs on the stored file, otherwise downloadImage fetches the bitmap through the shared
 * ImageLoader, SaveImageTask writes it off the main thread, and shareDownloadedImage then performs
 * the action. The download button's icon switches between save and delete by whether a saved copy
 * exists, refreshed after each save and each delete.
 */
package com.selrelio.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.objects.ImageData;
import com.android.objects.ImageDataQueue;
import com.selrelio.R;
import com.selrelio.api.ApiClient;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.selrelio.helpers.AlertDialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.drawable.ProgressDrawable;
import com.selrelio.utils.AppShareHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.melvalia.photoapps.DashboardActivity;

import java.io.File;

public class ImageDetailsFragment extends Fragment {
    private String TAG = ImageDetailsFragment.class.getSimpleName();
    private ImageLoader imageLoader;

    /**
     * Wraps the displayed ImageView to add zooming; it must be told to update once the bitmap
     * arrives.
     */
    private PhotoViewAttacher zoomAttacher;
    /**
     * Null when the arguments lack the JSON, in which case the click listener ignores every tap.
     */
    private ImageData imageData;
    /**
     * Holds the delete confirmation so an earlier one can be dismissed before a new one is built.
     */
    private AlertDialog alertDialog;
    /**
     * Created on first use by setProgressVisible and then reused for every later download.
     */
    private Dialog progressDialog;
    private AlertDialogHelper messageHelper = new AlertDialogHelper();
    /**
     * Kept as a field so updateDownloadIcon can swap its icon after a save or delete.
     */
    private ImageView downloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("picture_data")) {
            String strImageData = getArguments().getString("picture_data");
            // Gson maps the JSON string onto ImageData by field name; the result feeds both the
            // image URL and the saved-file lookups.
            imageData = new Gson().fromJson(strImageData, ImageData.class);
        } else {
            // Without the argument the fragment asks the host to go back, and imageData stays
            // null.
            getActivity().onBackPressed();
        }

        // The stored flag is written before the event is logged, so the event goes out at most
        // once while that stored value lasts.
        if(!AppUtils.getBoolean(getActivity(), "fb_mobile_level_achieved", false)){
            AppUtils.putBoolean(getActivity(), "fb_mobile_level_achieved", true);
            if (getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).logContentEvent("fb_mobile_level_achieved");
            }
        }
        // Runs on every creation of this fragment; whether an ad actually shows is decided by the
        // activity.
        if (getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).showInterstitialIfEligible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board_image_details_activity, container, false);
        // Must run before displayImage below and before any download, since both use imageLoader.
        initImageLoader();
        ImageView imgWhatsApp = view.findViewById(R.id.img_share_whats_app);
        imgWhatsApp.setOnClickListener(clickListener);

        ImageView imgInstaGram = view.findViewById(R.id.img_share_insta_gram);
        imgInstaGram.setOnClickListener(clickListener);

        ImageView imgShare = view.findViewById(R.id.img_share);
        imgShare.setOnClickListener(clickListener);


        ImageView imgSetAs = view.findViewById(R.id.img_set_as);
        imgSetAs.setOnClickListener(clickListener);

        downloadButton = view.findViewById(R.id.img_download);
        downloadButton.setOnClickListener(clickListener);
        // Same rule as updateDownloadIcon: the delete icon when a saved copy exists, the download
        // icon otherwise.
        if (!AppUtils.isImageSaved(getActivity(), this.imageData)) {
            downloadButton.setImageResource(R.drawable.img_dash_download_hover);
        } else {
            downloadButton.setImageResource(R.drawable.img_dash_delete_image_hover);
        }

        ImageView image = view.findViewById(R.id.img_picture_details);
        final ProgressBar progressBar = view.findViewById(R.id.pg_bar_picture_details);
        try {
            this.zoomAttacher = new PhotoViewAttacher(image);
            this.zoomAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Clears any earlier image so only the progress bar shows while the new one loads.
            image.setImageResource(0);
            image.setImageBitmap(null);
            progressBar.setVisibility(View.VISIBLE);

            // The display URL is built with the base URL stored by AppShareHelper; the listener
            // only toggles the spinner and resets zoom.
            this.imageLoader.displayImage(ApiClient.getImageUrl(this.imageData, AppShareHelper.getBaseUrl(this.getActivity())), image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    // update makes the attacher measure the newly set bitmap, and the minimum
                    // scale then shows the whole image centred.
                    zoomAttacher.update();
                    zoomAttacher.setScale(zoomAttacher.getMinimumScale());
                }
            });
        } catch (Exception e) {
            // Any failure while setting up zoom or loading is logged, and the view is still
            // returned, just without an image.
            Logger.logException(e);
        }

        return view;
    }


    /**
     * Fixed tag the host can use to add or find this fragment in the back stack.
     */
    public static String getFragmentTag() {
        return "DashBoardImageDetailsFragment";
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imageData == null) {
                return;
            }

            // Share codes: 1 set as wallpaper, 2 general share, 3 and 4 open in a specific app, 0
            // save only. App-specific shares first check that the target package is installed and
            // show a message instead when it is not.
            switch (view.getId()) {
                case R.id.img_share_whats_app: {
                    if (AppUtils.isAppInstalled(getActivity(), "com.whatsapp")) {
                        shareImageByType(imageData, 3);
                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_share_insta_gram: {
                    if (AppUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
                        shareImageByType(imageData, 4);
                    } else {
                        messageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
                    }
                    break;
                }
                case R.id.img_share: {
                    shareImageByType(imageData, 2);
                    break;
                }
                case R.id.img_set_as: {
                    shareImageByType(imageData, 1);
                    break;
                }
                case R.id.img_download: {
                    // The same button saves or deletes: a saved copy triggers the delete
                    // confirmation, anything else downloads with code 0.
                    if (AppUtils.isImageSaved(getActivity(), imageData)) {
                        showDeleteConfirmation(imageData);
                    } else {
                        shareImageByType(imageData, 0);
                    }


                    break;
                }
            }

        }
    };


    private void initImageLoader() {
        try {
            // Exceptions are logged and imageLoader is left null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    private void shareImageByType(ImageData photo, int shareType) {

        // The network check comes first, so even actions on an already saved file are refused
        // while offline.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            messageHelper.showAlertDialog(getActivity(), getString(R.string.label_connection_title), getString(R.string.msg_connection_not_available), false);
            return;
        }

        // Already saved: acts on the stored file directly. For example code 3 with a saved image
        // opens that path in the package named in the call. Code 0 matches no branch here, and it
        // only reaches this method from the download button when no copy is saved.
        if (AppUtils.isImageSaved(getActivity(), photo)) {
            String imagePath = AppUtils.getImagePath(getActivity(), photo);
            if (imagePath != null && imagePath.length() > 0) {
                if (getActivity() instanceof DashboardActivity) {
                    DashboardActivity activity = (DashboardActivity) getActivity();
                    if (shareType == 1) {
                        activity.openImageWith(getActivity(), imagePath, "set_wallpaper");
                    } else if (shareType == 2) {
                        activity.shareImage(getActivity(), imagePath);
                    } else if (shareType == 3) {
                        activity.openImageWith(getActivity(), imagePath, "com.whatsapp");
                    } else if (shareType == 4) {
                        activity.openImageWith(getActivity(), imagePath, "com.instagram.android");
                    } else if (shareType == 5) {
                        activity.openImageWith(getActivity(), imagePath, "com.facebook.katana");
                    }
                }
            }
        } else {
            // Bundles the photo with its share code so the action can resume once the asynchronous
            // save finishes.
            ImageDataQueue queue = new ImageDataQueue();
            queue.photo = photo;
            queue.share_type = shareType;
            try {
                String sdCardPath = AppUtils.getStoragePath(getActivity(), true);
                // A download starts only when a non-empty storage path is available; otherwise
                // nothing happens and no message is shown.
                if (sdCardPath != null && sdCardPath.length() != 0) {
                    downloadImage(queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    private void downloadImage(final ImageDataQueue queue) {
        String url_path = ApiClient.getImageUrl(queue.photo);
        Logger.logMessage(TAG, "url_path:" + url_path);

        // Evicting both cache entries makes loadImage fetch the bitmap again instead of reusing a
        // cached one.
        MemoryCacheUtils.removeFromCache(url_path, this.imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, this.imageLoader.getDiskCache());

        this.imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                setProgressVisible(true);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                setProgressVisible(false);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                setProgressVisible(false);
                messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap counts as a failure; a real bitmap leaves the progress dialog
                // showing until SaveImageTask's onPostExecute hides it.
                if (bitmap != null) {
                    new SaveImageTask(queue, bitmap).execute();
                } else {
                    setProgressVisible(false);
                    messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                }


            }
        });

    }


    /**
     * The task is an inner class that uses getActivity() and getString in onPostExecute; once the
     * fragment is detached, it only hides the progress there.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<String, Void, String> {

        /**
         * The queue carries the share code through the save, and the bitmap is the decoded image
         * to write.
         */
        private ImageDataQueue queue;
        private Bitmap bitmap;

        SaveImageTask(ImageDataQueue queue, Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(String... args) {

            String imagePath = null;

            try {
                // The file name joins a fixed prefix, the photo id and the photo name with
                // underscores, so two photos with different ids never share a name.
                String fileName = "Bikini Girls Photo Apps_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        // Quality 100 in jpg format; exceptions are logged and leave imagePath
                        // null.
                        imagePath = AppUtils.saveBitmap(getActivity(), bitmap, fileName, 100, "jpg");
                    } catch (Exception exception) {
                        Logger.logException(exception);
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            // Null signals a failed save, which onPostExecute reports to the user.
            return imagePath;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                // The progress dialog is hidden before the attachment check, so it closes even
                // when the result is dropped.
                setProgressVisible(false);
                // Left or turned while saving: a detached fragment has no screen for the result.
                if (!isAdded()) {
                    return;
                }
                if (path == null || path.length() == 0) {
                    messageHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                } else {

                    Logger.logMessage(TAG, "Wallpaper has been download successfully.");

                    File file = new File(path);
                    // A returned path whose file is missing is treated as no image: the leftover
                    // entry is deleted and a message shown.
                    if (file.exists()) {
                        shareDownloadedImage(queue);
                    } else {
                        AppUtils.deleteFile(getActivity(), file);
                        messageHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
                    }
                }

            } catch (Exception e) {
                // Any exception while handling the result is shown as a save failure and logged.
                messageHelper.showMessage(getActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(e);
            }


        }
    }

    private void shareDownloadedImage(ImageDataQueue queue) {
        // The path is looked up again through AppUtils rather than taken from the saved path, so
        // both must resolve to the same file for the action to find it.
        String sdcardPath = AppUtils.getImagePath(getActivity(), queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.logMessage("sdcardPath", sdcardPath);
            File finalFile = new File(sdcardPath);
            // Adds the saved file to the gallery before any action, so it shows there even when
            // the action only downloads.
            AppUtils.addToGallery(getActivity(), finalFile);
            if (getActivity() instanceof DashboardActivity) {
                DashboardActivity activity = (DashboardActivity) getActivity();
                if (queue.share_type == 1) {
                    activity.openImageWith(getActivity(), sdcardPath, "set_wallpaper");
                } else if (queue.share_type == 2) {
                    activity.shareImage(getActivity(), sdcardPath);
                } else if (queue.share_type == 3) {
                    activity.openImageWith(getActivity(), sdcardPath, "com.whatsapp");
                } else if (queue.share_type == 4) {
                    activity.openImageWith(getActivity(), sdcardPath, "com.instagram.android");
                } else if (queue.share_type == 5) {
                    activity.openImageWith(getActivity(), sdcardPath, "com.facebook.katana");
                } else {
                    // Code 0, the plain download, reaches this branch and only confirms success.
                    messageHelper.showMessage(getActivity(), getString(R.string.msg_downloaded_successfully));
                }
            }

            // Refreshes the icon so the download button now offers delete.
            updateDownloadIcon();


        }
    }


    private void showDeleteConfirmation(final ImageData photo) {
        try {

            // Any earlier confirmation is closed first so only one is ever on screen.
            dismissAlertDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.label_del, (dialog, i) -> {


                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                    // Saved state is checked again on confirmation, since the file may have gone
                    // while the dialog was open.
                    if (AppUtils.isImageSaved(getActivity(), photo)) {
                        String sdcardPath = AppUtils.getImagePath(getActivity(), photo);
                        if (sdcardPath != null && sdcardPath.length() > 0) {
                            final File file = new File(sdcardPath);
                            AppUtils.deleteFile(getActivity(), file);

                            //Delete the image from mem and disk cache
                            try {

                                // Evicting the cached bitmap means a later save downloads it again
                                // instead of reusing the copy.
                                MemoryCacheUtils.removeFromCache(ApiClient.getImageUrl(photo), imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache(ApiClient.getImageUrl(photo), imageLoader.getDiskCache());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        // Runs whenever a saved copy was found, even if its path came back empty,
                        // so the icon matches the saved state after the delete.
                        updateDownloadIcon();

                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            });

            builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> {
                if (dialogInterface != null) {
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

            });

            this.alertDialog = builder.create();
            this.alertDialog.show();
            // getButton returns the buttons only after show(), so the colors are set afterwards.
            this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            this.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void dismissAlertDialog() {
        try {
            // Dismiss closes the dialog and cancel fires its cancel handling; clearing the field
            // lets the next confirmation start fresh.
            if (this.alertDialog != null) {
                if (this.alertDialog.isShowing()) {
                    this.alertDialog.dismiss();
                }
                this.alertDialog.cancel();
                this.alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void setProgressVisible(boolean visible) {
        try {
            if (visible) {
                // Built only once; later calls just show the existing dialog.
                if (this.progressDialog == null) {

                    // The dialog is not cancelable, so the user cannot close it while a download
                    // or save is running.
                    this.progressDialog = new Dialog(getActivity());
                    this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.progressDialog.setContentView(R.layout.custom_dialog_progress);
                    this.progressDialog.setCancelable(false);
                    Window window = this.progressDialog.getWindow();
                    // The window can be null, in which case the message and custom spinner are
                    // left unset.
                    if (window != null) {
                        // A transparent background, so only the custom layout shows.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ((TextView) window.findViewById(R.id.txt_message)).setText(getString(R.string.loading));
                        ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }

                // Showing only when hidden keeps repeated start callbacks from stacking dialogs.
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } else if (this.progressDialog != null) {
                // The dialog object is kept after hiding so the next download reuses it.
                this.progressDialog.cancel();
                this.progressDialog.hide();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void updateDownloadIcon() {

        // Reads the saved state anew each time instead of caching it, so the icon follows files
        // saved or deleted elsewhere.
        if (!AppUtils.isImageSaved(getActivity(), this.imageData)) {
            downloadButton.setImageResource(R.drawable.img_dash_download_hover);
        } else {
            downloadButton.setImageResource(R.drawable.img_dash_delete_image_hover);
        }
    }


}
