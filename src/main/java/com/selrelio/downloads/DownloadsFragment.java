/*
 * Lists picture files from the app's storage folder in a two-column grid and hands a tapped path
 * to DownloadActivity to open. The list reloads in onResume and when a back stack pop makes this
 * fragment the top one in its container again. The back stack listener lives only as long as the
 * view. FileGridAdapter reuses ImageGridAdapter's cell layout and holder but binds file paths
 * instead of server pictures.
 */
package com.selrelio.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvalia.photoapps.DownloadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.adapter.ImageGridAdapter;
import com.selrelio.utils.AppUtils;
import com.selrelio.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The saved pictures in a two-column grid, newest first. A tap opens the picture's own screen.
 */
public class DownloadsFragment extends Fragment {

    private RecyclerView downloadList;
    private TextView noMediaView;
    /**
     * Rebuilt with each view; loadFiles needs it, so loading happens only while a view exists.
     */
    private FileGridAdapter fileAdapter;

    // The picture screen is added on top of this one, which stays resumed, so a pop back to
    // this screen is caught here to show a deleted file gone.
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> {
        // isAdded skips events after detach. If the picture screen shares this container, the
        // check fails when it is pushed and passes when it is popped.
        if (isAdded() && getParentFragmentManager().findFragmentById(getId()) == this) {
            loadFiles();
        }
    };

    public static String getFragmentTag() {
        return "DownloadsFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        noMediaView = view.findViewById(R.id.imgNoMedia);
        // Hidden until loadFiles knows whether any file exists.
        noMediaView.setVisibility(View.GONE);
        downloadList = view.findViewById(R.id.list_downloads);
        // Two columns of picture cells.
        downloadList.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        fileAdapter = new FileGridAdapter(ImageLoader.getInstance());
        downloadList.setAdapter(fileAdapter);
        fileAdapter.setOnItemClickListener(path -> {
            if (getActivity() instanceof DownloadActivity) {
                ((DownloadActivity) getActivity()).showImageDetails(path);
            }
        });
        // Added per view and removed in onDestroyView; without removal the manager would keep
        // calling into a fragment whose view is gone.
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returns from other activities; an in-activity pop doesn't resume this fragment,
        // which is why the back stack listener exists.
        loadFiles();
    }

    @Override
    public void onDestroyView() {
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Detaches the adapter from the view being destroyed; a new adapter is made with the next
        // view.
        downloadList.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * Lists the picture files of the storage folder, newest first, and shows the no-media view
     * when there are none.
     */
    private void loadFiles() {
        // Starts empty, so a failure below still leaves a valid, possibly empty, list to show.
        ArrayList<String> paths = new ArrayList<>();
        try {
            // An empty path means no folder, and the grid then shows the no-media view.
            String folder = AppUtils.getStoragePath(requireActivity(), false);
            // listFiles returns null when the folder is missing or unreadable, leaving the list
            // empty.
            File[] files = folder.length() == 0 ? null : new File(folder).listFiles(file -> file.isFile() && isPicture(file.getName()));
            if (files != null) {
                // Newest first: a file changed at 200 goes before one changed at 100, because the
                // comparison takes b before a.
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // Only logged; the grid shows whatever paths were gathered before the failure.
            Logger.logException(e);
        }
        // Runs on every load so deleted files disappear from the grid.
        fileAdapter.setPaths(paths);
        noMediaView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isPicture(String name) {
        // Locale.ROOT keeps case folding independent of the device locale, so "IMG.JPG" matches
        // while "a.webp" and "b.gif" don't.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    /**
     * Grid cells of saved files, on ImageGridAdapter's cell layout.
     */
    static class FileGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

        interface OnItemClickListener {
            void onItemClick(String path);
        }

        private final ImageLoader imageLoader;
        private final ArrayList<String> paths = new ArrayList<>();
        private OnItemClickListener listener;

        FileGridAdapter(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        /**
         * Copies the paths, so the caller's list may be reused.
         */
        void setPaths(ArrayList<String> data) {
            paths.clear();
            paths.addAll(data);
            notifyDataSetChanged();
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public ImageGridAdapter.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Same cell layout and holder as the server picture grid.
            return new ImageGridAdapter.ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageGridAdapter.ImageHolder holder, int position) {
            String path = paths.get(position);
            // Blanks the recycled cell before the async load.
            holder.image.setImageDrawable(null);
            if (imageLoader.isInited()) {
                imageLoader.displayImage("file://" + path, holder.image);
            }
            // Rebound each bind so a recycled cell reports its current path.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The path goes to DownloadActivity.showImageDetails through the listener set
                    // in onCreateView.
                    listener.onItemClick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
