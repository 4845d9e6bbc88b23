/*
 * Browses the connected computer's file system, starting from a base directory passed in the
 * intent. shareData keeps the current path as a stack of names. A shareDataThread sends
 * "fileexplorer <path>", reads the reply, and hands the parsed listing to the UI handler, which
 * replaces cnList and rebinds the ListView. Tapping a directory pushes its name and fetches again.
 * Tapping a file sends "openfile" with its full path. Back pops one level, or closes the screen
 * once only the base is left. The isgetting flag blocks taps and going up while a fetch is
 * running.
 */
package com.melverix.wifimousefree.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.FloatView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileActivity extends Activity implements View.OnClickListener {
    //folder view container
    private ListView folderView;
    //a list to store view info
    private List<filenode> cnList=new ArrayList<filenode>();
    /**
     * Replaced by the intent's "base" extra. A missing or empty extra falls back to "/".
     */
    private String baseDirectory="/";
    /**
     * One listing entry, a name plus whether it is a directory.
     */
    public class filenode
    {
        private String name;
        private boolean directory;
        public String getName(){return name;}
        public void setName(String name){this.name=name;}
        public boolean isDirectory(){return directory;}
        public void setDirectory(boolean directory){this.directory=directory;}
    }
    /**
     * True from get_data until handler message 1. Click and back check it so a second fetch cannot
     * start.
     */
    private boolean isgetting=false;
    private Handler handle;
    private TextView tv_path;
    private ProgressDialog progressDialog;
    private Activity mContext;
    private shareData sdata;
    private TextView tv_main_title;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(this.getIntent()!=null)
        {
            baseDirectory=this.getIntent().getStringExtra("base");
        }
        if(baseDirectory==null || baseDirectory.length()==0)
        {
            baseDirectory="/";
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(sharedData.getDefault(this).getBoolean("keepscreen",true))
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fileexplor);
        mContext=this;
        tv_main_title=(TextView)this.findViewById(R.id.tv_main_title);
        tv_path=(TextView)this.findViewById(R.id.tv_path);
        folderView=(ListView)this.findViewById(R.id.lv_files);
        // Taps are handed to shareData, which decides between opening a directory and opening a
        // file.
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                sdata.Click(position);
            }
        });
        this.findViewById(R.id.bt_media_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                FileActivity.this.finish();
                FileActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // The handler must exist before shareData starts its fetch thread. tv_path must be found
        // first too, since the shareData constructor writes the path into it.
        initHandle();
        setTheme();
        // Hides the floating view while browsing.
        FloatView.getDefault(this).hide();
        sdata=new shareData(this,baseDirectory);
        sdata.get_data();

    }
    private void initHandle()
    {
        // 0 marks a fetch in progress and shows a progress dialog. 1 dismisses it, swaps in the
        // listing it carries and rebinds the list. The fetch thread sends 0 before the request and
        // 1 after it.
        handle=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 0:
                        isgetting=true;
                        // Each fetch gets a new dialog, which message 1 dismisses.
                        progressDialog=new ProgressDialog(mContext);
                        progressDialog.setMessage(getString(R.string.app_name));
                        progressDialog.show();
                        break;
                    case 1:
                        isgetting=false;
                        progressDialog.dismiss();
                        // The fetch thread always sends a List<filenode> here, so the cast holds.
                        cnList=(List<filenode>)msg.obj;
                        sdata.shows();
                        break;
                }
            }
        };
    }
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
    }
    @Override
    public void onBackPressed()
    {
        // super is not called, so back only closes the screen through shareData.back when at the
        // base directory.
        sdata.back();
    }
    @Override
    public void onClick(View view)
    {
    }
    /**
     * Runs the network fetch off the UI thread. It signals the start with message 0 and delivers
     * the result with message 1.
     */
    public class shareDataThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                handle.sendEmptyMessage(0);
                // get_data_from_internet runs on this thread, and its list travels as the message
                // object.
                handle.obtainMessage(1, sdata.get_data_from_internet()).sendToTarget();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Owns the path stack and turns it into requests. It runs on the UI thread, except for
     * get_data_from_internet.
     */
    public class shareData
    {
        //paths
        Stack<String> spath=new Stack<String>();
        //context passed in by the outer activity
        private Context mContext;
        //constructor
        public shareData(Context context,String path)
        {
            this.mContext=context;
            spath.clear();
            spath.push(path);
            show_path();
        }
        private void show_path()
        {
            tv_path.setText(getString(R.string.dlna_path)+": ");
            tv_path.append(getPath());
        }
        /**
         * Joins the stack with "/", but adds none after a "/" entry. For example, ["/", "Users",
         * "me"] gives "/" + "Users/" + "me" = "/Users/me".
         */
        private String getPath()
        {
            String result="";
            for(int i=0;i<spath.size();i++)
            {
                result+=spath.get(i);
                if(i!=spath.size()-1 && !spath.get(i).equals("/"))
                {
                    result+="/";
                }
            }
            return result;
        }
        public void shows()
        {
            // The adapter gets a copy of the listing that the last fetch handed to the UI thread.
            folderView.setAdapter(new ShareAdapter(mContext,new ArrayList<filenode>(cnList)));
        }
        public void get_data()
        {
            // Set at once, so a tap or back before the progress dialog shows starts no second fetch.
            isgetting=true;
            shareDataThread sdt=new shareDataThread();
            sdt.start();
        }
        //request the listing of the current path from the connected computer; it is built in a
        //list of its own, which the fetch thread hands to the UI thread
        private List<filenode> get_data_from_internet()
        {
            List<filenode> fetched=new ArrayList<filenode>();
            OutputStream os=sharedData.getDefault(mContext).getOutStream();
            InputStream is=sharedData.getDefault(mContext).getInputStream();
            int len;
            try
            {
                //discard any pending input before sending the request
                if((len=is.available())>0) {
                    // Reads and drops whatever is already waiting, so leftovers from earlier
                    // traffic are not taken as part of this reply.
                    byte[] data=new byte[is.available()];
                    len=is.read(data, 0, is.available());
                }
                os.write(("fileexplorer "+getPath()+"\n").getBytes());
                os.flush();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // Polls every 100 ms and stops once the text ends with a newline. It gives up after 20
            // empty polls, about 2 seconds; the count is not reset when data arrives. A read error
            // ends it too.
            int count=0;
            String rec="";
            while(true)
            {
                try
                {
                    len=is.available();
                    if(len>0)
                    {
                        byte[] chunk=new byte[len];
                        if(is.read(chunk,0,len)>0)
                        {
                            rec+=new String(chunk,"UTF-8");
                        }
                        if(rec.endsWith("\n"))
                            break;
                    }
                    else if(count<20)
                    {
                        Thread.sleep(100);
                        count++;
                    }
                    else
                        break;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    break;
                }
            }
            // Drops the last two characters, then splits on carriage returns. For example,
            // "fa.txt\rdDocs\r\n" becomes entries "fa.txt" and "dDocs", which give file "a.txt"
            // and directory "Docs". Any first letter other than 'f' marks a directory. A reply of
            // 2 characters or fewer gives an empty list.
            if(rec.length()>2)
            {
                String[] entries=rec.substring(0,rec.length()-2).split("\r");
                for(int i=0;i<entries.length;i++)
                {
                    if(entries[i].length()!=0)
                    {
                        filenode node=new filenode();
                        node.setName(entries[i].substring(1));
                        if(entries[i].charAt(0)=='f') {
                            node.setDirectory(false);
                        }
                        else
                        {
                            node.setDirectory(true);
                        }
                        fetched.add(node);
                    }
                }
            }
            return fetched;
        }
        public void Click(int pos)
        {
            // Taps while a listing is being fetched are ignored.
            if(cnList==null || isgetting)
                return;
            // A position past the current listing is ignored.
            if(pos>=cnList.size())
                return;
            if(cnList.get(pos).isDirectory())
            {
                // The path changes at once, so the label and the request both use the new
                // directory.
                spath.push(cnList.get(pos).getName());
                get_data();
                show_path();
            }
            else
            {
                OutputStream os=sharedData.getDefault(mContext).getOutStream();
                try {
                    // Sends "openfile <path>/<name>". For example, "/Users/me" and "a.txt" give
                    // "openfile /Users/me/a.txt", and "/" gives "openfile /a.txt".
                    String path=getPath();
                    os.write(("openfile " + path+(path.endsWith("/")?"":"/")+cnList.get(pos).getName() +"\n").getBytes());
                    os.flush();
                }
                catch(Exception ex)
                {

                }
            }
        }
        public void back()
        {
            // A size of 1 means only the base directory is left. It is never popped. While a
            // listing is being fetched, going up waits for it.
            if(spath.size()==1)
            {
                // The base directory is the only element left, so back leaves the screen with the
                // slide-right animation.
                FileActivity.this.finish();
                FileActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            else if(!isgetting)
            {
                spath.pop();
                get_data();
                show_path();
            }
        }


    }
    /**
     * Binds a snapshot of the listing, so later changes to cnList do not change the rows until
     * shows() runs again.
     */
    public class ShareAdapter extends BaseAdapter
    {

            private LayoutInflater mInflater;
            private List<filenode> llist;
            private Context mContext;
            public ShareAdapter(Context c, List<filenode> fn)
            {
                this.llist=fn;
                this.mContext=c;
                mInflater=LayoutInflater.from(mContext);
            }
            @Override
            public int getCount()
            {
                return llist.size();
            }

            @Override
            public Object getItem(int pos)
            {
                // Returns the position rather than the filenode.
                return pos;
            }

            @Override
            public long getItemId(int pos)
            {
                return pos;
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent)
            {
                if(convertView==null)
                {
                    // convertView is reused when given, so each row's icon and title are set again
                    // below.
                    convertView=mInflater.inflate(R.layout.vlist_files, null);
                }
                ImageView img=(ImageView)convertView.findViewById(R.id.img);
                TextView title=(TextView)convertView.findViewById(R.id.title);
                title.setText(llist.get(pos).getName());
                // Directories get the folder icon, and everything else gets the file icon.
                if(llist.get(pos).isDirectory())
                {
                    img.setImageResource(R.drawable.ic_folder_black_24dp);
                }
                else
                {
                    img.setImageResource(R.drawable.ic_content_paste_black_24dp);
                }
                return  convertView;
            }
    }
}
