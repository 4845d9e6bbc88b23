/*
 * RecyclerView adapter that owns its own list of App entries. clear and addItem change that list
 * and send the matching change notice. Each bound cell shows the icon and name, and its click
 * hands the bundle ID to the listener given through setListener.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The applications grid: each cell shows an app's icon and name, and a tap reports its bundle ID.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String bundleID);
    }

    private final Context mContext;
    private final List<App> mAppList = new ArrayList<>();
    /**
     * May be null; taps are then ignored. It is read at tap time, so it can be set after the cells
     * are bound.
     */
    private OnItemClickListener mListener;

    public AppAdapter(Context context) {
        mContext = context;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void clear() {
        // The size is taken before clearing, because afterwards it is 0 and the removal notice
        // would cover no rows.
        int size = mAppList.size();
        mAppList.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addItem(App app) {
        mAppList.add(app);
        // The new entry is last, so the third item added is announced at index 2.
        notifyItemInserted(mAppList.size() - 1);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.app_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        App app = mAppList.get(position);
        holder.mAppIcon.setImageBitmap(app.getAppIcon());
        holder.mAppName.setText(app.getAppName());
        holder.itemView.setTag(app);
        // The lambda captures this binding's App, so a recycled cell reports the app it was last
        // bound to.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, app.getBundleID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * Looks up the two views once per cell, so binding does not search the layout again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView mAppIcon;
        TextView mAppName;

        AppViewHolder(View itemView) {
            super(itemView);
            mAppIcon = itemView.findViewById(R.id.iv_app_icon);
            mAppName = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
