/*
 * Fetches a list of promoted entries from a remote server and shows them in a one-column list with
 * pull-to-refresh. onViewCreated builds the list, the click handling and a main-thread Handler,
 * then starts the first load 100 ms later. DoRefresh clears the list and sends a GET request whose
 * callbacks pass their outcome to the Handler as a message code. The Handler sends each code to a
 * process method that stops the spinner and, on success, rebuilds the rows. In free builds that
 * are not the media controller, a native ad row is placed after the first entry.
 */
package com.melverix.wifimousefree.material.discovery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.freePaid;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class discoveryFragment extends Fragment {

    /**
     * Carries request outcomes back to the UI thread. It is created in onViewCreated, so DoRefresh
     * must not run before that.
     */
    private Handler handler;
    private SwipeRefreshLayout refresh_layout;
    /**
     * Message "what" codes. The Handler matches them, and DoRefresh's callbacks send them.
     */
    private static final int REFRESH_OK = 1;
    private static final int REFRESH_FAILED = 2;
    private static final int REFRESH_NETWORK_ERROR = 3;
    private discoveryItemAdapter itemAdapter;
    RecyclerView rv_ads;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();


        refresh_layout = view.findViewById(R.id.refresh_layout);

        rv_ads=view.findViewById(R.id.rv_ads);


        // One span in vertical orientation makes the grid a plain single-column list.
        GridLayoutManager manager = new GridLayoutManager(activity, 1);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_ads.setLayoutManager(manager);


        itemAdapter = new discoveryItemAdapter(activity);
        // Gets the type and link of the row whose action text was tapped.
        itemAdapter.setOnItemClickListener(new discoveryItemAdapter.OnItemClickListener() {
            @Override
            public void onClick(String type, String url) {




                    // Type "1" opens the store page for the package named in the link. Type "2"
                    // URL-decodes the link and opens it, and ignores any failure. Type "3" opens
                    // this app's own store page. Without a store app, types 1 and 3 do nothing.
                    // Any other type does nothing.
                    switch (type){
                        case "1":{
                        Intent rating = new Intent();
                        rating.setAction(Intent.ACTION_VIEW);
                        rating.setData(Uri.parse("market://details?id=" + url));
                        try {
                            startActivity(rating);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    }
                    case "2":
                        try {
                            Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    uri);
                            startActivity(intent);
                        }catch (Exception e){

                        }
                        break;

                    case "3":{
                        Intent rating = new Intent(Intent.ACTION_VIEW);
                        Log.i("package name",requireActivity().getPackageName());
                        // Uses the running app's package name, so the link from the server is not
                        // used for this type.
                        rating.setData(Uri.parse("market://details?id=" + requireActivity().getPackageName()));
                        try {
                            startActivity(rating);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    }



                    }


            }
        });
        rv_ads.setAdapter(itemAdapter);


        // The Handler is built on the main thread inside onViewCreated, so the process methods may
        // touch views. Unknown codes fall through, and returning true marks every message as
        // handled.
        handler = new Handler(message->{
            if(message.what == REFRESH_OK){
                process_refresh((JSONArray) message.obj);
            }
            else
            if(message.what == REFRESH_FAILED){
                process_refresh_failed();
            }
            else
            if(message.what == REFRESH_NETWORK_ERROR){
                process_network_failed();
            }
            return true;
        });
        refresh_layout.setColorSchemeColors(ContextCompat.getColor(requireContext(),R.color.colorAccent));
        // A swipe reloads the whole list through the same path as the first load.
        refresh_layout.setOnRefreshListener(this::DoRefresh);

        // The first load is posted rather than called directly, so it runs on the main thread
        // after view setup finishes.
        handler.postDelayed(this::DoRefresh,100);


    }

    private void process_refresh(JSONArray ads) {
        // The spinner is stopped before parsing, so it stops even when parsing throws. The list
        // is cleared here too, so a second response in flight replaces the first, not adds to it.
        refresh_layout.setRefreshing(false);
        itemAdapter.clearAll();
        try {
            // Every entry needs all seven keys. A missing key throws out of the loop, so earlier
            // entries stay shown and later ones are dropped.
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);

                discoveryItem item = new discoveryItem();
                item.setContent(ad.getString("content"));
                item.setSmalltitle(ad.getString("smallTitle"));
                item.setTitle(ad.getString("title"));
                item.setType(ad.getString("type"));
                item.setLink(ad.getString("link"));
                // Icon and picture come as encoded relative paths. They are decoded and appended
                // to the server's base path.
                item.setIconURL("https://ads.example/manager/"+ URLDecoder.decode(ad.getString("icon"),"utf-8"));
                item.setPictureURL("https://ads.example/manager/"+URLDecoder.decode(ad.getString("picture"),"utf-8"));

                itemAdapter.addItem(item);

                // The ad slot goes right after the first entry. For example, three entries show as
                // entry 0, ad, entry 1, entry 2. An empty list gets no ad slot.
                if(i==0){
                    freePaid pd = new freePaid(requireActivity());
                    if(!pd.isPaidVersion() && !pd.isMediaController()){
                        discoveryItem adSlot = new discoveryItem();
                        // "101" is the view type the adapter maps to the native ad layout. The
                        // slot sets no other field.
                        adSlot.setType("101");
                        itemAdapter.addItem(adSlot);
                    }
                }

            }
        } catch (Exception ignored) {

        }

    }

    /**
     * The list stays as DoRefresh left it, empty, so a failed reload shows no entries.
     */
    private void process_refresh_failed() {
        refresh_layout.setRefreshing(false);
    }


    private void process_network_failed() {
        refresh_layout.setRefreshing(false);
    }




    /**
     * Clearing before the request means the old rows are gone even if the request fails.
     */
    private void DoRefresh(){

        itemAdapter.clearAll();

        RequestParams requestParams = new RequestParams();

        // Both values are lowercased so the region check below compares plain lowercase codes.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        requestParams.put("lang",lang);

        // Chinese in Taiwan, Hong Kong or Macau sends "zhthm" in place of "zh". For example, zh_TW
        // sends lang=zhthm, while zh_CN keeps lang=zh.
        if(lang.equals("zh") && (country.equals("tw") || country.equals("hk") || country.equals("mo"))){
            requestParams.remove("lang");
            requestParams.put("lang","zhthm");
        }

        freePaid pd = new freePaid(getActivity());
        // Paid and media-controller builds ask the server to leave ads out. The same test also
        // skips the ad slot in process_refresh.
        if(pd.isPaidVersion() || pd.isMediaController()){
            requestParams.put("filterAd",1);
        }
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get("https://ads.example/manager/getTodayAds.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is handled. Other statuses send no message, so nothing clears
                // the spinner here. An unparsable body reports REFRESH_FAILED.
                if (statusCode == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // The body must be a JSON object whose "result" is "OK". A missing key or
                        // non-JSON body throws and is reported as REFRESH_FAILED.
                        boolean success = jsonObject.getString("result").equals("OK");
                        if (success) {
                            Message msg = handler.obtainMessage();
                            msg.what = REFRESH_OK;
                            // A missing "list" array throws here, so no REFRESH_OK is sent and the
                            // catch reports REFRESH_FAILED.
                            msg.obj = jsonObject.getJSONArray("list");
                            handler.sendMessage(msg);
                        }
                        else {
                           handler.sendEmptyMessage(REFRESH_FAILED);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(REFRESH_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure the client reports goes here. It is kept apart from REFRESH_FAILED,
                // although both now only stop the spinner.
                handler.sendEmptyMessage(REFRESH_NETWORK_ERROR);
            }
        });


    }




}
