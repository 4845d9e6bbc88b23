package com.melverix.wifimousefree.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melverix.wifimousefree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a media file plays: the first row, unless hidden, plays it on this device
 * ("localplay"), each further row on one renderer found ("render" with the renderer's index in
 * the list given).
 */
public class rendererDialog extends Dialog {

    private final Context mContext;
    private final View mRootView;
    private final List<String> mRenders = new ArrayList<>();
    private rendererClickListener mRenderClickListener;
    private int mFirst = 1; // rows before the renderers: the "local play" row or none

    public rendererDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_renderer, null);
    }

    public void setRendersList(ArrayList<String> renders) {
        mRenders.clear();
        mRenders.addAll(renders);
    }

    public void setRenderClickListener(rendererClickListener listener) {
        mRenderClickListener = listener;
    }

    public void hideLocalPlay() {
        mFirst = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRootView);
        List<String> rows = new ArrayList<>();
        if (mFirst == 1) rows.add(mContext.getString(R.string.dlna_local_play));
        rows.addAll(mRenders);
        ListView lv_renderers = mRootView.findViewById(R.id.lv_renderers);
        lv_renderers.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows));
        lv_renderers.setOnItemClickListener((parent, view, position, id) -> {
            if (mRenderClickListener == null)
                return;
            if (position < mFirst)
                mRenderClickListener.onClick("localplay", -1);
            else
                mRenderClickListener.onClick("render", position - mFirst);
        });
    }

    public interface rendererClickListener {
        void onClick(String operation, int position);
    }
}
