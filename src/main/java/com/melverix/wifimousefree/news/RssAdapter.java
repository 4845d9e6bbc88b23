/*
 * List adapter that shows one row per Rss_Item with its title and opens the item's link in a
 * viewer when the row is tapped. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.melverix.wifimousefree.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melverix.wifimousefree.R;

import java.util.List;

public class RssAdapter extends ArrayAdapter<Rss_Item> {

	private Context mContext;
	private List<Rss_Item> ll_items;
	private LayoutInflater inflater;

	public RssAdapter(Context context, int textViewResourceId,
			List<Rss_Item> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
		ll_items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("getview ", "pos=" + position);
		final Rss_Item item = ll_items.get(position);
		View v = convertView;
		ViewHolder holder;
		// Only a fresh row is inflated and looked up; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.news_item, null);
			holder.tv_title = (TextView) v.findViewById(R.id.tv_news_title);
			holder.iv_thumb = (ImageView) v.findViewById(R.id.iv_thumb);
			holder.ll_news_item = (LinearLayout) v
					.findViewById(R.id.ll_news_item);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.tv_title.setText(item.getTitle());
		holder.surl = item.getLink();
		// The listener is set again on every call because a recycled row may now show a different
		// item, whose link the closure captures.
		holder.ll_news_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String surl = item.getLink();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(surl));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return v;
	}

	static private class ViewHolder {
		TextView tv_title;
		ImageView iv_thumb;
		LinearLayout ll_news_item;
		String surl;
		boolean isAds = false;
	}

}
