/*
 * Lists the relay computers passed in through setComputerList as rows built once in onCreateView,
 * marking the one whose name equals "selectremote". An add, edit or delete is applied to the
 * sheet's own list, then the per-name password key, then the ';'-joined "remotelist" written by
 * save. done then reports the action name ("selectremote", "onAdd", "onEdit" or "onDelete") with
 * the item and closes the sheet. Since the sheet closes after each action, the row indexes
 * captured when the rows are built are used at most once.
 */
package com.melverix.wifimousefree.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.widget.AddRemoteItemDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of the relay computers: pick one (the choice is kept as "selectremote"), add one,
 * edit or delete one. It keeps the list the way the remote tab reads it ("remotelist", names
 * joined by ';', each password stored under its name) and tells the listener what it did.
 */
public class ComputerPickerSheet extends BottomSheetDialogFragment {

    public interface OnActionCompleteListener {
        void onActionComplete(String action, remoteItem selectedComputer);
    }

    /**
     * A copy of the caller's list. It has to be filled before the view is created, since rows are
     * built only then.
     */
    private final List<remoteItem> mComputers = new ArrayList<>();
    private OnActionCompleteListener mListener;

    public void setComputerList(List<remoteItem> list) {
        mComputers.clear();
        mComputers.addAll(list);
    }

    public void setOnActionCompleteListener(OnActionCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_computer_picker, container, false);
        LinearLayout list = view.findViewById(R.id.ll_computer_list);
        String selected = sharedData.getDefault(requireContext()).getString("selectremote", "");
        for (int i = 0; i < mComputers.size(); i++) {
            final remoteItem item = mComputers.get(i);
            // Captured for edit and delete. The sheet closes after any change, so this index is
            // never used against a shifted list.
            final int index = i;
            View row = inflater.inflate(R.layout.item_remote_computer, list, false);
            TextView name = row.findViewById(R.id.tv_remote_name);
            name.setText(item.getAccount());
            row.findViewById(R.id.iv_remote_selected).setVisibility(item.getAccount().equals(selected) ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(v -> {
                sharedData.getDefault(requireContext()).saveString("selectremote", item.getAccount());
                done("selectremote", item);
            });
            row.findViewById(R.id.bt_remote_edit).setOnClickListener(v -> edit(index, item));
            row.findViewById(R.id.bt_remote_delete).setOnClickListener(v -> {
                // The row's entry and its password key are removed, then the remaining names are
                // written back as "remotelist".
                mComputers.remove(index);
                sharedData.getDefault(requireContext()).remove(item.getAccount());
                save();
                done("onDelete", item);
            });
            list.addView(row);
        }
        view.findViewById(R.id.bt_add_computer).setOnClickListener(v -> {
            AddRemoteItemDialog dialog = new AddRemoteItemDialog(requireActivity());
            dialog.setOkClickListener((name, password) -> {
                // An empty name or password returns false and saves nothing.
                if (name.isEmpty() || password.isEmpty()) return false;
                remoteItem item = new remoteItem(name);
                item.setPassword(password);
                mComputers.add(item);
                sharedData.getDefault(requireContext()).saveString(name, password);
                save();
                done("onAdd", item);
                return true;
            });
            dialog.show();
        });
        return view;
    }

    /** A new name replaces the old one in the list, its password key and the kept choice. */
    private void edit(int index, remoteItem old) {
        AddRemoteItemDialog dialog = new AddRemoteItemDialog(requireActivity());
        dialog.setOkClickListener((name, password) -> {
            if (name.isEmpty() || password.isEmpty()) return false;
            sharedData sd = sharedData.getDefault(requireContext());
            remoteItem item = new remoteItem(name);
            item.setPassword(password);
            mComputers.set(index, item);
            // Only a rename drops the old password key. Renaming "office" to "lab" while "office"
            // is selected removes key "office", moves the selection to "lab" and stores the
            // password under "lab". With the same name, only the password is overwritten.
            if (!name.equals(old.getAccount())) {
                sd.remove(old.getAccount());
                if (old.getAccount().equals(sd.getString("selectremote", ""))) sd.saveString("selectremote", name);
            }
            sd.saveString(name, password);
            save();
            done("onEdit", item);
            return true;
        });
        dialog.show();
        // The fields are filled with the current name and stored password only after show().
        dialog.setName(old.getAccount());
        dialog.setPassword(sharedData.getDefault(requireContext()).getString(old.getAccount(), ""));
    }

    /**
     * Names are joined in list order, e.g. "office" and "home" give "office;home", and an empty
     * list saves an empty string.
     */
    private void save() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mComputers.size(); i++) {
            if (i > 0) sb.append(";");
            sb.append(mComputers.get(i).getAccount());
        }
        sharedData.getDefault(requireContext()).saveString("remotelist", sb.toString());
    }

    /**
     * The listener is told before the sheet is dismissed.
     */
    private void done(String action, remoteItem item) {
        if (mListener != null) mListener.onActionComplete(action, item);
        dismiss();
    }
}
