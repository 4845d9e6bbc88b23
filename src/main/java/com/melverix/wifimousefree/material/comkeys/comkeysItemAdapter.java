/*
 * Shows every saved key combination as a button, followed by one trailing "add" tile that opens
 * comkeyActivity. Names come from the ";"-separated "comkeys" entry, and each name's
 * "first|second" pair is looked up in shared data when its button is tapped. A tap sends a nested
 * press and release of the two keys through the given sender. Deleting a button removes the list
 * entry and its stored pair, then rewrites "comkeys" from the remaining list.
 */
package com.melverix.wifimousefree.material.comkeys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.CombineButton;

import java.util.ArrayList;
import java.util.List;

public class comkeysItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type constants only need to differ from each other; they are compared in
     * getItemViewType and onCreateViewHolder.
     */
    private final int TYPE_ADD = 0x1000;
    private final int TYPE_COMKEY = 0x1001;
    private final Context mContext;
    private final List<comkeyItem> mItemList;

    private final sender senderImp;

    public comkeysItemAdapter(Activity activity, sender sender) {
        this.mContext = activity;
        this.mItemList = new ArrayList<>();
        readAllItems();

        senderImp=sender;
    }

    private void readAllItems() {
        String names=sharedData.getDefault(mContext).getString("comkeys","");


        // Each name is inserted at index 0, so the display order is the reverse of the stored
        // order. Stored "A;B;C" shows as C, B, A. A single name with no ";" takes the else branch,
        // and an empty string yields no buttons.
        if(names.contains(";")) {
            String[] storedNames = names.split(";");
            for (String name : storedNames) {
                comkeyItem item = new comkeyItem(name);
                addItem(item, 0);
            }
        }else if(!names.isEmpty())
        {
            comkeyItem item = new comkeyItem(names);
            addItem(item, 0);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The add tile is inflated from a layout. Combination tiles are built in code as a
        // CombineButton whose first child is given a 50dp height.
        if (viewType == TYPE_ADD)
            return new AddButtonHolder(LayoutInflater.from(mContext).inflate(R.layout.grid_add_item, parent, false));
        CombineButton cbtn = new CombineButton(mContext);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)ScreenUtil.dpToPx(mContext,50));
        cbtn.getChildAt(0).setLayoutParams(params);
        return new MediaPlayerButtonHolder(cbtn);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_ADD) {
            final AddButtonHolder addHolder = (AddButtonHolder) holder;
            // The add tile always sits in the last position (see getItemViewType).
            addHolder.mAddIv.setOnClickListener(view -> {
                    mContext.startActivity(new Intent(mContext, comkeyActivity.class));
            });
        } else if (itemViewType == TYPE_COMKEY) {
            MediaPlayerButtonHolder buttonHolder = (MediaPlayerButtonHolder) holder;
            final CombineButton cbtn = buttonHolder.cbtn;

            cbtn.setBtnText(mItemList.get(position).getName());
            cbtn.cancelDelete();
            cbtn.setCombineBtnClickListener(new CombineButton.CombineButtonClickListener() {
                @Override
                public void onClickListener(String content) {
                    Log.i("content",content);
                    // content is used as the key under which comkeyActivity saved the pair.
                    String pair=sharedData.getDefault(mContext).getString(content,"");
                    Log.i("skeys",pair);
                    if(pair.contains("|")){

                    // "|" must be escaped because split takes a regular expression. For "CTRL|c",
                    // keys[0] is "CTRL" and keys[1] is "c". The sequence sent is CTRL down, c
                    // down, c up, CTRL up, so the modifier is held while the second key is tapped.
                    String[] keys=pair.split("\\|");
                    senderImp.send_key_down(keys[0]);
                    senderImp.send_key_down(keys[1]);
                    senderImp.send_key_up(keys[1]);
                    senderImp.send_key_up(keys[0]);

                    }else{
                        Log.i("key can't contain","|");
                    }
                }

                @Override
                public void onDeleteListener(String content) {
                    // Uses the holder's current position rather than the captured position,
                    // because earlier removals shift rows. The item must leave mItemList before
                    // saveNames runs, since saveNames rebuilds "comkeys" from that list.
                    removeData(holder.getBindingAdapterPosition());
                    sharedData.getDefault(mContext).remove(content);
                    saveNames();
                }
            });

            holder.itemView.setTag(mItemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the add tile.
        return mItemList.size() + 1;
    }

    /**
     * 保存添加到列表中的按钮的名字
     */
    private void saveNames() {
        // This writes names in stored order (the reverse of displayed order, as readAllItems
        // reads them), joined by ';' with the trailing separator removed. An empty list stores "".
        StringBuilder names = new StringBuilder();
        for (comkeyItem item : mItemList) {
            names.insert(0, item.getName() + ";");
        }
        if (names.toString().endsWith(";")) {
            names = new StringBuilder(names.substring(0, names.length() - 1));
        }
        //按钮名字存储在"comkeys"中，按钮对应的命令与按钮名字一一对应
        sharedData.getDefault(mContext).saveString("comkeys",names.toString());
    }

    public void addItem(comkeyItem item, int position) {
        mItemList.add(position, item);
        notifyItemInserted(position);
        // Rebinds every row so the click listeners, which captured positions at bind time, are
        // refreshed.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void removeData(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index one past the last combination is the add tile.
        if (position == mItemList.size()) return TYPE_ADD;
        return TYPE_COMKEY;
    }


    static class MediaPlayerButtonHolder extends RecyclerView.ViewHolder {
        CombineButton cbtn;

        public MediaPlayerButtonHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder passes the CombineButton itself as the
            // item view.
            this.cbtn = (CombineButton) itemView;
        }
    }

    static class AddButtonHolder extends RecyclerView.ViewHolder {
        ImageView mAddIv;

        public AddButtonHolder(View itemView) {
            super(itemView);
            mAddIv = itemView.findViewById(R.id.iv_add_item);
        }
    }
}
