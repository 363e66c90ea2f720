/*
 * Shows a private copy of a category's pictures as grid cells. Each bind blanks the cell, builds
 * the URL from AppShareHelper's base and the picture's path, and has the shared loader fetch it. A
 * tap forwards the picture to an optional listener. ImageHolder is public so other grids can reuse
 * the cell.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.api.ApiClient;
import com.selrelio.utils.AppShareHelper;

import java.util.ArrayList;

/**
 * Grid cells of a category's pictures, each loaded from the server.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(ImageData data);
    }

    private final Context context;
    private final ImageLoader imageLoader;
    // A copy: ImageListFragment refills its own list on a background thread
    private final ArrayList<ImageData> images = new ArrayList<>();
    private OnItemClickListener listener;

    public ImageGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the grid; null clears
     * it.
     */
    public void setImages(ArrayList<ImageData> data) {
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageData data = images.get(position);
        // Blanks the recycled cell before the async load replaces its picture.
        holder.image.setImageDrawable(null);
        // Without an initialised loader the cell stays blank.
        if (imageLoader != null && imageLoader.isInited()) {
            // The base is read from AppShareHelper on each bind, not from ApiClient's cached
            // field; base "B/" and path "p.jpg" give "B/p.jpg".
            imageLoader.displayImage(ApiClient.getImageUrl(data, AppShareHelper.getBaseUrl(context)), holder.image);
        }
        // Rebound on each bind so a recycled holder reports its current picture.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * One picture cell; DownloadsFragment uses it too.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * Public because DownloadsFragment's FileGridAdapter creates and binds these holders too.
         */
        public final ImageView image;

        public ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_grid_item);
        }
    }
}
