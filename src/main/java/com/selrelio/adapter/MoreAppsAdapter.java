/*
 * Lays the sponsored apps and the native ads out in one list, apps first. A position below the app
 * count picks an app; any later position picks the ad at position minus that count. Apps get an
 * icon, a name and a tap handler, while ads show only their title. release empties both lists and
 * drops the listener.
 */
package com.selrelio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.SponsoredAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrelio.R;
import com.selrelio.utils.AppShareHelper;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's "more apps" strip: the server's sponsored apps, then the native ads. Only an
 * app cell reports taps.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SponsoredAppData data);
    }

    private final ImageLoader imageLoader;
    private List<SponsoredAppData> apps = new ArrayList<>();
    private List<NativeAdDetails> nativeAds = new ArrayList<>();
    private OnItemClickListener listener;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Keeps the given list itself rather than a copy.
     */
    public void setData(List<SponsoredAppData> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setNativeAds(List<NativeAdDetails> nativeAds) {
        // A null ad list becomes empty, so the count and position arithmetic still hold.
        this.nativeAds = nativeAds == null ? new ArrayList<>() : nativeAds;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves empty lists, not nulls, so a later layout pass finds zero items.
     */
    public void release() {
        apps = new ArrayList<>();
        nativeAds = new ArrayList<>();
        listener = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With 3 apps and 2 ads, positions 0 to 2 are apps and position 4 is ad 4 - 3 = 1.
        if (position < apps.size()) {
            SponsoredAppData app = apps.get(position);
            holder.name.setText(app.app_name);
            if (imageLoader != null) {
                // The icon URL is the base URL with app_icon appended unchanged.
                imageLoader.displayImage(AppShareHelper.getBaseUrl(holder.itemView.getContext()) + app.app_icon, holder.icon);
            }
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(app);
                }
            });
        } else {
            holder.name.setText(nativeAds.get(position - apps.size()).getTitle());
            // Clears the icon a recycled app cell may still show.
            holder.icon.setImageDrawable(null);
            // Removes an app handler left on a recycled holder, so ad cells never report taps.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Apps plus ads; it must match the split in onBindViewHolder.
        return apps.size() + nativeAds.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_app_icon);
            name = itemView.findViewById(R.id.txt_app_name);
        }
    }
}
