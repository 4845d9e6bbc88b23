/*
 * Shows computers found on the local network in a two-column grid and lets the user connect by
 * tapping one or by typing an IP address. On each resume an ssdp discovery starts 300 ms later;
 * its listener posts "name|ip" messages to a main-thread Handler, which adds the device to the
 * adapter and hides the cover view. Four seconds after resume a second message shows the cover,
 * which opens SetupActivity, if no computer has been added by then. Every connection request is a
 * "connect" message with an IP and a name, sent through the activity-scoped startShareModel.
 * onPause defers stopping discovery and cancels the pending cover message.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.activity.SetupActivity;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.ssdp;
import com.melverix.wifimousefree.util.startShareModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class computerFragment extends Fragment {


    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance that any other code
     * asking that activity's provider for startShareModel receives.
     */
    private startShareModel mainModel;
    private Context mContext;
    /**
     * Built in onViewCreated on the main thread. It carries discovery results, the delayed setup
     * check and the deferred ssdp start and stop, so onResume and onPause depend on onViewCreated
     * having run first.
     */
    private Handler handler;
    /**
     * Cover shown when no computer has been found. The first discovered device hides it, and
     * tapping it opens SetupActivity.
     */
    private View ll_cover;
    private deviceItemAdapter deviceitemadapter;
    private ssdp mssdp;
    private ssdp.Listener discoverListener;
    /**
     * Message codes on handler. A device message carries "name|ip" in obj, and the setup message
     * carries no data.
     */
    static int MESSAGE_DEVICE_CAME = 4;
    static int MESSAGE_SHOW_SETUP = 5;
    private EditText edt_input_ip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_computer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        mainModel = new ViewModelProvider(requireActivity()).get(startShareModel.class);

        ll_cover=view.findViewById(R.id.ll_cover);

        edt_input_ip = view.findViewById(R.id.edt_input_ip);
        // Only the Go action is consumed. An invalid address shows a toast and still returns true,
        // so the keyboard action is swallowed. A valid address is passed as both IP and name, so
        // the typed address also serves as the display name.
        edt_input_ip.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if(!isIPAddress(edt_input_ip.getText().toString()))
                {
                    yaiToast.show(getActivity(), getString(R.string.scan_invalid_ip));
                    return true;
                }


                mainModel.sendMessage("connect",edt_input_ip.getText().toString(),edt_input_ip.getText().toString());
                return true;
            }
            return false;
        });

        ll_cover.setOnClickListener(v-> startActivity(new Intent(mContext, SetupActivity.class)));

        RecyclerView rv_devices=view.findViewById(R.id.rv_devices);
        deviceitemadapter=new deviceItemAdapter(mContext);
        deviceitemadapter.setOnItemClickListener(new deviceItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only computer items start a connection; taps on items of any other type do
                // nothing here.
                if(deviceitemadapter.get(position).getType()==Constants.DEVICE_TYPE_COMPUTER)
                {
                    String ip=deviceitemadapter.get(position).getIp();
                    String name=deviceitemadapter.get(position).getName();
                    mainModel.sendMessage("connect",ip,name);
                }
            }

            @Override
            public void onQuick(int position) {

            }
        });
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        // The grid has two columns, so a lone item spans both and otherwise each item takes one.
        // For example, three items give a row of two and a row of one.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if(deviceitemadapter.getItemCount()==1) {

                    return 2;
                }
                else
                {

                    return 1;
                }

            }
        });
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_devices.setLayoutManager(manager);

        rv_devices.setAdapter(deviceitemadapter);



        // Returning false lets the Handler also run its own handleMessage, which is not overridden
        // here.
        handler = new Handler(msg -> {
            if (msg.what == MESSAGE_DEVICE_CAME)
                process_device_come((String) msg.obj);
            else if (msg.what == MESSAGE_SHOW_SETUP)
                process_showup();
            return false;
        });

        discoverListener = new ssdp.Listener() {
            @Override
            public void scanOne(String ip, String name) {
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_DEVICE_CAME;
                msg.obj = name + "|" + ip;
                handler.sendMessage(msg);
            }

            @Override
            public void networkerror() {
            }
        };

        // The flag is cleared before connecting, so the auto-connect fires once each time it is
        // set. It needs both the last name and the last IP to be non-empty.
        if(sharedData.getDefault(getActivity()).getBoolean("setautoconnect",false)) {
            sharedData.getDefault(mContext).saveBoolean("setautoconnect",false);


            String name=sharedData.getDefault(mContext).getString("lastconnectedname","");
            String ip=sharedData.getDefault(mContext).getString("lastconnectedip","");

            if(!ip.isEmpty()&&!name.isEmpty()) {
                mainModel.sendMessage("connect", ip, name);
            }
        }

    }

    private void process_device_come(String mdata) {

        // A string without "|" splits into a single element and is ignored by the length check.
        String[] mlist=mdata.split("\\|");
        if(mlist.length>1)
        {
            // The adapter drops an item whose name is already listed, so repeated reports of the
            // same host add nothing.
            deviceItem item=new deviceItem(mlist[0]);
            item.setIp(mlist[1]);
            item.setType(Constants.DEVICE_TYPE_COMPUTER);
            deviceitemadapter.addItem(item);
            if(ll_cover.getVisibility()==View.VISIBLE)
                ll_cover.setVisibility(View.GONE);
        }
    }

    /**
     * True when the list is empty or holds only a native ad item. For example, [ad] gives true and
     * [ad, computer] gives false.
     */
    private boolean didntScanComputer() {
        if(deviceitemadapter.getItemCount()==0)
            return true;
        if(deviceitemadapter.getItemCount()==1&&deviceitemadapter.get(0).getType()==Constants.DEVICE_TYPE_NATIVEAD)
            return true;
        return false;
    }

    private void process_showup() {

        if(didntScanComputer())
        ll_cover.setVisibility(View.VISIBLE);

    }

    public static boolean isIPAddress(String str) {
        Pattern pattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b"); //匹配ip地址
        Matcher matcher = pattern.matcher(str); //matcher是全匹配
        return matcher.matches();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Each resume creates a new ssdp instance 300 ms later, and the field then points to it.
        // The deferred stop in onPause acts on whichever instance the field holds when it runs.
        handler.postDelayed(() -> {

            mssdp = new ssdp();
            mssdp.registerListener(discoverListener);
            mssdp.start();

        }, 300);


        // After 4 s the setup check shows the cover if didntScanComputer still holds.
        handler.sendEmptyMessageDelayed(MESSAGE_SHOW_SETUP, 4000);


    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping is deferred the same 300 ms as the start posted by onResume, so each stop runs
        // after its own start and before the start of a resume that follows.
        handler.postDelayed(() -> {
            mssdp.unRegisterListener(discoverListener); //移除监听器
            mssdp.stop();
        },300);
        // Cancels a setup check that has not fired yet, so the cover does not appear while paused.
        // Device messages already queued still run.
        handler.removeMessages(MESSAGE_SHOW_SETUP);

    }


}
