/*
 * Backs the list with an ordered array of entries and draws each one as a content card or a native
 * ad row. It picks between them by the entry's type, parsed as an integer. The fragment changes
 * the list only through clearAll and addItem, and each call reports the exact rows changed.
 * Content cards load images with Picasso, sized to the screen width, and a tap on the action text
 * reports the row's type and link to the listener. Ad rows request a Google Mobile Ads native ad
 * on each bind, and the holder keeps the latest one.
 */
package com.melverix.wifimousefree.material.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.melverix.wifimousefree.R;
import com.melverix.wifimousefree.util.ScreenUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class discoveryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * List order is display order, and positions index straight into it.
     */
    private final List<discoveryItem> mFeatureList;
    private final Context mContext;
    /**
     * Read on every bind, so it must be set before rows are bound for their buttons to react.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public discoveryItemAdapter(Context context) {
        this.mContext = context;
        mFeatureList = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, so changes made through it send no notifications.
     */
    public List<discoveryItem> getItems() {
        return mFeatureList;
    }


    public void addItem(discoveryItem item) {
        mFeatureList.add(item);
        // The appended row is at index size-1, so only that one insertion is reported.
        notifyItemInserted(mFeatureList.size() - 1);

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {



        // Only type 101 gets the ad layout. Every other type, including 1, 2 and 3, gets the
        // content card.
        if(viewType==101) {
            View adItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_native_ads, parent, false);
            return new nativeAdViewHolder(adItemView);
        }
        else{
            View postItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_item, parent, false);
            return new hostViewHolder(postItemView);
        }


    }


    @Override
    public int getItemViewType(final int position) {
        discoveryItem currentItem = mFeatureList.get(position);
        // A non-numeric or null type throws here, so every entry must carry a numeric type string.
        return Integer.parseInt(currentItem.getType());
    }


    /**
     * Left empty because RecyclerView calls the payload overload below, which does all the
     * binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        if (holder instanceof hostViewHolder) {
            // Only full binds, which have empty payloads, redraw the card. A partial bind leaves
            // the row unchanged.
            if (payloads.isEmpty()) {

                int iconSize = (int) ScreenUtil.dpToPx(mContext, 50);

                int deviceWidth = (int) ScreenUtil.getScreenWidth(mContext);

                // Subtracts 24dp for margins, then caps at 1024 px. For example, a 1080 px screen
                // with 24dp = 72 px gives 1008.
                deviceWidth = deviceWidth - (int) ScreenUtil.dpToPx(mContext, 24);

                //Limit max image width
                if (deviceWidth > 1024) {

                    deviceWidth = 1024;

                }

                String type = mFeatureList.get(position).getType();

                RequestCreator requestCreator = Picasso.get().load(mFeatureList.get(position).getIconURL()).resize(iconSize, iconSize);
                requestCreator.into(((hostViewHolder) holder).icon);
                ((hostViewHolder) holder).title.setText(mFeatureList.get(position).getTitle());
                ((hostViewHolder) holder).smalltitle.setText(mFeatureList.get(position).getSmalltitle());
                ((hostViewHolder) holder).content.setText(mFeatureList.get(position).getContent());

                // Height is 0.51 of width, so a 1000 px width asks for 510 px. RGB_565 uses two
                // bytes per pixel instead of four.
                Picasso.get().load(mFeatureList.get(position).getPictureURL()).config(Bitmap.Config.RGB_565)
                        .resize(deviceWidth, (int) (deviceWidth * 0.51)).into(((hostViewHolder) holder).picture);

            switch (type){
                case "1": {
                    ((hostViewHolder) holder).getapp.setText(R.string.getapp);
                    break;
                }
                case "2": {
                    ((hostViewHolder) holder).getapp.setText(R.string.learnmore);
                    break;
                }
                    case "3": {
                        ((hostViewHolder) holder).getapp.setText(R.string.rating);
                        break;
                    }
            }



                // The click handler reads the position when tapped, not when bound, so it uses the
                // row's current index.
                if(mOnItemClickListener!=null){

                    ((hostViewHolder) holder).getapp.setOnClickListener(view -> mOnItemClickListener.onClick(mFeatureList.get(holder.getBindingAdapterPosition()).getType(),mFeatureList.get(holder.getBindingAdapterPosition()).getLink()));

                }


            }
        }
        else if(holder instanceof nativeAdViewHolder){


            // Every bind of the ad row starts a new load. Its views are filled only when an ad
            // arrives, and the ad it replaces is destroyed.
            AdLoader adLoader = new AdLoader.Builder(mContext, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd(nativeAd -> {

                ((nativeAdViewHolder)holder).adView.setIconView(((nativeAdViewHolder)holder).ad_app_icon);
                ((nativeAdViewHolder)holder).adView.setHeadlineView(((nativeAdViewHolder)holder).ad_headline );
                ((nativeAdViewHolder)holder).adView.setCallToActionView(((nativeAdViewHolder)holder).ad_action);

                ((nativeAdViewHolder)holder).adView.setImageView(((nativeAdViewHolder)holder).iv_cover);


                // Shown only when the ad has a call-to-action text. Otherwise the view keeps its
                // layout visibility.
                if(nativeAd.getCallToAction()!=null){
                    ((nativeAdViewHolder)holder).ad_action.setVisibility(View.VISIBLE);
                    ((nativeAdViewHolder)holder).ad_action.setText(nativeAd.getCallToAction());
                }
                // Only the first image of the ad is used, as the cover background.
                List<NativeAd.Image> images = nativeAd.getImages();
                if(!images.isEmpty())
                {
                    ((nativeAdViewHolder)holder).iv_cover.setBackground(images.get(0).getDrawable());
                }

                if(nativeAd.getIcon()!=null){
                    ((nativeAdViewHolder)holder).ad_app_icon.setBackground(nativeAd.getIcon().getDrawable());
                }

                if(nativeAd.getHeadline()!=null){
                    ((nativeAdViewHolder)holder).ad_headline.setText(nativeAd.getHeadline());
                }

                ((nativeAdViewHolder)holder).adView.setNativeAd(nativeAd);
                if(((nativeAdViewHolder)holder).nativeAd!=null) ((nativeAdViewHolder)holder).nativeAd.destroy();
                ((nativeAdViewHolder)holder).nativeAd=nativeAd;
            }).build();
            // A default request with no targeting options.
            adLoader.loadAd(new AdRequest.Builder().build());









            }


    }

    @Override
    public int getItemCount() {
        // Counts the ad slot too, since it is a normal list entry.
        return mFeatureList.size();
    }

    //check current item data before operate it
    public discoveryItem get(final int position) {
        // Returns null past the end. A negative position still throws from the list.
        if (position < mFeatureList.size()) {
            return mFeatureList.get(position);
        }
        return null;
    }

    public interface OnItemClickListener {
        void onClick(String type,String link);
    }

    /**
     * Keeps the ad it is showing, so the next ad loaded for this row can release it.
     */
    public static class nativeAdViewHolder extends RecyclerView.ViewHolder {
        ImageView ad_app_icon, iv_cover;
        TextView ad_headline,ad_action;
        NativeAdView adView;
        NativeAd nativeAd;



        private nativeAdViewHolder(View itemView) {
            super(itemView);

            ad_app_icon=itemView.findViewById(R.id.ad_app_icon);
            ad_headline=itemView.findViewById(R.id.ad_headline);
            // The NativeAdView root, where the asset views are registered for the SDK.
            adView=itemView.findViewById(R.id.natveAdLayout);
            ad_action=itemView.findViewById(R.id.ad_action);
            iv_cover=itemView.findViewById(R.id.iv_cover);

        }
    }


    public static class hostViewHolder extends RecyclerView.ViewHolder {

        ImageView icon, picture;
        TextView title, smalltitle,content,getapp;
        View ll_all;

        public hostViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            smalltitle = itemView.findViewById(R.id.smallTitle);
            content = itemView.findViewById(R.id.content);
            title = itemView.findViewById(R.id.title);
            picture = itemView.findViewById(R.id.picture);
            // The action text whose label and click depend on the entry's type.
            getapp = itemView.findViewById(R.id.tv_link);
            ll_all = itemView.findViewById(R.id.ll_all);


        }

    }

    public void clearAll(){
        int old_count = mFeatureList.size();
        mFeatureList.clear();
        // The count is read before clearing so the removed range covers every old row. An empty
        // list reports a range of zero.
        notifyItemRangeRemoved(0, old_count);
    }



}
