/*
 * Binds a private copy of the category list to grid cells. Each bind clears the cell's picture,
 * starts an async load from the base URL plus the category's image path, and rebinds the tap
 * handler. The handler forwards the tapped category to one optional listener.
 */
package com.selrelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.DashCategoryData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.utils.AppShareHelper;

import java.util.ArrayList;

/**
 * Grid cells of the dashboard categories: the category's picture and its name.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    public interface OnItemClickListener {
        void onItemClick(DashCategoryData data);
    }

    /**
     * Used only to read the base URL while binding.
     */
    private final Context context;
    private final ImageLoader imageLoader;
    // A copy, so a caller changing its own list off the UI thread can't upset the grid
    private final ArrayList<DashCategoryData> categories = new ArrayList<>();
    private OnItemClickListener listener;

    public CategoryAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * A null list empties the grid instead of failing.
     */
    public void setCategories(ArrayList<DashCategoryData> data) {
        categories.clear();
        if (data != null) {
            categories.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        categories.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        DashCategoryData data = categories.get(position);
        holder.name.setText(data.category_name);
        // Clears the picture left by the holder's previous category, so a recycled cell shows no
        // wrong image while loading or when there is none to load.
        holder.image.setImageDrawable(null);
        // When the loader isn't initialised or the category has no image path, the cell keeps only
        // its name.
        if (imageLoader != null && imageLoader.isInited() && data.category_image != null && data.category_image.length() != 0) {
            // The parts are joined as they are: base "B/" and path "c.png" give "B/c.png".
            imageLoader.displayImage(AppShareHelper.getBaseUrl(context) + data.category_image, holder.image);
        }
        // Rebound on every bind so a recycled holder reports the category now in it, not an
        // earlier one.
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still receives taps.
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_category);
            name = view.findViewById(R.id.txt_category_name);
        }
    }
}
