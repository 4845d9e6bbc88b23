/*
 * Holds the list of discovered devices for a RecyclerView and binds each one to a card with an
 * icon, a title and a quick button. Items are added one at a time through addItem, which drops any
 * item whose name is already listed. Card width and the choice of notify call both depend on the
 * item count, so a lone item is drawn at half width and the first two insertions rebind
 * everything. Clicks are forwarded, by position at click time, to an OnItemClickListener that must
 * be set before items are bound.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class deviceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * getDevices returns this same list, so edits made through it are not followed by any notify
     * call.
     */
    private final List<deviceItem> mDeviceList;
    private deviceItemAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(deviceItemAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public List<deviceItem> getDevices()
    {
        return mDeviceList;
    }

    public deviceItemAdapter(Context context)
    {
        this.mContext=context;
        mDeviceList = new ArrayList<>();
    }


    /**
     * Duplicates are judged by name only. Two hosts with the same name but different IPs keep just
     * the first.
     */
    public void addItem(deviceItem item)
    {
        boolean samehas=false;
        for(deviceItem device:mDeviceList)
        {
            if(device.getName().equals(item.getName()))
            {
                samehas=true;
                break;
            }
        }
        if(!samehas)
            mDeviceList.add(item);
        else
            return;
        // Going from one item to two changes the first card from 50% to 90% width, so the whole
        // set is rebound. From the third item on, only the new row needs binding.
        if (mDeviceList.size() <= 2)
            notifyDataSetChanged();
        else
            notifyItemInserted(mDeviceList.size()-1);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView=inflater.inflate(R.layout.material_device_new_item,parent,false);
        return new hostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * RecyclerView calls this payload overload for every bind, so all binding is done here;
     * payloads are not read.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder mholder, int position, @NonNull List payloads) {


        hostViewHolder holder=(hostViewHolder)mholder;

        // The icon size is fixed at 50 dp, converted to pixels for Picasso's resize.
        int imgsize=(int) ScreenUtil.dpToPx(mContext,50);
        int type=mDeviceList.get(position).getType();

        int num=getItemCount();
        ConstraintLayout.LayoutParams lp=(ConstraintLayout.LayoutParams)holder.ll_all.getLayoutParams();
        // Matches the span lookup in the fragment: a single item spans both columns but fills only
        // half the width, while several items each fill 90% of their column.
        if(num==1) {

            lp.matchConstraintPercentWidth = 0.5f;
        }
        else {

            lp.matchConstraintPercentWidth = 0.9f;
        }
        holder.ll_all.setLayoutParams(lp);


        // DLNA devices load a remote icon from their URL and keep their own name. The chain below
        // matches none of its types for them.
        if(type==Constants.DEVICE_TYPE_DLNA)
        {


            Picasso.get().load(mDeviceList.get(position).getIconurl()).resize(imgsize,imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.INVISIBLE);

            holder.title.setText(mDeviceList.get(position).getName());

        }

        if(type==Constants.DEVICE_TYPE_COMPUTER)
        {
            Picasso.get().load(R.mipmap.computer).resize(imgsize,imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.INVISIBLE);
            holder.title.setText(mDeviceList.get(position).getName());
        }

        else if(type==Constants.DEVICE_TYPE_SAMSUNGTV) {
            Picasso.get().load(R.mipmap.tv).resize(imgsize, imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.VISIBLE);
            holder.title.setText(mContext.getString(R.string.SamsungTV));
        }
        else if(type==Constants.DEVICE_TYPE_LGTV) {
            Picasso.get().load(R.mipmap.tv).resize(imgsize, imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.VISIBLE);
            holder.title.setText(mContext.getString(R.string.LGTV));
        }
        else if(type==Constants.DEVICE_TYPE_APPLETV) {
            Picasso.get().load(R.mipmap.appletv).resize(imgsize, imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.VISIBLE);
            holder.title.setText(mContext.getString(R.string.AppleTV));
        }
        else if(type==Constants.DEVICE_TYPE_TCLTV) {
            Picasso.get().load(R.mipmap.tv).resize(imgsize, imgsize).into(holder.img);
            holder.bt_quick.setVisibility(View.VISIBLE);
            holder.title.setText(mContext.getString(R.string.TCLTV));
        }


        // Positions are read at click time with getAdapterPosition, so rows that shift after later
        // insertions still report their current index. Nothing is attached if the listener is null
        // at bind time.
        if (mOnItemClickListener != null) {

            holder.ll_all.setOnClickListener(v -> mOnItemClickListener.onClick(holder.getAdapterPosition()));
            holder.bt_quick.setOnClickListener(v -> mOnItemClickListener.onQuick(holder.getAdapterPosition()));
        }

    }

    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    /**
     * Returns null for an index at or beyond the list size.
     */
    public deviceItem get(int i)
    {
        if(i<mDeviceList.size())
            return mDeviceList.get(i);
        return null;
    }

    public void clearAll() {
        mDeviceList.clear();
        notifyDataSetChanged();
    }

    public static class hostViewHolder extends RecyclerView.ViewHolder {

        View ll_all;
        ImageView img;
        TextView title;
        ImageView bt_quick;
        private hostViewHolder(View itemView){
            super(itemView);
            bt_quick=itemView.findViewById(R.id.bt_quick);
            ll_all=itemView.findViewById(R.id.ll_all);
            img=itemView.findViewById(R.id.img);
            title=itemView.findViewById(R.id.title);

        }




    }



    /**
     * onClick reports a tap on the card and onQuick a tap on the quick button, both with the
     * adapter position.
     */
    public interface OnItemClickListener {
        void onClick(int i);
        void onQuick(int i);
    }
}
