package com.melverix.wifimousefree.material.touchbg;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.sharedData;

/**
 * Grid of touchpad backgrounds from R.array.bgimgs. Tapping one saves its index as "lastbg", which
 * controlActivity reads. The last item is the custom image: tapping it asks the listener to pick
 * one, the caller saves it as "custouchpadbg", and notifyCusImage then selects it.
 */
public class bgItemAdapter extends RecyclerView.Adapter<bgItemAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onCustomClick();
    }

    private final Context mContext;
    private final int[] images;
    private int checked;
    private OnItemClickListener listener;

    public bgItemAdapter(Context context) {
        mContext = context;
        TypedArray imgArr = context.getResources().obtainTypedArray(R.array.bgimgs);
        images = new int[imgArr.length()];
        for (int i = 0; i < images.length; i++) images[i] = imgArr.getResourceId(i, 0);
        imgArr.recycle();
        checked = sharedData.getDefault(context).getInt("lastbg", 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** A custom image was picked: it becomes the background. */
    public void notifyCusImage() {
        select(images.length - 1);
    }

    private void select(int position) {
        checked = position;
        sharedData.getDefault(mContext).saveInt("lastbg", position);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_touchbg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        boolean custom = position == images.length - 1;
        String cus = sharedData.getDefault(mContext).getString("custouchpadbg", "");
        holder.iv_bg.setImageDrawable(null);
        if (custom && !cus.isEmpty()) {
            try {
                holder.iv_bg.setImageURI(Uri.parse(cus));
            } catch (RuntimeException ignored) {
                // an image that can no longer be read shows the custom placeholder
            }
        }
        if (holder.iv_bg.getDrawable() == null) holder.iv_bg.setImageResource(images[position]);
        holder.iv_checked.setVisibility(position == checked ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (custom) {
                if (listener != null) listener.onCustomClick();
            } else {
                select(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_bg, iv_checked;

        ViewHolder(View itemView) {
            super(itemView);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            iv_checked = itemView.findViewById(R.id.iv_checked);
        }
    }
}
