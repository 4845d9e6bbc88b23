/*
 * Runs a browser remote screen with two parts. A row of buttons sends browser commands (back,
 * home, forward, refresh, zoom, new tab, close tab, open URL) through a sender. Below it, a
 * three-column grid shows saved web shortcuts followed by one add tile. Shortcut names are stored
 * in sharedData as one semicolon-separated "urlnames" string, and each name is also the key under
 * which its URL is saved. The adapter list and that string are kept in the same order: new items
 * are prepended to both, and a deletion rewrites the string from the list.
 */
package com.melverix.wifimousefree.material;

import android.content.Context;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.melverix.wifimousefree.util.sender;
import com.melverix.wifimousefree.util.sharedData;
import com.melverix.wifimousefree.widget.AddItemDialog;
import com.melverix.wifimousefree.widget.CombineButton;
import com.melverix.wifimousefree.widget.openURLRemoteDialog;

import java.util.ArrayList;
import java.util.List;

public class webFragment extends Fragment implements View.OnClickListener {
    private WebItemAdapter mWebItemAdapter;

    private AddItemDialog mAddItemDialog;

    /**
     * View-type ids: 0x1 << 12 is 4096, and OR-ing 0x1 gives 4097, so the two types differ and
     * getItemViewType returns one or the other.
     */
    private final int TYPE_ADD_VIEW = 0x1 << 12;
    private final int TYPE_WEB = 0x1 << 12 | 0x1;

    private sender senderImp;

    /**
     * Stays at the Windows default until setTouchEvent reads the application's system type;
     * onClick uses it to pick the zoom command format.
     */
    private int isystem = Constants.SERVER_TYPE_WINDOWS;


