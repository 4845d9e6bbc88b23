/*
 * Browses the folders of one UPnP media server and lets the user play an item on this phone or
 * send it to a renderer. onCreate reads the controller and the server device from the application
 * object; if a server is set, it creates shareData, which holds the navigation state. Each change
 * of folder starts a shareDataThread. That thread calls browse off the main thread, posts the new
 * child list into cnList, and then sends message 1, whose handler rebuilds the ShareAdapter. Both
 * go to the same main-thread queue, so the list is replaced before it is drawn.
 */
package com.melverix.DLNA.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.rendererDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

public class MediaServerActivity extends Activity implements View.OnClickListener {
    private Activity mContext;
    private MediaController mController = null;
    /**
     * Children of the container on screen. The worker never edits this list. It swaps in a new
     * list object on the main thread, so an adapter built earlier keeps the old list until shows()
     * runs.
     */
    private List<ContentNode> cnList;
    private Device ldevice = null;
    /**
     * Created in onCreate only when the application has a media server; onBackPressed checks it
     * for null.
     */
    private shareData sdata;
    private ListView folderView = null;
    private TextView tv_path, tv_main_title;
    private static AlertDialog alog;
    /**
     * Main-thread handler that shareDataThread uses both to post the list swap and to signal a
     * redraw.
     */
    private Handler handle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The keep-screen-on preference defaults to true, so the flag is set unless the user
        // turned it off.
        if (sharedData.getDefault(this).getBoolean("keepscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_mediaserver);
        this.mContext = this;

        cnList = new ArrayList<ContentNode>();
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_path = (TextView) findViewById(R.id.tv_path);

        folderView = (ListView) findViewById(R.id.lv_files);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sdata.Click(position);
            }
        });

        findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // The handler must exist before shareData is built, since the first fetch posts to it.
        initHandle();
        setTheme();

        rmapplication app = (rmapplication) this.getApplication();
        mController = app.getmController();
        ldevice = app.getMediaServer();

        if (ldevice != null)
            tv_main_title.setText(ldevice.getFriendlyName());

        // The constructor draws the still-empty list and the root path at once; get_data then
        // fetches the root's children in the background.
        if (ldevice != null) {
            sdata = new shareData(this, ldevice);
            sdata.get_data();
        }
    }

    private void initHandle() {
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 is sent as a fetch starts and does nothing; message 1 follows a
                // finished fetch and redraws.
                switch (msg.what) {
                    case 0:
                        break;
                    case 1:
                        sdata.shows();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setTheme() {
        // A theme name that matches no branch leaves the layout's own background as it is.
        String themeColor = sharedData.getDefault(MediaServerActivity.this).getString("theme", "blue");
        View view = findViewById(R.id.ll_general);
        if (themeColor.equals("blue"))
            view.setBackgroundResource(R.drawable.blue_bg);
        else if (themeColor.equals("red"))
            view.setBackgroundColor(Color.parseColor("#960001"));
        else if (themeColor.equals("dark"))
            view.setBackgroundColor(Color.parseColor("#000000"));
        else if (themeColor.equals("green"))
            view.setBackgroundResource(R.drawable.green_bg);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // With no media server there is nothing to browse back through: back closes the screen.
        if (sdata == null) {
            finish();
            return;
        }
        sdata.back();
    }

    /**
     * Navigation state for one server. sourceid is the container being shown, and "0" is the root.
     * sourceIdStack holds parent IDs and spath holds parent titles. The two are always pushed and popped
     * together, so their sizes match.
     */
    public class shareData {
        private Context mContext;
        private Device ldevice;
        private String sourceid = "0";
        Stack<String> sourceIdStack = new Stack<String>();
        Stack<String> spath = new Stack<String>();
        String resURL;

        public shareData(Context pcontext, Device device) {
            // Resets to the root with both stacks empty; shows() runs while cnList is still empty,
            // so the first frame is a blank list.
            sourceid = "0";
            ldevice = device;
            mContext = pcontext;
            shows();
            sourceIdStack.clear();
            spath.clear();
            show_path();
        }

        private void show_path() {
            // Joins parent titles with "/" after the label, e.g. stacks holding Music then Rock
            // give ": Music/Rock"; at the root only the label and ": " show.
            tv_path.setText(getString(R.string.dlna_path) + ": ");
            for (int i = 0; i < spath.size(); i++) {
                tv_path.append(spath.get(i));
                if (i != spath.size() - 1)
                    tv_path.append("/");
            }
        }

        public void shows() {
            // A new adapter is built each time because cnList now points to a new list object, and
            // an older adapter would still hold the previous one.
            ShareAdapter sa = new ShareAdapter(mContext, cnList);
            folderView.setAdapter(sa);
        }

        /**
         * Runs on shareDataThread because browse blocks on the network. Children with ID "0" are
         * dropped so the root never lists itself. The new list replaces cnList on the main thread.
         */
        public void get_data_from_internet() {
            ContainerNode cnode = mController.browse(ldevice, sourceid, false);

            final List<ContentNode> nodes = new ArrayList<ContentNode>();

            for (int i = 0; i < cnode.getNContentNodes(); i++) {
                ContentNode conode = cnode.getContentNode(i);
                if (!conode.getID().equals("0"))
                    nodes.add(conode);
            }
            // Posting keeps every write to cnList on the main thread; the message 1 sent after it
            // is queued later, so shows() sees the new list.
            handle.post(new Runnable() {
                @Override
                public void run() {
                    cnList = nodes;
                }
            });
        }

        public void get_data() {
            new shareDataThread().start();
        }

        rendererDialog rdialog;

        /**
         * A folder tap descends into it; an item tap opens a dialog to play it here or on a
         * renderer. Positions past cnList's end are ignored, since the list can be swapped between
         * drawing and tapping.
         */
        public void Click(final int current_pos) {

            if (cnList == null)
                return;
            if (current_pos >= cnList.size())
                return;
            if (cnList.get(current_pos).isContainerNode()) {
                // Save the current container before switching, so back() can return to it.
                sourceIdStack.push(sourceid);
                sourceid = cnList.get(current_pos).getID();
                spath.push(cnList.get(current_pos).getTitle());
                get_data();
                // The path label changes at once, while the rows change only when the background
                // browse finishes.
                show_path();
            } else if (cnList.get(current_pos).isItemNode()) {

                // Only the first resource is used; an item without one, or with an empty URL, does
                // nothing on tap.
                final ResourceNode resNode = ((ItemNode) cnList.get(current_pos)).getFirstResource();
                if (resNode == null)
                    return;

                resURL = resNode.getURL();
                if (resURL == null || resURL.length() <= 0)
                    return;

                final String upnpclass = cnList.get(current_pos).getUPnPClass();
                resNode.setResType(upnpclass);
                resNode.setResTitle(cnList.get(current_pos).getTitle());

                rdialog = new rendererDialog(mContext);
                ArrayList<String> rendererslist = new ArrayList<String>();

                // Renderer names are added in this list's own order, and the render branch below
                // reads gDeviceRenderList at pos.
                final DeviceList gDeviceRenderList = mController.getRendererDeviceList();
                for (int i = 0; i < gDeviceRenderList.size(); i++)
                    rendererslist.add(gDeviceRenderList.getDevice(i).getFriendlyName());
                rdialog.setRendersList(rendererslist);
                rdialog.setRenderClickListener(new rendererDialog.rendererClickListener() {
                    @Override
                    public void onClick(String operation, int pos) {
                        rdialog.dismiss();
                        if (operation.equals("localplay")) {
                            try {
                                final Intent intent = new Intent();
                                Uri tmpUri = Uri.parse(resURL);

                                if (resNode.isAudioClass(upnpclass))
                                    intent.setDataAndType(tmpUri, "audio/*");
                                else if (resNode.isImageClass(upnpclass))
                                    intent.setDataAndType(tmpUri, "image/*");
                                else if (resNode.isVideoClass(upnpclass))
                                    intent.setDataAndType(tmpUri, "video/*");
                                else
                                    intent.setDataAndType(tmpUri, "*/*");
                                intent.setAction(Intent.ACTION_VIEW);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, MediaServerActivity.this.getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                            }
                        } else if (operation.equals("render")) {
                            // Stores the chosen renderer, the whole current list and the tapped
                            // index in the application object, then opens MediaRenderActivity with
                            // request code 105.
                            Device renderer = gDeviceRenderList.getDevice(pos);
                            rmapplication app = (rmapplication) MediaServerActivity.this.getApplication();
                            app.setDevice(renderer);
                            app.setPlaynode(cnList);
                            app.setPlayPosition(current_pos);

                            Intent intent = new Intent(mContext, MediaRenderActivity.class);
                            MediaServerActivity.this.startActivityForResult(intent, 105);
                            MediaServerActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }

                    }
                });
                rdialog.show();
            }
        }

        public void back() {
            // At the root, back leaves the screen with the slide-right animation; anywhere else it
            // moves up one level.
            if (sourceid.equals("0")) {
                MediaServerActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                // A non-root ID with no saved parent has nowhere to go back to, so nothing
                // happens.
                if (sourceIdStack.empty())
                    return;
                sourceid = sourceIdStack.pop();
                spath.pop();

                get_data();
                show_path();
            }
        }
    }

    public class shareDataThread extends Thread {
        public void run() {
            try {
                // If the browse throws, message 1 is never sent and the previous rows stay on
                // screen.
                handle.sendEmptyMessage(0);
                sdata.get_data_from_internet();
                handle.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapts one fixed list of server nodes to rows; a new adapter is made for each new list
     * instead of updating this one.
     */
    public class ShareAdapter extends BaseAdapter {
        private List<ContentNode> llist;
        private Context mContext;
        private LayoutInflater mInflater;

        public ShareAdapter(Context context, List<ContentNode> cnList) {
            llist = cnList;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return llist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the node; the click path indexes cnList itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vlist_files, null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            TextView title = (TextView) convertView.findViewById(androidx.core.R.id.title);

            String name = llist.get(position).getTitle();
            int len = name.length();
            // Long titles keep their first 27 and last 7 characters around "...", so a
            // 40-character title shows as 37 characters and keeps its tail, such as an extension.
            if (len > 35) {
                name = name.substring(0, 27) + "..." + name.substring(len - 7, len);
            }
            title.setText(name);

            // Rows are recycled, so a thumbnail request still running for this ImageView's earlier
            // row is cancelled before the new icon is set.
            Picasso.get().cancelRequest(img);
            if (llist.get(position).isContainerNode())
                img.setImageResource(R.drawable.ic_folder_black_24dp);
            else {
                ResourceNode resNode = ((ItemNode) llist.get(position)).getFirstResource();
                String upnpclass = llist.get(position).getUPnPClass();
                if (resNode != null) {
                    // Image items get a 168x128 center-cropped thumbnail fetched from the server
                    // URL; other classes get a fixed icon, and items without a resource get the
                    // generic one.
                    if (resNode.isImageClass(upnpclass)) {
                        Picasso.get().load(resNode.getURL()).resize(168, 128).centerCrop().into(img);
                    } else if (resNode.isAudioClass(upnpclass))
                        img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                    else if (resNode.isVideoClass(upnpclass))
                        img.setImageResource(R.drawable.ic_movie_black_24dp);
                    else
                        img.setImageResource(R.drawable.ic_content_paste_black_24dp);
                } else
                    img.setImageResource(R.drawable.ic_content_paste_black_24dp);
            }

            return convertView;
        }
    }
}
