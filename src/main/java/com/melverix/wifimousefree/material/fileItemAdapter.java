/*
 * Lists file-system nodes for a RecyclerView, each row showing a name and an icon. Row 0 always
 * gets the up-directory icon, so callers place the parent entry first. setData replaces the whole
 * list, addItem appends a node with a new name, and a row tap reports its position to the
 * OnItemClickListener.
 */
package com.melverix.wifimousefree.material;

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

public class fileItemAdapter extends RecyclerView.Adapter<fileItemAdapter.hostViewHolder> {

    private List<filenode> mFileList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public fileItemAdapter()
    {
        mFileList = new ArrayList<>();
    }

    /**
     * Clearing comes before the removal notice so that the counts match. For example, with 5 old
     * and 3 new nodes, rows 0–4 are removed and then rows 0–2 are inserted.
     */
    public void setData(List<filenode> list)
    {
        int oldsize=mFileList.size();
        mFileList.clear();
        notifyItemRangeRemoved(0,oldsize);

        mFileList.addAll(list);
        int newsize=mFileList.size();
        notifyItemRangeInserted(0,newsize);
    }

    /**
     * Nodes are compared by name only. A new node goes to the end, with a single insertion notice.
     */
    public void addItem(filenode node)
    {
        boolean samehas=false;
        for(filenode file:mFileList)
        {
            if(file.getName().equals(node.getName()))
            {
                samehas=true;
                break;
            }
        }
        if(!samehas)
            mFileList.add(node);
        else
            return;
        notifyItemInserted(mFileList.size()-1);

    }

    @NonNull
    @Override
    public hostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView=inflater.inflate(R.layout.vlist_files,parent,false);
        return new hostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull hostViewHolder holder, int position) {

        // The node is looked up by the holder's absolute adapter position rather than by the
        // position argument.
        holder.textView.setText(mFileList.get(holder.getAbsoluteAdapterPosition()).getName());
        boolean bdir=mFileList.get(holder.getAbsoluteAdapterPosition()).isDirectory();

        // Row 0 gets the up icon whatever its isDirectory value. Other rows pick the directory or
        // file icon.
        if(position==0)
            holder.iv_image.setImageResource(R.drawable.ic_directory_up_wrapper);
        else {
            if (bdir)
                holder.iv_image.setImageResource(R.drawable.ic_directory_wrapper);
            else
                holder.iv_image.setImageResource(R.drawable.ic_file_wrapper);
        }

        // The listener is checked at click time, so one set after binding still receives taps on
        // rows already shown.
        holder.ll_all.setOnClickListener(v -> {
            if(mOnItemClickListener!=null)
                mOnItemClickListener.onClick(holder.getAbsoluteAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    /**
     * Returns null for an index at or beyond the list size.
     */
    public filenode get(int i)
    {
        if(i<mFileList.size())
            return mFileList.get(i);
        return null;
    }

    public static class hostViewHolder extends RecyclerView.ViewHolder {


        View ll_all;
        ImageView iv_image;
        TextView textView;

        public hostViewHolder(View itemView){
            super(itemView);
            ll_all=itemView.findViewById(R.id.ll_all);
            iv_image=itemView.findViewById(R.id.img);
            textView=itemView.findViewById(R.id.title);

        }



    }



    public interface OnItemClickListener {
        void onClick(int i);
    }
}
