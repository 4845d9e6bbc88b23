/*
 * Shows the computer's dock applications in a six-column grid and sends a launch command for the
 * one tapped. Each resume starts a getDockinfo thread that writes get_dock_info on the
 * application's shared socket and parses the JSON array after the dock_info marker. For each app
 * it then requests the icon and adds the app to the adapter on the UI thread once the icon
 * decodes. onPause sets the thread's stop flag, which is checked between apps, and the next reader
 * joins the previous one before using the socket.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class applicationFragment extends Fragment {

    private AppAdapter mAppAdapter;
    private sender senderImp;

    /**
     * The most recently started reader thread; onResume replaces it and onPause stops it.
     */
    private getDockinfo gdinfo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_applications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView rvApps = view.findViewById(R.id.rv_apps);
        rvApps.setLayoutManager(new GridLayoutManager(getActivity(), 6));

        mAppAdapter = new AppAdapter(getActivity());
        // A tap vibrates briefly when the "vibrate" setting is on (default true), then sends
        // "launch " followed by the app's bundle ID.
        mAppAdapter.setListener((View v, String bundleID) -> {
            // vibration feedback
            boolean vibrationConfig = sharedData.getDefault(getActivity()).getBoolean("vibrate", true);
            if (vibrationConfig) {
                Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VibrationEffect.createOneShot(20, 100));
            }

            // senderImp is assigned later in onViewCreated, but taps can only arrive after that
            // method returns, so it is set by then.
            senderImp.send_string_message("launch " + bundleID);
        });

        rvApps.setAdapter(mAppAdapter);

        rmapplication app = (rmapplication) requireActivity().getApplication();
        senderImp = new sender(getActivity(), app.getComputerSystem());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new reader starts on every resume. onPause flags the previous one to stop, and the new
        // one waits for it to end before it uses the socket.
        getDockinfo previous = gdinfo;
        gdinfo = new getDockinfo();
        gdinfo.previous = previous;
        gdinfo.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gdinfo != null) gdinfo.setStop();
    }

    private class getDockinfo extends Thread {
        /**
         * Volatile because onPause sets it on the main thread while the reader thread reads it.
         */
        private volatile boolean isStop = false;
        /**
         * The reader that must finish before this one touches the socket; it is cleared after the
         * join so the finished thread is no longer referenced.
         */
        private getDockinfo previous;

        public void setStop() {
            isStop = true;
        }

        @Override
        public void run() {
            try {
                if (previous != null) previous.join();
                previous = null;
                Socket socket = ((rmapplication) requireActivity().getApplication()).getSocket();
                // With a 5-second read timeout, a missing reply makes readLine throw, which ends
                // the thread through the outer catch.
                socket.setSoTimeout(5000);

                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                java.io.OutputStream os = socket.getOutputStream();

                // 1. 请求 Dock 应用列表
                os.write("get_dock_info\n".getBytes());
                os.flush();

                // The grid is emptied before the reply is read, so each resume rebuilds the list
                // from scratch.
                requireActivity().runOnUiThread(() -> mAppAdapter.clear());

                // 2. 读取响应
                String response = br.readLine();
                if (response != null && response.contains("dock_info")) {
                    // Example: for "dock_info[{...}]" the marker starts at index 0, so startIdx is
                    // 9 and jsonStr is "[{...}]"; any text before the marker is dropped.
                    int startIdx = response.indexOf("dock_info") + "dock_info".length();
                    String jsonStr = response.substring(startIdx);
                    JSONArray jsonAry = new JSONArray(jsonStr);

                    for (int i = 0; i < jsonAry.length(); i++) {
                        // The stop flag is checked only between apps, so a read already waiting
                        // goes on until a reply or the timeout.
                        if (isStop) return;

                        JSONObject obj = jsonAry.getJSONObject(i);
                        App curApp = new App();
                        String bundleID = obj.getString("BundleID");
                        curApp.setAppName(obj.getString("Name"));
                        curApp.setBundleID(bundleID);
                        curApp.setState(obj.getBoolean("Running"));

                        // 3. 请求图标
                        os.write(("get_icon " + bundleID + "\n").getBytes());
                        os.flush();

                        // 读取图标响应
                        String iconLine = br.readLine();
                        if (iconLine != null && iconLine.startsWith("icon")) {
                            // 取最后一个空格之后的 base64 数据
                            int lastSpace = iconLine.lastIndexOf(" ");
                            if (lastSpace != -1) {
                                String base64Data = iconLine.substring(lastSpace + 1);
                                try {
                                    byte[] iconByte = Base64.decode(base64Data, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);

                                    // An app is added only when its icon decodes to a bitmap; apps
                                    // with a missing, malformed or undecodable icon do not appear.
                                    if (bitmap != null) {
                                        requireActivity().runOnUiThread(() -> {
                                            curApp.setAppIcon(bitmap);
                                            mAppAdapter.addItem(curApp);
                                            mAppAdapter.notifyItemChanged(mAppAdapter.getItemCount() - 1);
                                        });
                                    }
                                } catch (Exception e) {
                                    // A decode error affects only this app; the loop goes on with
                                    // the next one.
                                    android.util.Log.e("get_dock_info", "Icon decode error for " + bundleID);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any socket, timeout or JSON error ends the whole listing, and the apps already
                // added stay in the grid.
                android.util.Log.e("get_dock_info", "Connection error: " + e.getMessage());
            }
        }
    }
}
