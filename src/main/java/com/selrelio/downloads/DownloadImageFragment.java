/*
 * Shows one saved picture from a local file path and offers actions on it. Sharing and opening go
 * through the hosting DownloadActivity, so those buttons do nothing under another host. WhatsApp
 * and Instagram are first checked for installation. Delete asks for confirmation, removes the file
 * and goes back, and DownloadsFragment's back stack listener then reloads the grid.
 */
package com.selrelio.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melvalia.photoapps.DownloadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.helpers.AlertDialogHelper;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;

import java.io.File;

/**
 * One saved picture ("image_path" argument) with share, set as, WhatsApp, Instagram and delete.
 */
public class DownloadImageFragment extends Fragment {

    private String imagePath = "";
    private final AlertDialogHelper dialogHelper = new AlertDialogHelper();

    public static String getFragmentTag() {
        return "DownloadImageFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the path is set before onCreateView builds the view.
        if (getArguments() != null) {
            imagePath = getArguments().getString("image_path", "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_image, container, false);
        ImageView picture = view.findViewById(R.id.img_picture_details);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // AppBootstrap sets up the loader; without that, the picture view stays empty.
        if (imageLoader.isInited()) {
            imageLoader.displayImage("file://" + imagePath, picture);
        }
        view.findViewById(R.id.img_share).setOnClickListener(v -> {
            // Only a DownloadActivity host can share; under any other host the tap is ignored.
            if (getActivity() instanceof DownloadActivity) {
                ((DownloadActivity) getActivity()).shareImage(getActivity(), imagePath);
            }
        });
        // Set-as skips the install check and passes "set_wallpaper" in the package argument.
        view.findViewById(R.id.img_set_as).setOnClickListener(v -> openWith("set_wallpaper"));
        // These two buttons first check that the target app is installed.
        view.findViewById(R.id.img_share_whats_app).setOnClickListener(v -> openInstalledApp("com.whatsapp"));
        view.findViewById(R.id.img_share_insta_gram).setOnClickListener(v -> openInstalledApp("com.instagram.android"));
        view.findViewById(R.id.img_delete).setOnClickListener(v -> confirmDelete());
        return view;
    }

    private void openWith(String packageName) {
        if (getActivity() instanceof DownloadActivity) {
            ((DownloadActivity) getActivity()).openImageWith(getActivity(), imagePath, packageName);
        }
    }

    // Sends the picture to the app when installed, else asks to install it first
    private void openInstalledApp(String packageName) {
        // requireActivity throws if the fragment is detached, which a tap on its own view should
        // not meet.
        if (AppUtils.isAppInstalled(requireActivity(), packageName)) {
            openWith(packageName);
        } else {
            // Nothing is sent; the user is only told to install the app.
            dialogHelper.showMessage(requireActivity(), getString(R.string.msg_install_application_first));
        }
    }

    private void confirmDelete() {
        // Cancelable, so back or an outside tap closes the dialog without deleting.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.title_image_delete)
                .setMessage(R.string.msg_image_delete)
                .setCancelable(true)
                .setPositiveButton(R.string.label_del, (dialog, which) -> {
                    // The dialog is closed before the file work and navigation begin.
                    dialog.dismiss();
                    deleteImage();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Removes the file, then goes back to the grid; a file already gone just goes back.
     */
    private void deleteImage() {
        // A failure is only logged; the screen still goes back afterwards.
        try {
            File file = new File(imagePath);
            // A missing file skips the delete call but still leads back.
            if (file.exists()) {
                AppUtils.deleteFile(requireActivity(), file);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The activity is null once the fragment is detached, and then there is nothing to go back
        // in.
        if (getActivity() != null) {
            // Popping this screen fires DownloadsFragment's back stack listener, which reloads the
            // grid without the deleted file.
            getActivity().onBackPressed();
        }
    }
}
