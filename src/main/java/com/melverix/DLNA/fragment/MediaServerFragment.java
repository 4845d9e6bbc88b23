/*
 * Browses the folders of a UPnP media server and plays its items, either locally or on a chosen
 * renderer. The media controller and server device come from the application object. shareData
 * keeps the current container id with stacks of parent ids and titles. Its fetch runs on a worker
 * thread, and results go back through a main-thread Handler that swaps cnList and rebinds the
 * ListView. A row click either opens a deeper folder or plays an item. Playback uses a local
 * ACTION_VIEW intent, or stores the list in the application and opens MediaRenderActivity,
 * depending on the renderer picked in a dialog.
 */
package com.melverix.DLNA.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.DLNA.activity.MediaRenderActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class MediaServerFragment extends Fragment implements View.OnClickListener{
    private TextView tv_path;
    /**
     * Created in onCreate on the main thread, so the messages and runnables sent from the browse
     * thread run on the UI thread.
     */
    private Handler handle;
    private Activity mContext;
    private View ll_renderer;

    private MediaController mController;
    /**
     * Server device read from the application; when it is null no shareData is made and nothing is
     * browsed.
     */
    private Device ldevice = null;
    private ListView folderView = null;
    /**
     * Entries of the container being shown; each browse replaces this list as a whole rather than
     * editing it.
     */
    private List<ContentNode> cnList = new ArrayList<>();
    private shareData sdata;
    /**
     * True until a renderer is picked in the dialog; choosing the first entry sets it back to
     * true.
     */
    private boolean isLocalPlay = true;

    public MediaServerFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        initHandle();

        // The controller and server device are read from the application; browse-top starts as
        // true because browsing begins at the root.
        rmapplication mApplication = (rmapplication) mContext.getApplication();
        mController=mApplication.getmController();
        ldevice=mApplication.getMediaServer();
        mApplication.setBrowseTop(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediaserver, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ll_renderer = view.findViewById(R.id.ll_renderer);
        ll_renderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceList list = mController.getRendererDeviceList();
                // The array has one slot more than there are renderers: index 0 is local play and
                // renderer i sits at i+1, so a pick is mapped back with which-1.
                String []items=new String[list.size()+1];
                items[0]="Local play";
                for(int i = 0; i < list.size(); i++)
                {
                    items[1+i] = list.getDevice(i).getFriendlyName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choice renderer:")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which ==0){
                                    isLocalPlay=true;
                                }else{
                                    isLocalPlay=false;
                                    // The renderer list is read again at pick time, and the chosen
                                    // device is stored in the application for later remote play.
                                    Device renderer = mController.getRendererDeviceList().getDevice(which-1);
                                    rmapplication mApplication = (rmapplication) mContext.getApplication();
                                    mApplication.setDevice(renderer);
                                }
                            }
                        });
                builder.create().show();
            }
        });

        tv_path = (TextView) view.findViewById(R.id.tv_path);
        folderView= (ListView) view.findViewById(R.id.lv_files);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                sdata.Click(pos);
            }
        });

        // Browsing starts only when a server is known; the first fetch is for the root id "0".
        if(ldevice != null) {
            sdata = new shareData(mContext, ldevice);
            sdata.get_data();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initHandle(){
        handle = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 0 from the browse thread falls to default and does nothing; message 1
                // rebinds the list after the new entries are in place.
                switch (msg.what) {
                    case 1:
                        sdata.shows();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public class shareDataThread extends Thread {
        @Override
        public void run() {
            try {
                // Sends 0, browses on this thread, then sends 1; if the browse throws, the catch
                // ends the run before message 1, so the list shown stays as it was.
                handle.sendEmptyMessage(0);
                sdata.get_data_from_internet();
                handle.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds rows for a list of content nodes: a folder icon for containers, a Picasso thumbnail
     * for image items and a type icon for other items.
     */
    public class ShareAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<ContentNode> llist;

        public ShareAdapter(Context context, List<ContentNode> aList) {
            llist = aList;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            return llist.size();
        }

        /**
         * Returns the position itself, not the node.
         */
        public Object getItem(int position) {
            return position;

        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = null;
            TextView title = null;

            // Recycled rows are reused, and only a new row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vlist_files, null);

            }
            img = (ImageView) convertView.findViewById(R.id.img);
            title = (TextView) convertView.findViewById(androidx.core.R.id.title);

            // Long titles are shortened to their start and end
            String name_show = llist.get(position).getTitle();
            int len = name_show.length();
            // Example: a 40-character title keeps characters 0 to 26, then "...", then characters
            // 33 to 39, 37 characters in all.
            if (len > 35)
                name_show = name_show.substring(0, 27) + "..."
                        + name_show.substring(len - 7, len);
            title.setText(name_show);
            // A recycled row may still have a pending image load for an earlier node; cancelling
            // it keeps that picture from landing in this row.
            Picasso.get().cancelRequest(img);
            if(llist.get(position).isContainerNode()){
                img.setImageResource(R.drawable.ic_folder_black_24dp);
            }else{
                // Only the first resource of an item decides its icon, and an item with no
                // resource gets the generic icon.
                ResourceNode rNode = ((ItemNode)llist.get(position)).getFirstResource();
                String resType = llist.get(position).getUPnPClass();
                if(rNode != null) {
                    if(rNode.isImageClass(resType))
                        Picasso.get().load(rNode.getURL()).resize(168, 128).centerCrop().into(img);
                    else if(rNode.isAudioClass(resType))
                        img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                    else if(rNode.isVideoClass(resType))
                        img.setImageResource(R.drawable.ic_movie_black_24dp);
                    else
                        img.setImageResource(R.drawable.ic_content_paste_black_24dp);
                }else{
                    img.setImageResource(R.drawable.ic_content_paste_black_24dp);
                }
            }
            return convertView;
        }

    }


    /**
     * Holds the browse position: sourceid is the container shown, sourceIdStack holds its parents'
     * ids and spath their titles, pushed together on entering a folder and popped together on
     * back.
     */
    public class shareData {
        private Context mContext;
        private Device ldevice;
        private String sourceid = "0";
        String resURL;
        Stack<String> sourceIdStack = new Stack<String>();
        Stack<String> spath = new Stack<String>();
        public shareData(Context context, Device device)
        {
            sourceid = "0";
            ldevice = device;
            mContext = context;
            // Binds the current, possibly empty, cnList at once, before any fetch, so the list
            // view has an adapter from the start.
            shows();
            sourceIdStack.clear();
            spath.clear();
            show_path();
        }

        /**
         * Writes the path label, then the folder titles joined by "/" root first, since Stack.get
         * reads in push order; for example, titles Music then Rock give "Music/Rock".
         */
        private void show_path() {
            tv_path.setText(getString(R.string.dlna_path)+": ");
            for (int i = 0; i < spath.size(); i++) {
                tv_path.append(spath.get(i));
                if (i!=spath.size()-1)
                    tv_path.append("/");
            }
        }

        public void shows() {
            folderView.setAdapter(new ShareAdapter(mContext, cnList));
        }

        public void get_data_from_internet() {
            // A new list is filled here and replaces cnList on the main thread, so the adapter and
            // the application keep the list they were given.
            ContainerNode mContainerNode = mController.browse(ldevice, sourceid,false);
            final List<ContentNode> nodes = new ArrayList<>();
            for(int i = 0; i < mContainerNode.getNContentNodes(); i++){
                ContentNode node = mContainerNode.getContentNode(i);
                // Entries carrying the root id "0" are left out of the listing.
                if(node.getID().equals("0"))
                    continue;
                nodes.add(node);
            }
            // This is posted before the thread sends message 1, and both go to the same handler
            // queue in order, so shows() runs after cnList is replaced; swapping the two would
            // show the old list.
            handle.post(new Runnable() {
                @Override
                public void run() {
                    cnList = nodes;
                }
            });
        }

        /**
         * Each call starts its own thread, so several fetches can overlap, and cnList ends as the
         * list posted last.
         */
        public void get_data() {
            new shareDataThread().start();
        }

        public void Click(int position) {
            // Ignores clicks on rows that are no longer in cnList.
            if(cnList == null)
                return;
            if(position >= cnList.size())
                return;
            if(cnList.get(position).isContainerNode()) {
                // The current id is saved before it is replaced so back() can return to it; the
                // path label updates at once while the entries arrive later.
                sourceIdStack.push(sourceid);
                sourceid = cnList.get(position).getID();
                spath.push(cnList.get(position).getTitle());
                get_data();
                show_path();
                rmapplication mApplication = (rmapplication)getActivity().getApplication();
                // Marks that browsing is now below the root.
                mApplication.setBrowseTop(false);
            } else if(cnList.get(position).isItemNode()) {
                ResourceNode rNode = ((ItemNode)cnList.get(position)).getFirstResource();
                if(rNode == null)
                    return;
                // Items with no first resource, or a null or empty URL, are ignored.
                resURL = rNode.getURL();
                if (resURL != null
                        && resURL.length() > 0) {
                    String resType = cnList.get(position).getUPnPClass();
                    // Type and title are set on the resource node before the node list may be
                    // handed on.
                    rNode.setResType(resType);
                    rNode.setResTitle(cnList.get(position).getTitle());

                    if (isLocalPlay) {
                        // startActivity throws when no app handles the data and type, which ends
                        // in the toast.
                        try {
                            Intent intent = new Intent();
                            Uri data = Uri.parse(resURL);
                            // The MIME type follows the UPnP class: audio, image, video, or any
                            // type as the fallback.
                            if (rNode.isAudioClass(resType))
                                intent.setDataAndType(data, "audio/*");
                            else if(rNode.isImageClass(resType))
                                intent.setDataAndType(data, "image/*");
                            else if(rNode.isVideoClass(resType))
                                intent.setDataAndType(data, "video/*");
                            else
                                intent.setDataAndType(data, "*/*");
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext, getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        rmapplication mApplication = (rmapplication)getActivity().getApplication();
                        // The whole listing and the clicked index are stored in the application
                        // before the render screen opens with request code 105.
                        mApplication.setPlaynode(cnList);
                        mApplication.setPlayPosition(position);
                        Intent intent = new Intent(mContext, MediaRenderActivity.class);
                        startActivityForResult(intent, 105);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        }

        public void back()
        {
            // At the root only the browse-top flag is set; popping back to "0" does not set it, so
            // a further back() at the root is what sets it.
            if (sourceid.equals("0"))
            {
                rmapplication mApplication = (rmapplication)getActivity().getApplication();
                mApplication.setBrowseTop(true);
            }else
            if (!sourceIdStack.empty()) {
                sourceid = sourceIdStack.pop();
                spath.pop();
                get_data();
                show_path();
            }
        }
    }

    /**
     * Called from outside the fragment and forwarded to the browse state, which exists only when a
     * server device was found.
     */
    public void onBackPressed() {
        sdata.back();
    }
}
