/*
 * Shows a media server's browse result as a grid. Each ContentNode is bound to a row with its
 * title and an icon, chosen by whether the node is a container and, if it is not, by its UPnP
 * class. The adapter keeps its own copy of the nodes, replaced as a whole by setData. Taps are
 * reported as positions in that copy, for the listener to look up.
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

import org.cybergarage.upnp.std.av.server.object.ContentNode;

/**
 * Grid of a media server's folders and files, each with an icon for its kind and its title.
 */
public class dlnaFileItemAdapter extends RecyclerView.Adapter<dlnaFileItemAdapter.nodeViewHolder> {

    private final Context mContext;
    private final List<ContentNode> mNodeList;
    private OnItemClickListener mOnItemClickListener;

    public dlnaFileItemAdapter(Context context, List<ContentNode> list)
    {
        mContext = context;
        // A copy, so later changes to the caller's list do not alter the grid until setData is
        // called.
        mNodeList = new ArrayList<>(list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The nodes are copied, so the caller may refill its list off the main thread.
     */
    public void setData(List<ContentNode> list)
    {
        mNodeList.clear();
        mNodeList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public nodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dlna_file_item, parent, false);
        return new nodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull nodeViewHolder holder, int position) {
        ContentNode node = mNodeList.get(position);
        holder.textView.setText(node.getTitle());
        String upnpClass = node.getUPnPClass();
        // Containers are checked first. Items are matched by the prefix of their UPnP class, so
        // "object.item.audioItem.musicTrack" gets the audio icon, and any class matching none of
        // the three prefixes gets the generic icon.
        if (node.isContainerNode())
            holder.iv_image.setImageResource(R.drawable.ic_folder_black_24dp);
        else if (upnpClass.startsWith("object.item.audioItem"))
            holder.iv_image.setImageResource(R.drawable.ic_audiotrack_black_24dp);
        else if (upnpClass.startsWith("object.item.videoItem"))
            holder.iv_image.setImageResource(R.drawable.ic_movie_black_24dp);
        else if (upnpClass.startsWith("object.item.imageItem"))
            holder.iv_image.setImageResource(R.drawable.ic_panorama_black_24dp);
        else
            holder.iv_image.setImageResource(R.drawable.ic_content_paste_black_24dp);

        // The position is read when the row is tapped, not captured at bind time, so it follows
        // later list changes. The listener is also looked up at tap time, so it may be set after
        // the rows are bound.
        holder.ll_all.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onClick(holder.getAbsoluteAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mNodeList.size();
    }

    public static class nodeViewHolder extends RecyclerView.ViewHolder {
        View ll_all;
        ImageView iv_image;
        TextView textView;

        public nodeViewHolder(View view) {
            super(view);
            ll_all = view.findViewById(R.id.ll_all);
            iv_image = view.findViewById(R.id.img);
            textView = view.findViewById(R.id.title);
        }
    }

    /**
     * Receives the adapter position of the tapped row, an index into the adapter's current nodes.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
