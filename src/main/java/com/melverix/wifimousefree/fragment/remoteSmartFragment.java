/*
 * Keeps a list of remote computer accounts in shared preferences and sends commands to the
 * selected one. The names are stored joined by ";" under "remotelist", each password under a key
 * equal to its account name, and the selected name under "selectremote". Commands and status
 * queries run on remoteThread using md5 hashes of the account and password, and results are posted
 * back to the main thread. onViewCreated binds the views, then loadDevices fills mRemoteList
 * before loadUI sets visibility and the selection, and every later list change repeats that
 * reload. A toolbar switch starts or stops ClipboardService as a foreground service, asking for
 * the notification permission first on Android 13 and later.
 */
package com.melverix.wifimousefree.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.material.VisibilityListener;
import com.melverix.wifimousefree.material.yaiToast;
import com.melverix.wifimousefree.util.ClipboardService;
import com.melverix.wifimousefree.util.ComputerPickerSheet;
import com.melverix.wifimousefree.util.SharedViewModel;
import com.melverix.wifimousefree.util.freePaid;
import com.melverix.wifimousefree.util.remoteItem;
import com.melverix.wifimousefree.util.remoteThread;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.utils;
import com.melverix.wifimousefree.widget.AddRemoteItemDialog;
import com.melverix.wifimousefree.widget.openURLRemoteDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing VisibilityListener lets the host trigger a fresh online-status query each time this
 * page is shown.
 */