    public webFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_material_web, container, false);
    }

    /**
     * The views and grid are wired first, then senderImp is built; senderImp stays null until
     * setTouchEvent runs, and every send path in onClick and the listeners uses it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreated(view);
        setTouchEvent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reads the computer system type from the application object and creates the sender for it;
     * requireActivity throws if the fragment is not attached.
     */
    public void setTouchEvent() {
        rmapplication application= (rmapplication)requireActivity().getApplication();
        isystem = application.getComputerSystem();
        senderImp = new sender(getActivity(),isystem);
    }



    /**
     * Makes this fragment the click listener for all nine toolbar buttons, then fills the grid
     * adapter from sharedData before attaching it to the RecyclerView.
     */
    public void onViewCreated(View view) {
        ImageView buttonbrowserback = view.findViewById(R.id.bt_back);
        ImageView buttonbrowserhome = view.findViewById(R.id.bt_home);
        ImageView buttonbrowserforward = view.findViewById(R.id.bt_forward);
        ImageView buttonbrowserrefresh = view.findViewById(R.id.bt_refresh);
        ImageView buttonzoomin = view.findViewById(R.id.bt_zoomin);
        ImageView buttonzoomout = view.findViewById(R.id.bt_zoomout);
        ImageView bt_close = view.findViewById(R.id.bt_close);
        ImageView bt_newpage = view.findViewById(R.id.bt_newpage);
        ImageView btn_openremote = view.findViewById(R.id.bt_openremote);
        buttonbrowserback.setOnClickListener(this);
        buttonbrowserhome.setOnClickListener(this);
        buttonbrowserforward.setOnClickListener(this);
        buttonbrowserrefresh.setOnClickListener(this);
        buttonzoomin.setOnClickListener(this);
        buttonzoomout.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        bt_newpage.setOnClickListener(this);
        btn_openremote.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_web_grid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        mWebItemAdapter = new WebItemAdapter(getActivity());
        // The flag defaults to true when missing, so only the first run adds the four default
        // sites and saves their names and URLs; clearing the flag afterwards makes later runs load
        // from urlnames instead.
        boolean firstInstall = sharedData.getDefault(getActivity()).getBoolean("is240firstrun", true);
        if (firstInstall) {
            WebItem sitemYoutube = new WebItem("Youtube");
            sharedData.getDefault(getActivity()).saveString("Youtube","https://www.youtube.com");
            // getItemCount() - 1 equals the list size, so each item is appended just before the
            // add tile: with an empty list the count is 1 and the item goes to 0, then the count
            // is 2 and the next item goes to 1.
            mWebItemAdapter.addItem(sitemYoutube, mWebItemAdapter.getItemCount() - 1);
            WebItem sitemFacebook = new WebItem("Facebook");
            sharedData.getDefault(getActivity()).saveString("Facebook","https://www.facebook.com");
            mWebItemAdapter.addItem(sitemFacebook, mWebItemAdapter.getItemCount() - 1);
            WebItem sitemNetflix = new WebItem("Netflix");
            sharedData.getDefault(getActivity()).saveString("Netflix","https://www.netflix.com");
            mWebItemAdapter.addItem(sitemNetflix, mWebItemAdapter.getItemCount() - 1);
            WebItem sitemWiFiMouse = new WebItem("WiFiMouse");
            sharedData.getDefault(getActivity()).saveString("WiFiMouse","https://www.product-site.example");
            mWebItemAdapter.addItem(sitemWiFiMouse, mWebItemAdapter.getItemCount() - 1);
            // Written in the same order as the appends above, so the stored string matches the
            // grid order.
            sharedData.getDefault(getActivity()).saveString("urlnames","Youtube;Facebook;Netflix;WiFiMouse");
            sharedData.getDefault(getActivity()).saveBoolean("is240firstrun",false);
        } else {
            String urlnames = sharedData.getDefault(getActivity()).getString("urlnames", "");

            // Several names: they are split and appended in stored order, skipping any that
            // contain the excluded label; a skipped name is dropped from urlnames the next time
            // saveNames rewrites it from the list.
            if (urlnames.contains(";")) {
                String[] urlnamearray = urlnames.split(";");
                for (String item : urlnamearray) {
                    WebItem sitem = new WebItem(item);
                    if (!item.contains("Atme Game")) {
                        mWebItemAdapter.addItem(sitem, mWebItemAdapter.getItemCount() - 1);
                    }
                }
            } else {
                // A single name with no separator; an empty string means no saved sites, so only
                // the add tile is shown.
                if (!urlnames.isEmpty()) {
                    WebItem sitem = new WebItem(urlnames);
                    if (!urlnames.contains("Atme Game"))
                        mWebItemAdapter.addItem(sitem, 0);
                }
            }
        }
        recyclerView.setAdapter(mWebItemAdapter);

    }

    @Override
    public void onClick(View view) {
        // Every click except one on a view with the media-back id gives a 20 ms vibration at
        // amplitude 100, unless the vibrate setting is false (it defaults to true).
        if (view.getId()!=R.id.bt_media_back) {
            boolean isvibrate = sharedData.getDefault(getActivity()).getBoolean("vibrate", true);
            if (isvibrate) {
                VibrationEffect effect = VibrationEffect.createOneShot(20, 100);

                Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(effect);
                }
            }
        }

        if (view.getId() == R.id.bt_back) {
            senderImp.send_string_message("browser back");
        } else if (view.getId() == R.id.bt_home) {
            senderImp.send_string_message("browser home");
        } else if (view.getId() == R.id.bt_forward) {
            senderImp.send_string_message("browser forward");
        } else if (view.getId() == R.id.bt_refresh) {
            senderImp.send_string_message("browser refresh");
        } else if (view.getId() == R.id.bt_zoomin) {
            // Mac servers get dedicated zoom calls; other systems get a Ctrl key-combination
            // string.
            if (isystem == Constants.SERVER_TYPE_MAC) {
                senderImp.send_zoomout();
            } else {
                senderImp.send_key("CTRL[+]-");
            }
        } else if (view.getId() == R.id.bt_zoomout) {
            if (isystem == Constants.SERVER_TYPE_MAC) {
                senderImp.send_zoomin();
            } else {
                senderImp.send_key("CTRL[+]+");
            }
        }
        else if (view.getId() == R.id.bt_openremote) {
            // Asks the user for a URL; urlEnter sends it once it is confirmed.
            openURLRemoteDialog dialog = new openURLRemoteDialog(getActivity());
            dialog.setOkClickListener(urlEnter);
            dialog.show();
        } else if (view.getId() == R.id.bt_close) {
            senderImp.send_string_message("browser closetab");
        } else if (view.getId() == R.id.bt_newpage) {
            senderImp.send_string_message("browser newtab");
        }


    }

    /**
     * Sends the typed URL to the computer as a browser openurl command.
     */
    final private openURLRemoteDialog.OkClickListener urlEnter=new openURLRemoteDialog.OkClickListener() {
        @Override
        public void onClick(String url) {
            senderImp.send_string_message("browser openurl " + url);
        }
    };

    /**
     * The add is ignored if either field is empty. Otherwise the item goes to position 0 and its
     * name is prepended to urlnames, so the list and the string keep the same order: adding C to
     * "A;B" stores "C;A;B". The URL is saved under the name as its key, so reusing a name
     * overwrites the earlier URL.
     */
    final private AddItemDialog.OkClickListener okClickListener=new AddItemDialog.OkClickListener() {
        @Override
        public void onClick(String name, String url) {
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {

                WebItem sitem = new WebItem(name);
                mWebItemAdapter.addItem(sitem, 0);
                sharedData.getDefault(getActivity()).saveString(name,url);
                String urlnames = sharedData.getDefault(getActivity()).getString("urlnames", "");

                String update="";
                if (urlnames.isEmpty()){
                    update=name;
                }else {
                    update=name+";"+urlnames;
                }
                sharedData.getDefault(getActivity()).saveString(name,url);
                sharedData.getDefault(getActivity()).saveString("urlnames",update);

            }
        }
    };


    /**
     * The name shown on the grid button; it also serves as the sharedData key of the site's URL.
     */
    static class WebItem {
        String name;
        String url;

        public WebItem(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Backs the grid with mWebItemList plus one trailing add tile: positions 0 to size-1 are web
     * items, and position size is the add tile.
     */
    class WebItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<WebItem> mWebItemList;
        private final Context mContext;

        public WebItemAdapter(Context context) {
            mContext = context;
            mWebItemList = new ArrayList<>();
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // The add tile uses an inflated layout; each web item gets a CombineButton whose first
            // child is given full width and a height of 50 dp.
            if (viewType == TYPE_ADD_VIEW) {
                viewHolder = new AddButtonHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.grid_add_web_item, parent, false));
            } else {
                CombineButton cbtn = new CombineButton(mContext);
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) ScreenUtil.dpToPx(mContext, 50));
                cbtn.getChildAt(0).setLayoutParams(layoutParams);
                viewHolder = new MediaPlayerButtonHolder(cbtn);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is computed again from the holder's current absolute position, and that
            // same position indexes mWebItemList below.
            int viewType = getItemViewType(holder.getAbsoluteAdapterPosition());
            if (viewType == TYPE_ADD_VIEW) {
                AddButtonHolder addItem = (AddButtonHolder) holder;
                // Each tap creates a new dialog and wires okClickListener to it, so a confirmed
                // entry is added to the grid and saved.
                addItem.mAddIv.setOnClickListener(view -> {
                    mAddItemDialog = new AddItemDialog(getActivity());
                    mAddItemDialog.setOkClickListener(okClickListener);
                    mAddItemDialog.show();
                });
            } else if (viewType == TYPE_WEB) {
                MediaPlayerButtonHolder itemBt = (MediaPlayerButtonHolder) holder;
                itemBt.cbtn.setBtnText(mWebItemList.get(holder.getAbsoluteAdapterPosition()).getName());
                itemBt.cbtn.cancelDelete();
                itemBt.cbtn.setCombineBtnClickListener(new CombineButton.CombineButtonClickListener() {
                    @Override
                    public void onClickListener(String text) {

                            // Looks up the URL stored under the button text; if the key is missing
                            // the lookup returns an empty string, and the command is still sent
                            // with it.
                            String url=sharedData.getDefault(getActivity()).getString(text,"");
                        senderImp.send_string_message("browser openurl " + url);

                    }

                    // The binding position is read at click time, so it reflects any shifts from
                    // earlier inserts or removals. The list entry is removed first, then the
                    // name's URL key, and finally saveNames rewrites urlnames from the remaining
                    // list.
                    @Override
                    public void onDeleteListener(String text) {
                        // 删除按钮的点击事件
                        removeData(holder.getBindingAdapterPosition()); // 执行删除操作

                        sharedData.getDefault(getActivity()).remove(text);

                        saveNames();
                    }
                });

                holder.itemView.setTag(mWebItemList.get(holder.getAbsoluteAdapterPosition()));
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile, so the count is never below 1.
            return mWebItemList.size() + 1;
        }

        /**
         * Joins the names in list order with ";" and strips the trailing separator: A and B give
         * "A;B;" and then "A;B". An empty list stores an empty string, which onViewCreated reads
         * as no sites.
         */
        private void saveNames() {
            StringBuilder update = new StringBuilder();
            for (WebItem item : mWebItemList) {
                update.append(item.getName()).append(";");
            }

            if (update.toString().endsWith(";")) {
                update = new StringBuilder(update.substring(0, update.length() - 1));
            }
            sharedData.getDefault(getActivity()).saveString("urlnames",update.toString());
        }

        /**
         * position must lie between 0 and the list size, or ArrayList.add throws. The full-range
         * refresh rebinds every holder, so their listeners read current positions.
         */
        public void addItem(WebItem item, int position) {
            mWebItemList.add(position, item);
            // 通知指定位置插入了数据
            notifyItemInserted(position);
            // 通知其他位置的元素刷新，否则会出现数据显示出错
            notifyItemRangeChanged(0, getItemCount());
        }

        /**
         * position must be a valid list index; NO_POSITION (-1) from a holder that is no longer
         * bound would make remove throw.
         */
        public void removeData(int position) {
            mWebItemList.remove(position); // 直接操作数据列表，移除指定位置的数据
            notifyItemRemoved(position); // 通知RecyclerView数据已移除，实现删除动画
            // 通知其他受影响的 item 更新位置
            notifyItemRangeChanged(0, getItemCount());
        }

        /**
         * Only the slot just past the list is the add tile: with three items, position 3 returns
         * TYPE_ADD_VIEW.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == mWebItemList.size()) {
                return TYPE_ADD_VIEW;
            } else {
                return TYPE_WEB;
            }
        }

        class AddButtonHolder extends RecyclerView.ViewHolder {

            ImageView mAddIv;

            public AddButtonHolder(@NonNull View itemView) {
                super(itemView);
                mAddIv = itemView.findViewById(R.id.iv_add_item);
            }
        }

        class MediaPlayerButtonHolder extends RecyclerView.ViewHolder {

            CombineButton cbtn;

            public MediaPlayerButtonHolder(@NonNull View itemView) {
                super(itemView);
                // The item view is the CombineButton itself, as created in onCreateViewHolder, so
                // the cast holds for TYPE_WEB holders.
                cbtn = (CombineButton) itemView;
            }
        }
    }
}
