/*
 * Supplies the setup pages as a RecyclerView adapter, one page per layout in layouts. It wires the
 * last page's exit button to the listener the caller passes in.
 */
package com.melverix.wifimousefree.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;

public class SetupAdapter extends RecyclerView.Adapter<SetupAdapter.ViewHolder> {
    private final OnExitClickListener listener;

    // 在 layouts 数组中定义所有布局
    private final int[] layouts = {
            R.layout.setup_step1,
            R.layout.setup_step2,
            R.layout.setup_step3,
            R.layout.setup_step4
    };

    public SetupAdapter(OnExitClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 只在最后一页添加按钮点击事件
        if (position == layouts.length - 1) {
            // Only the last position looks for bt_setup_exit; the null check skips a layout that
            // lacks that id.
            View exitButton = holder.itemView.findViewById(R.id.bt_setup_exit);
            if (exitButton != null) {
                exitButton.setOnClickListener(v -> listener.onExit());
            }
        }
    }

    /**
     * The layout resource id doubles as the view type. This lets onCreateViewHolder inflate
     * viewType directly, and RecyclerView recycles each page's holders separately.
     */
    @Override
    public int getItemViewType(int position) {
        return layouts[position];
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
    public interface OnExitClickListener {
        void onExit();
    }
}
