/*
 * Browses the phone's own storage, starting from /sdcard, and plays a chosen file through an HTTP
 * URL on LocalFileServer.PORT at this device's Wi-Fi address. FilesData keeps the current folder,
 * refills the shared lfiles list and sets a fresh FilesAdapter on each move. The renderer button
 * chooses between local play and a remote renderer. The choice is kept in isLocalPlay and, for a
 * renderer, in the application object. The application's browse-top flag is set true on create and
 * by back at /sdcard, and false when a folder is entered.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melverix.DLNA.LocalFileServer;
import com.melverix.DLNA.activity.LocalRenderActivity;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.cybergarage.util.HomeMediaUtils;

public class LocalServerFragment extends Fragment implements View.OnClickListener {
    private Activity mContext;
    private TextView tv_path;
    private ListView folderView = null;
    private View ll_renderer;
    private MediaController mController = null;
    private FilesData fdata;
    /**
     * Files of the current folder, shared with the adapter; show_files clears and refills this
     * same list in place.
     */
    private List<File> lfiles = new ArrayList<File>();
    private Handler handle;
    /**
     * True until a renderer is picked; choosing "Local play" sets it back to true.
     */
    private boolean isLocalPlay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        rmapplication app = (rmapplication) mContext.getApplication();

        mController = app.getmController();
        // Browsing opens at the top folder, so the flag starts true.
        app.setBrowseTop(true);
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
                DeviceList gDeviceRenderList = mController.getRendererDeviceList();

                // Entry 0 is local play, so renderer i sits at index i + 1; the click handler
                // undoes that offset with which - 1.
                final String items[] = new String[gDeviceRenderList.size() + 1];
                items[0] = "Local play";
                for (int i = 0; i < gDeviceRenderList.size(); i++)
                    items[i + 1] = gDeviceRenderList.getDevice(i).getFriendlyName();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Choice renderer:").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            isLocalPlay = true;
                        else {
                            isLocalPlay = false;
                            // The renderer list is read again at click time, and the index points
                            // at the device that was shown only while that list is unchanged.
                            Device renderer = mController.getRendererDeviceList().getDevice(which - 1);
                            rmapplication app = (rmapplication) mContext.getApplication();
                            app.setDevice(renderer);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        tv_path = (TextView) view.findViewById(R.id.tv_path);

        folderView = (ListView) view.findViewById(R.id.lv_files);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fdata.click(position);
            }
        });

        // Browsing always starts from /sdcard; back() compares against the same string to detect
        // the top.
        fdata = new FilesData(new File("/sdcard"), getActivity());
        fdata.show_files();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    public void onBackPressed() {
        // At the top this only sets the browse-top flag and stays put; anywhere else it lists the
        // parent folder.
        fdata.back();
    }

    public boolean if_image(String fname) {
        // The extension is the text after the last dot, lowercased, so "Photo.JPG" gives "jpg";
        // with no dot at all, lastIndexOf returns -1 and the whole string is compared.
        String v = fname.substring(fname.lastIndexOf(".") + 1).toLowerCase();
        if (v.compareTo("png") == 0 ||
                v.compareTo("jpg") == 0 ||
                v.compareTo("gif") == 0 ||
                v.compareTo("jpeg") == 0 ||
                v.compareTo("bmp") == 0 ||
                v.compareTo("jpe") == 0)
            return true;
        else
            return false;
    }

    private boolean if_audio(String fname) {
        String v = fname.substring(fname.lastIndexOf(".") + 1).toLowerCase();
        if (v.compareTo("mp3") == 0 ||
                v.compareTo("wma") == 0 ||
                v.compareTo("m3u") == 0 ||
                v.compareTo("m4a") == 0 ||
                v.compareTo("m4b") == 0 ||
                v.compareTo("midi") == 0 ||
                v.compareTo("mid") == 0)
            return true;
        else
            return false;
    }

    private boolean if_video(String fname) {
        String v = fname.substring(fname.lastIndexOf(".") + 1).toLowerCase();
        if (v.compareTo("3gpp") == 0 ||
                v.compareTo("3gp") == 0 ||
                v.compareTo("avi") == 0 ||
                v.compareTo("rm") == 0 ||
                v.compareTo("rmvb") == 0 ||
                v.compareTo("mov") == 0 ||
                v.compareTo("mp4") == 0 ||
                v.compareTo("mpeg") == 0 ||
                v.compareTo("mpe") == 0 ||
                v.compareTo("wmv") == 0 ||
                v.compareTo("asf") == 0 ||
                v.compareTo("flv") == 0 ||
                v.compareTo("m4v") == 0 ||
                v.compareTo("mkv") == 0)
            return true;
        else
            return false;
    }

    /**
     * Holds the folder being shown; the rows themselves live in the fragment's lfiles.
     */
    public class FilesData {
        private Context mContext;
        private File curFile;

        public FilesData(File folder, Context pcontext) {
            curFile = folder;
            mContext = pcontext;

            tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());
        }

        /**
         * Clears the list first. If listFiles returns null (unreadable or not a directory), the
         * list is shown empty.
         */
        private void show_files() {
            lfiles.clear();
            File[] files = curFile.listFiles();
            if (files == null)
                files = new File[0];

            // Sorted by File's natural order, which compares paths, and then names starting with a
            // dot are dropped.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith("."))
                    continue;
                lfiles.add(files[i]);
            }
            // A fresh adapter after each refill makes the ListView redraw from the refilled list.
            FilesAdapter sa = new FilesAdapter(mContext, lfiles);
            folderView.setAdapter(sa);
        }

        public void back() {
            // Exact string match: only the starting path counts as the top, and any other path
            // steps up to its parent.
            if (curFile.getPath().equals("/sdcard")) {
                rmapplication app = (rmapplication) LocalServerFragment.this.getActivity().getApplication();
                app.setBrowseTop(true);
            } else {
                curFile = curFile.getParentFile();
                show_files();
                tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());
            }
        }

        public void click(final int fpos) {
            // For a folder, update the path label, mark that the list is below the top, then list
            // the new folder.
            if (lfiles.get(fpos).isDirectory()) {
                curFile = lfiles.get(fpos);
                tv_path.setText(getString(R.string.dlna_path) + ": " + curFile.getPath());

                rmapplication app = (rmapplication) LocalServerFragment.this.getActivity().getApplication();
                app.setBrowseTop(false);
                show_files();
            } else {
                HomeMediaUtils hmu = new HomeMediaUtils();
                String ipAddress = hmu.wifiAddress();
                // Without a Wi-Fi address no URL can be built, so the tap does nothing.
                if (ipAddress == null) {
                    return;
                }
                // The full path follows "filename=", URL-encoded, so "/sdcard/a b.mp3" becomes
                // "%2Fsdcard%2Fa+b.mp3".
                final String render_play_url = "http://" + ipAddress + ":" + LocalFileServer.PORT + "/" + "filename" + "=" + URLEncoder.encode(lfiles.get(fpos).getPath());
                Log.i("render to play URL:", render_play_url);

                if (isLocalPlay) {
                    try {
                        Intent intent = new Intent();
                        Uri tmpUri = Uri.parse(render_play_url);

                        if (if_audio(lfiles.get(fpos).getPath()))
                            intent.setDataAndType(tmpUri, "audio/*");
                        else if (if_image(lfiles.get(fpos).getPath()))
                            intent.setDataAndType(tmpUri, "image/*");
                        else if (if_video(lfiles.get(fpos).getPath()))
                            intent.setDataAndType(tmpUri, "video/*");
                        else
                            intent.setDataAndType(tmpUri, "*/*");
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, LocalServerFragment.this.getString(R.string.dlna_no_app_play), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Renderer mode passes the whole folder list and the tapped index through the
                    // application object to LocalRenderActivity, with request code 105.
                    rmapplication app = (rmapplication) LocalServerFragment.this.getActivity().getApplication();
                    app.setPlayFiles(lfiles);
                    app.setPlayPosition(fpos);

                    Intent intent = new Intent(mContext, LocalRenderActivity.class);
                    LocalServerFragment.this.startActivityForResult(intent, 105);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        }
    }

    /**
     * Rows for local files; it holds the same list object as lfiles.
     */
    public class FilesAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        List<File> llist;

        public FilesAdapter(Context context, List<File> files) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            llist = files;
        }

        @Override
        public int getCount() {
            return llist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the File.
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

            String name = llist.get(position).getName();
            int len = name.length();
            // Same shortening as the server list: names over 35 characters keep 27 leading and 7
            // trailing characters.
            if (len > 35) {
                name = name.substring(0, 27) + "..." + name.substring(len - 7, len);
            }

            title.setText(name);

            // Cancel any thumbnail load left over from this recycled row before setting the new
            // icon.
            Picasso.get().cancelRequest(img);
            if (llist.get(position).isDirectory())
                img.setImageResource(R.drawable.ic_folder_black_24dp);
            else {
                if (if_image(llist.get(position).getPath())) {
                    // Images load straight from the file, with a placeholder shown until the
                    // 168x128 crop is ready.
                    Picasso.get().load(llist.get(position))
                            .placeholder(R.drawable.ic_panorama_black_24dp)
                            .resize(168, 128).centerCrop().into(img);
                } else if (if_audio(llist.get(position).getPath()))
                    img.setImageResource(R.drawable.ic_audiotrack_black_24dp);
                else if (if_video(llist.get(position).getPath()))
                    img.setImageResource(R.drawable.ic_movie_black_24dp);
                else
                    img.setImageResource(R.drawable.ic_content_paste_black_24dp);
            }

            return convertView;
        }
    }
}
