package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * One full-width picture per row (the activity banners), in the order the urls were added, so a
 * row position is the index of the caller's own list. Pictures load through xUtils BitmapUtils.
 */
public class BigPicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	BitmapUtils bitmapUtils;

	public BigPicAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * This only appends. Call notifyDataSetChanged for the list to show the new row.
	 */
	public void add(String imageUrl) {
		mImageUrls.add(imageUrl);
	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows are only appended.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_bigpic_item, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.bigpic_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = mImageUrls.get(position);
		// A row is reloaded only when it shows another picture; the placeholder stays until the
		// picture arrives, also over a recycled row.
		if (url == null || !url.equals(holder.url)) {
			// A null url never matches, so such a row is reset on every bind. equals is only
			// called on a non-null url.
			holder.url = url;
			holder.ivPic.setImageResource(R.drawable.btn_advert);
			bitmapUtils.display(holder.ivPic, url);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPic;
		String url;
	}
}