public class remoteSmartFragment extends Fragment implements VisibilityListener {
    /**
     * In-memory copy of the saved accounts in stored order. loadDevices rebuilds it and
     * okClickListener appends to it. Index 0 is the fallback selection.
     */
    private final List<remoteItem> mRemoteList = new ArrayList<>();
    private View ll_first_add;
    private View ll_show_notify;
    private View ll_control;
    private View ll_computers;
    private View bt_introduce;
    private Vibrator vibrator;
    private ImageView iv_status;
    private TextView tv_computer_name;
    private SwitchMaterial toolbarSwitch;
    /**
     * Account name of the selected computer, or "" when there is none. It is also the preference
     * key its password is read from.
     */
    private String selectRemote;
    /**
     * The host activity, captured in onCreate and used for dialogs, system services and
     * preferences.
     */
    private Context mContext;
    /**
     * Scoped to the activity, so messages sent here reach the host and any fragment sharing that
     * scope.
     */
    SharedViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_smart, container, false);
    }

    /**
     * Rewrites "remotelist" from the current list, e.g. accounts "pc1" and "pc2" become "pc1;pc2".
     * loadDevices splits on the same separator.
     */
    private void saveNames() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mRemoteList.size(); i++) {
            sb.append(mRemoteList.get(i).getAccount());
            // The separator goes only between entries, so a single account is saved with no ";".
            if (i != mRemoteList.size() - 1) {
                sb.append(";");
            }
        }
        sharedData.getDefault(getActivity()).saveString("remotelist", sb.toString());

    }

    /**
     * Rebuilds mRemoteList from "remotelist" and gives each item the password stored under its
     * name, or "" if none is stored. Any earlier in-memory items are discarded.
     */
    private void loadDevices() {
        mRemoteList.clear();
        String names = sharedData.getDefault(getContext()).getString("remotelist", "");
        // A single saved name has no ";" and is handled below. An empty string yields an empty
        // list. split drops trailing empty pieces, so "pc1;" loads only "pc1".
        if (names.contains(";")) {
            String[] namesList = names.split(";");
            for (String name : namesList) {
                remoteItem item = new remoteItem(name);
                String password = sharedData.getDefault(getContext()).getString(name, "");
                item.setPassword(password);
                mRemoteList.add(item);
            }
        }
        else
        {
            if(!names.isEmpty()) {
                remoteItem item = new remoteItem(names);
                item.setPassword(sharedData.getDefault(requireActivity()).getString(names, ""));
                mRemoteList.add(item);
            }
        }
    }

    /**
     * Reads the saved selection. When none is saved but accounts exist, it falls back to the first
     * account and persists it, so later commands have a target. The label is shortened to 22
     * characters.
     */
    private void loadSelectedDevice() {
        selectRemote = sharedData.getDefault(getContext()).getString("selectremote", "");
        if (!selectRemote.isEmpty()) {
            tv_computer_name.setText(ellipsizeMiddle(selectRemote, 22));
        } else {
            if (!mRemoteList.isEmpty()) {
                selectRemote = mRemoteList.get(0).getAccount();
                tv_computer_name.setText(ellipsizeMiddle(selectRemote, 22));
                sharedData.getDefault(getContext()).saveString("selectremote", selectRemote);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        ll_show_notify = view.findViewById(R.id.ll_show_notify);
        ll_control = view.findViewById(R.id.ll_control);
        ll_computers = view.findViewById(R.id.ll_computers);
        ll_first_add = view.findViewById(R.id.ll_first_add);
        bt_introduce = view.findViewById(R.id.bt_introduce);
        iv_status = view.findViewById(R.id.iv_status);
        tv_computer_name = view.findViewById(R.id.tv_computer_name);
        toolbarSwitch = view.findViewById(R.id.switch_remote_toolbar);
        ImageView ivShowTips = view.findViewById(R.id.iv_show_tips);
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The saved state is applied before the listener is attached, so restoring it here neither
        // shows the dialog nor starts or stops the service.
        boolean showRemote = sharedData.getDefault(mContext).getBoolean("switch_remote_toolbar", false);
        toolbarSwitch.setChecked(showRemote);
        // The preference follows the switch at once. Turning it on shows the explanation dialog,
        // whose OK leads to the permission check and the service start. Turning it off stops the
        // service.
        toolbarSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedData.getDefault(mContext).saveBoolean("switch_remote_toolbar", isChecked);
            if (isChecked) {
                showRemoteExplainDialog(true);
            } else {
                 startRemoteToolbarService(false);
            }
        });

        ivShowTips.setOnClickListener(v -> {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(getString(R.string.explainremote));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            });
            alertDialogBuilder.show();
        });

        // The new entry is validated and persisted by okClickListener.
        view.findViewById(R.id.iv_add_item).setOnClickListener(v -> {
            AddRemoteItemDialog dialog = new AddRemoteItemDialog(getActivity());
            dialog.setOkClickListener(okClickListener);
            dialog.show();
        });

        view.findViewById(R.id.iv_switch).setOnClickListener(v -> showComputerPicker());

        //process commands
        View ll_paste = view.findViewById(R.id.ll_paste);
        View ll_translate = view.findViewById(R.id.ll_translate);
        View ll_openurl = view.findViewById(R.id.ll_openurl);
        View ll_restart = view.findViewById(R.id.ll_restart);
        View ll_shutdown = view.findViewById(R.id.ll_shutdown);
        View ll_logout = view.findViewById(R.id.ll_logout);
        View ll_sleep = view.findViewById(R.id.ll_sleep);
        View ll_email = view.findViewById(R.id.ll_email);


        // smartClipboard modes: 1 types the clipboard text on the computer, 2 and 4 open a web
        // address built from the text, and 3 opens the text as a URL.
        ll_email.setOnClickListener(v -> smartClipboard(4));
        ll_paste.setOnClickListener(v -> smartClipboard(1));
        ll_translate.setOnClickListener(v -> smartClipboard(2));
        ll_openurl.setOnClickListener(v -> smartClipboard(3));
        ll_logout.setOnClickListener(v -> executeRemoteCommand("logoff"));
        // Restart and shutdown act only on a long press, with a 500 ms vibration. A short tap only
        // shows a hint toast.
        ll_restart.setOnLongClickListener(v -> {
            if(vibrator != null)
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            executeRemoteCommand("reboot");
            return true;
        });
        ll_restart.setOnClickListener(v-> {
            yaiToast.show(getContext(),getString(R.string.long_press_to_work));
        });
        ll_shutdown.setOnLongClickListener(v -> {
            if(vibrator != null)
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            executeRemoteCommand("shutdown");
            return true;
        });
        ll_shutdown.setOnClickListener(v-> {
            yaiToast.show(getContext(),getString(R.string.long_press_to_work));
        });
        ll_sleep.setOnClickListener(v -> executeRemoteCommand("sleep"));

        // The list must be loaded before loadUI, which chooses the layout and the fallback
        // selection from it.
        loadDevices();
        loadUI();
    }

    /**
     * The sheet gets this fragment's list and reports each action back. The fragment then reloads
     * the list from preferences, not from the sheet's data.
     */
    private void showComputerPicker() {
        ComputerPickerSheet sheet = new ComputerPickerSheet();
        sheet.setComputerList(mRemoteList);

        // Lắng nghe action
        sheet.setOnActionCompleteListener(((action, selectedComputer) -> {
            switch (action) {
                case "onAdd":
                    loadDevices();
                    loadUI();
                    getComputersState();
                    break;
                // The number of accounts is unchanged, so only the list and the statuses are
                // refreshed.
                case "onEdit":
                    loadDevices();
                    getComputersState();
                    break;
                // After a delete the selection may point to a removed account. An empty list
                // clears it everywhere; otherwise the selection moves to the first account unless
                // it survived.
                case "onDelete":
                    loadDevices();
                    loadUI();
                    if (mRemoteList.isEmpty()) {
                        selectRemote = "";
                        tv_computer_name.setText("");
                        sharedData.getDefault(getContext()).saveString("selectremote", "");
                    } else {
                        boolean isSelectedKept = false;
                        // isSelectedKept ends true when the selected account is still in the
                        // list. Otherwise the first remaining account is selected and persisted.
                        for (int i = 0; i < mRemoteList.size(); i++) {
                            if (selectRemote.equals(mRemoteList.get(i).getAccount())) {
                                isSelectedKept = true;
                            }
                        }
                        if (!isSelectedKept) {
                            selectRemote = mRemoteList.get(0).getAccount();
                            tv_computer_name.setText(ellipsizeMiddle(selectRemote, 32));
                            sharedData.getDefault(getContext()).saveString("selectremote", selectRemote);
                        }
                    }
                    break;
                // Updates only the label and the in-memory selection, then redraws the icon from
                // the status already known for that account.
                case "selectremote":
                    tv_computer_name.setText(ellipsizeMiddle(selectedComputer.getAccount(), 22));
                    selectRemote = selectedComputer.getAccount();
                    setSelectRemoteStatus();
                    break;
            }
        }));

        sheet.show(getChildFragmentManager(), "ComputerPicker");
    }

    /**
     * Commands run for the paid or file-explorer variant. Otherwise it posts "fileexplorer" to the
     * shared view model and returns false, so executeRemoteCommand stops.
     */
    private boolean checkRunOK() {
        freePaid free = new freePaid(requireActivity());
        if (free.isPaidVersion() || free.isFileExplorer()) return true;
        else {
            process_purchase();
            return false;
        }

    }
    private void process_purchase() {
        viewModel.sendMessage("fileexplorer");
    }

    /**
     * Uses the first clipboard item's text. A missing clip, item or text shows the same "no text"
     * toast. With no selection or no stored password it returns without any message.
     */
    private void smartClipboard(int prompt) {
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if(clipData == null)
            {
                yaiToast.show(mContext,getString(R.string.notextonclipboard));
                return;
            }
            ClipData.Item itemClip = clipData.getItemAt(0);
            if(itemClip == null)
            {
                yaiToast.show(mContext,getString(R.string.notextonclipboard));
                return;
            }
            if(itemClip.getText() == null)
            {
                yaiToast.show(mContext,getString(R.string.notextonclipboard));
                return;
            }
            if (selectRemote.isEmpty()
                    || sharedData.getDefault(getContext()).getString(selectRemote, "").isEmpty()) return;
                String pasteData = itemClip.getText().toString();
                if (prompt == 1) {
                    // Percent-encoding turns spaces and line breaks into escapes, so the text
                    // stays a single token after "utf8text" in the space-separated command.
                    String cmd = "utf8text " + Uri.encode(pasteData, "UTF-8");
                    executeRemoteCommand(cmd);
                } else if (prompt == 2) {
                    try {
                        // URLEncoder form-encodes the text, e.g. "hi there" becomes "hi+there".
                        // UTF-8 is always supported, so the checked exception cannot occur here.
                        String encodedText = URLEncoder.encode(pasteData, "UTF-8");
                        String url = "https://assistant.example/?q=" + encodedText;
                        String cmd = "openurl " + url;
                        executeRemoteCommand(cmd);
                    } catch (UnsupportedEncodingException e) {

                    }
                } else if (prompt == 3) {
                    String cmd;
                    // Only text that fully matches a web URL pattern is sent directly. Anything
                    // else opens a dialog where the user enters the URL.
                    if (Patterns.WEB_URL.matcher(pasteData).matches()) {
                        cmd = "openurl " + pasteData;
                        executeRemoteCommand(cmd);
                    } else {
                        openURLRemoteDialog dialog = new openURLRemoteDialog(getActivity());
                        dialog.setOkClickListener(url -> {
                           executeRemoteCommand("openurl " + url);
                        });
                        dialog.show();
                    }
                } else if (prompt == 4) {
                    try {
                        String encodedText = URLEncoder.encode(pasteData, "UTF-8");
                        String url = "https://assistant.example/?writemail=" + encodedText;
                        String cmd = "openurl " + url;
                        executeRemoteCommand(cmd);
                    } catch (UnsupportedEncodingException e) {

                    }
                }

            }

    }

    /**
     * Checks the purchase gate, the selection and its stored password, stopping silently if any
     * fails. It then sends "control <md5(account)> <md5(password)> <cmd>" on a new thread, e.g.
     * "control <hashA> <hashP> sleep". The raw password never appears in the message.
     */
    private void executeRemoteCommand(String cmd) {
        if (!checkRunOK()) return;
        if (selectRemote.isEmpty()) return;
        String password = sharedData.getDefault(getContext()).getString(selectRemote, "");
        if (password.isEmpty()) return;
        String accountHash = utils.md5(selectRemote);
        String passwordHash = utils.md5(password);
        remoteThread thread = new remoteThread("control " + accountHash + " " + passwordHash + " " + cmd);
        thread.registerListener(result -> {
            // 1 is success; anything else is the relay's failure. The toast is posted to the main
            // thread, unless the user has left the fragment by then.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> yaiToast.show(activity,
                    activity.getString(result == 1 ? R.string.commandsuccess : R.string.commandfailed)));
        });
        thread.start();
    }

    /**
     * Empty list: shows the introduction and first-add views and hides the controls. Otherwise the
     * reverse. Either way it then resolves the selection, so it must run after the list is
     * reloaded.
     */
    private void loadUI() {
        if (mRemoteList.isEmpty()) {
            bt_introduce.setVisibility(View.VISIBLE);
            ll_first_add.setVisibility(View.VISIBLE);
            ll_computers.setVisibility(View.GONE);
            ll_control.setVisibility(View.GONE);
            ll_show_notify.setVisibility(View.GONE);
        } else {
            bt_introduce.setVisibility(View.GONE);
            ll_first_add.setVisibility(View.GONE);
            ll_computers.setVisibility(View.VISIBLE);
            ll_control.setVisibility(View.VISIBLE);
            ll_show_notify.setVisibility(View.VISIBLE);
        }
        loadSelectedDevice();
    }

    /**
     * Statuses are refreshed every time the page becomes visible, not just once.
     */
    @Override
    public void onVisibleToUser() {
        Log.i("remote Smart Fragment", "on visible to user");
        getComputersState();
    }

    /**
     * Sends "query" followed by one md5 hash per account in list order, e.g. "query <h1> <h2>". No
     * request is made when the list is empty.
     */
    public void getComputersState() {
        if (mRemoteList.isEmpty()) return;
        StringBuilder sb = new StringBuilder();
        sb.append("query");
        for (remoteItem item : mRemoteList) {
            sb.append(" ").append(utils.md5(item.getAccount()));
        }
        remoteThread queryThread = new remoteThread(sb.toString(),1);

        queryThread.registerQueryListener(this::processQueryResult);

        queryThread.start();
    }

    /**
     * Expects comma-separated "hash status" pairs, e.g. "<h1> 1,<h2> 0". Each hash is matched by
     * rehashing the account names, and unknown hashes are ignored. The icon is redrawn afterwards.
     */
    private void processQueryResult(String queryRes) {
        if (queryRes == null)
            return;
        String[] result = queryRes.split(",");
        for (String res : result) {
            String[] item = res.split(" ");
            for (int i = 0; i < mRemoteList.size(); i++) {
                remoteItem tmpItem = mRemoteList.get(i);
                String account_hash = utils.md5(tmpItem.getAccount());
                if (account_hash.equals(item[0])) {
                    // A status of 1 is later drawn as online and any other value as offline.
                    tmpItem.setStatus(Integer.parseInt(item[1]));
                }
            }
        }
        setSelectRemoteStatus();
    }

    /**
     * Draws the icon for the selected account only. If that account is not in the list, the icon
     * keeps its previous image.
     */
    private void setSelectRemoteStatus() {
        for (int i = 0; i < mRemoteList.size(); i++) {
            final remoteItem tmpItem = mRemoteList.get(i);
            if (selectRemote.equals(tmpItem.getAccount())) {
                // The view update is posted to the main thread, whichever thread delivers the
                // result, unless the user has left the fragment by then.
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> {
                    if (tmpItem.getStatus() == 1) {
                        iv_status.setBackgroundResource(R.drawable.remoteonline);
                    } else {
                        iv_status.setBackgroundResource(R.drawable.remoteoffline);
                    }
                });
            }
        }

    }

    /**
     * Keeps the start and end of a long name around a single "…" so the result is exactly maxLen
     * long. For a 30-character name and maxLen 22: head = 10 and tail = 11, giving 10 + 1 + 11 =
     * 22 characters. Shorter strings and null are returned as they are.
     */
    private static String ellipsizeMiddle(String s, int maxLen) {
        if (s == null || s.length() <= maxLen) return s;
        int head = (maxLen - 1) / 2;
        int tail = maxLen - 1 - head;
        return s.substring(0, head) + "…" + s.substring(s.length() - tail);
    }

    /**
     * With false (shown as the reason for the notification permission), OK asks for it.
     */
    private void showRemoteExplainDialog(boolean isCheckPermission) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.remote_toolbar_message));
        builder.setCancelable(false);
        // With true, the call comes from the switch, and OK goes on to the permission check. The
        // dialog cannot be cancelled, so one of the two paths always runs.
        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            if (isCheckPermission) {
                checkAndEnableService();
            } else {
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        });
        builder.show();
    }

    // Khởi tạo launcher xin quyền (phải đăng ký trong Fragment)
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // On denial, unchecking the switch fires its listener, which saves false and stops
                // the service, keeping the preference and the service in step.
                if (isGranted) {
                    // Quyền được cấp -> Khởi động service
                    startRemoteToolbarService(true);
                } else {
                    // Quyền bị từ chối
                    toolbarSwitch.setChecked(false); // Trả lại trạng thái OFF cho switch
                }
            });

    /**
     * Notifications need a runtime permission from Android 13. If it is already granted, or the
     * device is older, the service starts at once. Otherwise the explanation dialog is shown when
     * the system says to, and the system request is made directly if not.
     */
    private void checkAndEnableService() {
        // 1. Kiểm tra Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Kiểm tra quyền đã có chưa
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {

                // Đã có quyền -> Khởi động Toolbar
                startRemoteToolbarService(true);

            } else {
                // Chưa có quyền -> Xin quyền
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    showRemoteExplainDialog(false);
                } else {
                    // Lần đầu hoặc đã bấm Deny & Don't ask again -> Gọi hệ thống xin quyền
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        } else {
            // Android 12 trở xuống: Không cần xin quyền thông báo, khởi động luôn
            startRemoteToolbarService(true);
        }
    }
    /**
     * Both branches build an intent for the same service class, so stopping affects the instance
     * started by the other branch.
     */
    private void startRemoteToolbarService(boolean start) {
        Intent serviceIntent = new Intent(getContext(), ClipboardService.class);
        if (start) {
            mContext.startForegroundService(serviceIntent);
        } else {
            mContext.stopService(serviceIntent);
        }
    }
    /**
     * Returns false for an empty name or password and adds nothing. Otherwise it stores the
     * password under the name, rewrites "remotelist", then refreshes the layout and statuses.
     * Adding an existing name appends a second entry and overwrites the stored password.
     */
    private final AddRemoteItemDialog.OkClickListener okClickListener = (name, password) -> {
        if(password.isEmpty())  return false;
        if(name.isEmpty())  return false;
        remoteItem item = new remoteItem(name);
        item.setPassword(password);
        mRemoteList.add(item);
        sharedData.getDefault(getActivity()).saveString(name, password);
        saveNames();
        loadUI();
        getComputersState();
        return true;
    };
}
