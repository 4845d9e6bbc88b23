/*
 * Shows a grid of the applications the connected computer reports, next to a touchpad area and a
 * gesture overlay that send input to that computer. onCreate lays out the views, builds the
 * UI-thread handler, wires the touchpad, and then starts the dock thread. That thread sends
 * "get_dock_info" and parses the JSON array in the reply. For each entry it asks for the icon with
 * "get_icon", decodes the Base64 PNG that comes back, and posts the finished App to the handler.
 * The handler changes the adapter's list on the UI thread. Tapping a grid item sends "launch" with
 * that app's bundle id through the same sender the touchpad uses.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.MoreGestures;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.util.touchpadTouch;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Applications extends Activity {
    //the context of the current activity
    private Context mContext;
    //the app list
    private RecyclerView mAppList;
    //the app list adapter
    private AppAdapter mAppAdapter;
    //what system does the pc is running
    private int isystem=0;
    //create gestures
    private GestureOverlayView gestures;
    //show the gestures
    private Button bt_show_gesture;
    //a handler
    private Handler handler;
    //normal send string
    private sender senderImp;
    //touch pad
    private touchpadTouch touchpad;
    private View imgtouch;
    //getDock info
    private getDockinfo gdinfo;
    //flag
    private boolean isDestroy=false,isrunning=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // window content already exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(sharedData.getDefault(this).getBoolean("keepscreen",true))
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext=Applications.this;
        setContentView(R.layout.fragment_application);
        // onViewCreated must run first. It finds imgtouch, which setTouchEvent attaches the
        // listener to, and it creates the handler, which the dock thread posts to as soon as it
        // starts.
        onViewCreated();
        setTouchEvent();
        gdinfo=new getDockinfo();
        gdinfo.start();
    }

    /**
     * Maps the "theme" preference to a background, where "red" uses the gold drawable. Any other
     * value leaves the layout's own background. It is called from onResume, so a theme changed
     * elsewhere shows on return.
     */
    private void setTheme()
    {
        View v=this.findViewById(R.id.ll_general);
        String sType=sharedData.getDefault(this).getString("theme", "blue");
        if(sType.equals("blue"))
        {
            v.setBackgroundResource(R.drawable.blue_bg);
        }
        else if(sType.equals("red"))
        {
            v.setBackgroundResource(R.drawable.gold_bg);
        }
        else if(sType.equals("dark"))
        {
            v.setBackgroundColor(Color.parseColor("#000000"));
        }
        else if(sType.equals("green"))
        {
            v.setBackgroundResource(R.drawable.green_bg);
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        setTheme();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The wait loops check the stop flag; the thread ends at the next one it reaches.
        gdinfo.setStop();
        isDestroy=true;
    }
    /**
     * The handler is built on the UI thread, so its messages run there. 1 rebuilds the touch
     * listener, 2 appends the app it carries (if any) and refreshes the grid, 3 empties the grid.
     */
    public void handleMessage()
    {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what==1)
                {
                    setTouchEvent();
                }
                else if(msg.what==2)
                {
                    if(msg.obj!=null)
                        mAppAdapter.addItem((App)msg.obj, mAppAdapter.getItemCount());
                    mAppAdapter.notifyDataSetChanged();
                }
                else if(msg.what==3)
                {
                    mAppAdapter.clear();
                    mAppAdapter.notifyDataSetChanged();
                }
            }
        };
    }
    /**
     * Builds a fresh sender for the current system and output stream. If getting the stream
     * throws, the sender is kept without a socket. The new touchpad replaces the previous touch
     * listener, and message 1 runs this again to rebuild it.
     */
    public void setTouchEvent()
    {
        isystem=((rmapplication) getApplication()).getComputerSystem();
        senderImp=new sender(this,isystem);
        OutputStream os;
        try
        {
            os=sharedData.getDefault(this).getOutStream();
            senderImp.setSocket(os);
        }
        catch(Exception ex)
        {

        }
        touchpad=new touchpadTouch(isystem);
        touchpad.setSender(senderImp);
        imgtouch.setOnTouchListener(touchpad);
    }
    public void onViewCreated()
    {
            imgtouch=this.findViewById(R.id.mac_touchpad_view);
            handleMessage();
            mAppList = (RecyclerView) findViewById(R.id.rv_app_grid);
            // Six columns per row.
            mAppList.setLayoutManager(new GridLayoutManager(Applications.this,6));
            mAppAdapter = new AppAdapter(this);
            mAppList.setAdapter(mAppAdapter);
            gestures = (GestureOverlayView) findViewById(R.id.gesture_overlay_view_test);
            bt_show_gesture = (Button) findViewById(R.id.bt_show_gesture);
            bt_show_gesture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button toggles the overlay between VISIBLE and GONE. Any other state
                    // counts as visible and is hidden.
                    if (gestures.getVisibility() == View.GONE) {
                        gestures.setVisibility(View.VISIBLE);
                    } else {
                        gestures.setVisibility(View.GONE);
                    }
                }
            });
            gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    // Reads senderImp at the moment of the gesture, so a sender rebuilt by
                    // setTouchEvent is picked up.
                    MoreGestures.instance(Applications.this).recognizeTouchpad(gesture,senderImp);
                }
            });
            findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    Applications.this.finish();
                }
        });

    }
    /**
     * A background reader for the dock list and the icons. It shares the connection's streams with
     * the rest of the app and reaches the UI only through the handler.
     */
    private class getDockinfo extends Thread
    {
        private volatile boolean isStop=false;
        public void setStop()
        {
            isStop=true;
        }
        @Override
        public void run()
        {
            isrunning=true;
            InputStream is;
            OutputStream os;
            try
            {
                is=sharedData.getDefault(mContext).getInputStream();
                os=sharedData.getDefault(mContext).getOutStream();
            }
            catch(Exception e)
            {
                isrunning=false;
                return;
            }
            try {
                // The request is one line ended by a newline, and the reply is read until one
                // arrives.
                os.write("get_dock_info\n".getBytes());
                os.flush();
                byte[] chunk = null;
                String received_data="";
                while(!isStop) {
                    if (is.available() > 0) {
                        // Each chunk is sized to what is available at that moment. When nothing is
                        // waiting, the loop sleeps 200 ms and polls again until stop is set.
                        chunk = new byte[is.available()];
                        is.read(chunk, 0, chunk.length);
                        received_data += new String(chunk, "UTF-8");
                        boolean hasNewline=false;
                        // Scans every byte of the chunk for 0x0A. One newline anywhere ends the
                        // read, even if bytes after it were read too.
                        for (int i = 0; i < chunk.length; i++) {
                            if (chunk[i] == 0xA) {
                                hasNewline=true;
                            }
                        }
                        if(hasNewline)
                            break;
                    } else {
                        Thread.sleep(200);
                    }
                }
                // chunk is still null only when nothing arrived before the stop, so parsing is
                // skipped.
                if(chunk!=null) {
                    // The 9 skipped characters are "dock_info" itself, so "dock_info[{...}]"
                    // leaves "[{...}]" for JSONArray. A text that is not a valid array throws, and
                    // the outer catch ends the thread.
                    String arrayText=received_data.substring(received_data.indexOf("dock_info") + 9);
                    JSONArray jarr = new JSONArray(arrayText);
                    if(jarr.length()>0) {
                        // Clearing the list is posted first, so old entries vanish before new
                        // icons arrive. The list itself is only changed on the UI thread.
                        handler.sendEmptyMessage(3);
                        // Each entry must have "Name", "BundleID" and "Running". A missing key
                        // throws JSONException and ends the thread through the outer catch.
                        for (int i = 0; i < jarr.length() && !isStop; i++) {
                            App app = new App();
                            app.setAppName(jarr.getJSONObject(i).getString("Name"));
                            String bundleid = jarr.getJSONObject(i).getString("BundleID");
                            app.setBundleID(bundleid);
                            app.setState(jarr.getJSONObject(i).getBoolean("Running"));
                            // The icon is requested and read one app at a time, so each reply
                            // belongs to the bundle id just sent.
                            os.write(("get_icon " + bundleid + "\n").getBytes());
                            os.flush();
                            String iconReply = "";
                            // Blocks on read until the reply is complete. That is when a chunk
                            // ends in a newline or the collected text holds one. The end of the
                            // stream or a read error stops the thread.
                            while (!isStop) {
                                try {

                                    byte[] buffer = new byte[2048];
                                    // A blocking read of up to 2048 bytes. A count of 0 or less is
                                    // treated as the end of the stream.
                                    int count = is.read(buffer);
                                    if (count <= 0) {
                                        isStop = true;
                                        break;
                                    }
                                    if (buffer[count - 1] == 0xA) {
                                        iconReply += new String(buffer, 0, count);
                                        break;
                                    }
                                    iconReply += new String(buffer, 0, count);
                                    if (iconReply.contains("\n"))
                                        break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isStop = true;
                                }
                            }
                            //reply is "icon <bundleid> png " followed by base64 png data
                            String prefix = "icon " + bundleid + " png ";
                            int prefixLength = prefix.length();
                            // The lengths are compared in bytes. With bundle id "com.x", the
                            // prefix "icon com.x png " is 15 bytes, so a reply of 15 bytes or
                            // fewer leaves the icon null.
                            byte[] replyBytes = iconReply.getBytes();
                            int replyLength = replyBytes.length;
                            if (replyLength > prefixLength) {
                                byte[] recdata = Base64.decode(replyBytes, prefixLength, replyLength - prefixLength, Base64.DEFAULT);
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                // Dithering is turned off for the decoded icon.
                                opt.inDither = false;
                                app.setAppIcon(BitmapFactory.decodeByteArray(recdata, 0, recdata.length, opt));
                            }
                            // Each item is posted to be appended at the end on the UI thread, so
                            // the grid fills in as icons arrive.
                            handler.obtainMessage(2, app).sendToTarget();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any error in the request, the JSON or an icon decode ends the whole listing.
                // Entries already posted stay in the grid.
                e.printStackTrace();
                isrunning=false;
            }
            isrunning=false;
        }
    }
    /**
     * One dock entry. isrunning here is its own field and separate from the activity's flag of the
     * same name.
     */
    class App {
        String appName;
        Bitmap appIcon;
        boolean isrunning;
        String bundleID;
        public boolean getState(){return isrunning;}
        public void setState(boolean bv){isrunning=bv;}
        public String getBundleID(){ return bundleID;}
        public void setBundleID(String bundleID){ this.bundleID=bundleID;}
        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public Bitmap getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(Bitmap icon) {
            appIcon = icon;
        }
    }

    /**
     * Called after a tap has sent the launch command, with the tapped view and its position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int i);
    }

    /**
     * The grid's data. The dock thread posts its changes to the UI thread through the handler.
     */
    class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

        private Context mContext;
        private List<App> mAppList;
        private OnItemClickLitener mListener;

        private AppAdapter(Context context) {
            mContext = context;
            mAppList = new ArrayList<>();
        }
        /**
         * Only empties the list. Callers must notify the adapter, as handler message 3 does.
         */
        public void clear(){mAppList.clear();}
        public  void setListener(OnItemClickLitener listener) {
            mListener = listener;
        }

        /**
         * Inserts at the given index. The handler passes getItemCount(), which appends at the end.
         */
        public void addItem(App app, int position) {
            mAppList.add(position, app);
        }

        /**
         * Removes the first entry whose name matches exactly. When nothing matches, the list is
         * unchanged.
         */
        public void removeItem(String appName) {
            for (int position = 0; position < mAppList.size(); position++)
                if (mAppList.get(position).getAppName().equals(appName)) { mAppList.remove(position); return; }
        }

        @Override
        public AppAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(Applications.this).inflate(R.layout.app_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AppAdapter.AppViewHolder holder, final int position) {
            // A new listener is set on every bind and captures the position it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A 30 ms vibration when the "vibrate" preference is on, which it is by
                    // default.
                    if(sharedData.getDefault(mContext).getBoolean("vibrate",true))
                    {
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(30);
                    }
                    String bundleid=mAppList.get(position).getBundleID();
                    // For example, bundle id "com.app.notes" sends "launch com.app.notes".
                    senderImp.send_string_message("launch "+bundleid);
                    if (mListener != null) {
                        mListener.onItemClick(holder.itemView, position);
                    }
                }
            });
            try {
                // The icon is null when no usable icon reply came, and setImageBitmap(null) leaves
                // the cell empty.
                holder.mAppIcon.setImageBitmap(mAppList.get(position).getAppIcon());
                // The tag holds the App itself, so the view can be mapped back to its entry.
                holder.itemView.setTag(mAppList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mAppList.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView mAppIcon;

            public AppViewHolder(View itemView) {
                super(itemView);
                mAppIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            }
        }

    }
}
