/*
 * Shows nearby points of interest. Each row has a name, optionally split over two lines, an
 * address shown only when meaningful, direction and distance texts, and an icon switched per item.
 * The list given to setDataList is held by reference and clear empties that same list, so the
 * caller sees it emptied and must notify the list to redraw. Rows have no click handling here.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.besttone.igogo.R;

import java.util.List;

public class SearchAroundItemAdapter extends BaseAdapter {

	/**
	 * name may hold two lines separated by a newline; showIcon decides whether the row's image is
	 * shown.
	 */
	public static class POIDesc {
		public String name;
		public String addr;
		public String phone;
		public LonLat pos;
		public String direct;
		public String distance;
		public boolean showIcon = false;
		public int index;
	}

	private List<POIDesc> mPois = null;
	Context mContext;

	public SearchAroundItemAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(List<POIDesc> pois) {
		mPois = pois;
	}

	/**
	 * Empties the held list in place; mPois stays non-null, so getCount then returns 0.
	 */
	public void clear() {
		if (mPois != null)
			mPois.clear();
	}

	@Override
	public int getCount() {
		return mPois == null ? 0 : mPois.size();
	}

	@Override
	public Object getItem(int position) {
		return mPois == null ? null : mPois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,
					R.layout.adapter_aroundsearch_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.image_ipeen);
			holder.tv_addr = (TextView) convertView
					.findViewById(R.id.aroundsearch_addr);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.aroundsearch_name);
			holder.tv_name2 = (TextView) convertView
					.findViewById(R.id.aroundsearch_name2);
			holder.tv_direct = (TextView) convertView
					.findViewById(R.id.aroundsearch_direct);
			holder.tv_distance = (TextView) convertView
					.findViewById(R.id.aroundsearch_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getView is asked only for positions below getCount, so with a null list it is never
		// reached.
		final POIDesc poi = mPois.get(position);
		if (poi.showIcon) {
			holder.iv_image.setVisibility(View.VISIBLE);
		} else {
			holder.iv_image.setVisibility(View.GONE);
		}
		// "Station\nEast Gate" shows "Station" and "East Gate" on two lines; any third part is not
		// shown. A name without a newline fills the first line and hides the second. name must not
		// be null.
		String[] names = poi.name.split("\n");
		if (names.length > 1) {
			holder.tv_name.setText(names[0]);
			holder.tv_name2.setText(names[1]);
			holder.tv_name2.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setText(poi.name);
			holder.tv_name2.setVisibility(View.GONE);
		}
		// An address of zero or one character, such as "-", hides the address line instead of
		// showing it.
		if (poi.addr != null && poi.addr.length() > 1) {
			holder.tv_addr.setText(poi.addr);
			holder.tv_addr.setVisibility(View.VISIBLE);
		} else {
			holder.tv_addr.setVisibility(View.GONE);
		}
		// direct and distance are set as given, already formatted by the caller.
		holder.tv_direct.setText(poi.direct);
		holder.tv_distance.setText(poi.distance);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_name2;
		TextView tv_addr;
		TextView tv_direct;
		TextView tv_distance;
	}

};
