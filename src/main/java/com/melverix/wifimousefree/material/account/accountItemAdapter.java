/*
 * Holds an ordered list of name-and-icon rows for a RecyclerView, binds each row to the
 * account_item layout, and reports each tap to one listener as the row's current adapter position.
 * Items are deduplicated by name on insert, so the order of inserts decides the positions that
 * callers switch on.
 */
package com.melverix.wifimousefree.material.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class accountItemAdapter extends RecyclerView.Adapter<accountItemAdapter.hostViewHolder> {
    private final List<accountItem> mFeatureList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public accountItemAdapter(Context context) {

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Moves one item by swapping adjacent pairs. For example, moving from 1 to 3 swaps (1,2) and
     * then (2,3), so the item lands at 3 and the items between shift up by one.
     */
    public void swapItem(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mFeatureList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mFeatureList, i, i - 1);
            }
        }
    }

    /**
     * Ignores an item whose name equals one already held, and otherwise appends it and notifies
     * the insert at the last index.
     */
    public void addItem(accountItem item) {

        for (accountItem existing : mFeatureList)
            if (existing.getName().equals(item.getName()))
                return;
        mFeatureList.add(item);

        notifyItemInserted(mFeatureList.size() - 1);
    }

    @Override
    public hostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new hostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(hostViewHolder holder, final int position) {

        // The holder's absolute adapter position is used instead of the bound argument, so the
        // name and icon come from the row's current slot.
        String text = mFeatureList.get(holder.getAbsoluteAdapterPosition()).getName();
        holder.name.setText(text);
        holder.img.setBackgroundResource(mFeatureList.get(holder.getAbsoluteAdapterPosition()).getIconID());
        if (mOnItemClickListener != null) {
            // The position is read at tap time rather than at bind time, so it stays right if rows
            // move. The listener must be set before binding, because rows bound while it is null
            // get no click handler.
            holder.ll_all.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(holder.getAbsoluteAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mFeatureList.size();
    }

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    public accountItem get(int position) {
        if (position < mFeatureList.size()) {
            return mFeatureList.get(position);
        } else {

            return null;
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public static class hostViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView img;
        View ll_all;

        public hostViewHolder(View itemView) {
            super(itemView);
            ll_all = itemView.findViewById(R.id.ll_all);
            name = itemView.findViewById(R.id.name);
            img = itemView.findViewById(R.id.iv_icon);
        }
    }
}
