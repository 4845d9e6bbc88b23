/*
 * A single-selection grid adapter over a list the caller owns. Tapping a tile marks only that item
 * as checked and shows its tick. It then hides the previous tile's tick through a payload-only
 * rebind and reports the item's key string to the registered listener. lastSelect tracks the
 * position of the previous tap so that row can be cleared.
 */
package com.melverix.wifimousefree.material.comkeys;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;

import java.util.List;

public class configcomkeyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<configcomkeyItem> mItemList;
    /**
     * -1 means no tile has been tapped yet.
     */
    private int lastSelect=-1;
    public configcomkeyItemAdapter(Activity activity, List<configcomkeyItem> itemList) {
        this.mItemList = itemList;
    }



    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onClick(String keys);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new comKeyButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.configcomkey, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Any non-empty payload, such as the "invisible" one sent on a tap, only hides the tick
        // instead of doing a full rebind.
        if(payloads.isEmpty())
            onBindViewHolder(holder, position);
        else{
            comKeyButtonHolder keyHolder=(comKeyButtonHolder)holder;
            keyHolder.iv_select.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final String name=mItemList.get(holder.getAdapterPosition()).getName();
        final boolean isChecked=mItemList.get(holder.getAdapterPosition()).isChecked();
        final comKeyButtonHolder keyHolder=(comKeyButtonHolder) holder;
        keyHolder.tv_comkey.setText(name);
        keyHolder.iv_select.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        keyHolder.rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other checked flag, so a later full rebind shows at most one tick
                // in this list.
                for(int i=0;i<mItemList.size();++i)
                    mItemList.get(i).setChecked(i==position);
                keyHolder.iv_select.setVisibility(View.VISIBLE);
                // For example, tapping 0 and then 3 sends the payload to row 0, hiding its tick.
                // Tapping 3 again sends nothing.
                if(lastSelect!=-1)
                    if(lastSelect!=position)
                        notifyItemChanged(lastSelect,"invisible");
                lastSelect=position;
                // The listener is optional and receives the item's keys, which can be null.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onClick(mItemList.get(position).getKeys());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void addItem( configcomkeyItem item, int position) {
        mItemList.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(0, getItemCount());
    }

    public void removeData(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, getItemCount());
    }


    static class comKeyButtonHolder extends RecyclerView.ViewHolder {
        View rl_all;
        TextView tv_comkey;
        ImageView iv_select;

        public comKeyButtonHolder(View itemView) {
            super(itemView);
            this.rl_all =itemView.findViewById(R.id.rl_all);
            this.tv_comkey = itemView.findViewById(R.id.tv_comkey);
            this.iv_select =itemView.findViewById(R.id.iv_select);
        }
    }
}
