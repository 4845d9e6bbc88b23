package com.melverix.wifimousefree.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melverix.wifimousefree.R;

/**
 * Bottom sheet shown when the computer could not be reached; its retry button runs the given
 * task (connecting again) and closes the sheet.
 */
public class ConnectionErrorSheet extends BottomSheetDialogFragment {
    private final Runnable onRetry;

    /** For the fragment manager, which re-creates fragments without arguments. */
    public ConnectionErrorSheet() {
        this(null);
    }

    public ConnectionErrorSheet(Runnable onRetry) {
        this.onRetry = onRetry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_connection_error, container, false);
        view.findViewById(R.id.bt_retry).setOnClickListener(v -> {
            dismiss();
            if (onRetry != null) onRetry.run();
        });
        view.findViewById(R.id.bt_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
