/*
 * Lists the apps offered by the share dialog, showing each one's stored icon and label. The list
 * is kept by reference, and a tap hands the chosen entry to one optional listener.
 */
package com.selrelio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.AppDetails;
import com.selrelio.R;

import java.util.ArrayList;

/**
 * Rows of the share dialog: each app that accepts the picture, with its icon and name.
 */
public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppsAdapter.AppHolder> {

    public interface OnItemClickListener {
        void onItemClick(AppDetails item);
    }

    // The caller's own list: the share dialog clears it and notifies on dismiss
    private ArrayList<AppDetails> appList = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Stores the reference rather than copying it; a null list becomes an empty one.
     */
    public void setAppList(ArrayList<AppDetails> list) {
        appList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_app, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        AppDetails item = appList.get(position);
        // The icon is the drawable already held by the entry, so nothing loads here.
        holder.icon.setImageDrawable(item.drawable);
        holder.name.setText(item.app_name);
        // Rebound on each bind so a recycled row reports its current app.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.txt_app_name);
        }
    }
}
