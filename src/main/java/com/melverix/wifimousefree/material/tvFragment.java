package com.melverix.wifimousefree.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melverix.wifimousefree.R;

/**
 * The TV tab, shown when the phone has an infrared emitter. It lists the TV remotes; a tap opens
 * the remote.
 */
public class tvFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.ll_tcl).setOnClickListener(v -> startActivity(new Intent(getActivity(), tcl.class)));
    }
}
