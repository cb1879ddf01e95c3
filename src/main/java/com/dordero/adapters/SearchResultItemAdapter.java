/*
 * Shows search result points of interest with the same row layout rules as the nearby-search list.
 * It adds three action labels, around, route and map, that hand the row's POIDesc to a
 * SeachResultListener. The list passed to setDataList is held by reference, and clear empties it
 * in place. The listener is read when a row is bound, not when it is clicked, so setListener
 * should come before rows are shown, or the list must redraw afterwards.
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

public class SearchResultItemAdapter extends BaseAdapter {

	/**
	 * A separate type from the nearby-search adapter's POIDesc despite the matching fields, so
	 * objects of one cannot be passed to the other.
	 */
	public static class POIDesc {
		public String name;
		public String addr;
		public String phone;
		public String owner;
		public LonLat pos;
		public String direct;
		public String distance;
		public boolean showIcon = false;
		public int index;
	}
	
	/**
	 * Each callback receives the POIDesc of the row whose label was tapped.
	 */
	public static interface SeachResultListener{
		void onAround(POIDesc poi);
		void onRoute(POIDesc poi);
		void onMap(POIDesc poi);
	}

	private List<POIDesc> mPois = null;
	Context mContext;
	SeachResultListener listener;

	public SearchResultItemAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(List<POIDesc> pois) {
		mPois = pois;
	}

	/**
	 * Clears the caller's own list object; mPois stays set, so getCount returns 0 afterwards.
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
					R.layout.adapter_searchresult_item, null);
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
			holder.tv_around = (TextView) convertView
					.findViewById(R.id.poi_info_around);
			holder.tv_route = (TextView) convertView
					.findViewById(R.id.poi_info_route);
			holder.tv_map = (TextView) convertView
					.findViewById(R.id.poi_info_map);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// poi is final so the click handlers below can capture the object bound to this row.
		final POIDesc poi = mPois.get(position);
		//设置图文开关
		if (poi.showIcon) {
			holder.iv_image.setVisibility(View.VISIBLE);
		} else {
			holder.iv_image.setVisibility(View.GONE);
		}
		//设置大小地名与地址
		String[] names = poi.name.split("\n");
		// With "Mall\nNorth Wing", "Mall" goes on the first line and "North Wing" on the second; a
		// name without a newline hides the second line.
		if (names.length > 1) {
			holder.tv_name.setText(names[0]);
			holder.tv_name2.setText(names[1]);
			holder.tv_name2.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setText(poi.name);
			holder.tv_name2.setVisibility(View.GONE);
		}
		// Addresses of length 0 or 1 hide the address line.
		if (poi.addr != null && poi.addr.length() > 1) {
			holder.tv_addr.setText(poi.addr);
			holder.tv_addr.setVisibility(View.VISIBLE);
		} else {
			holder.tv_addr.setVisibility(View.GONE);
		}
		//设置标题栏显示与按钮
		holder.tv_direct.setText(poi.direct);
		holder.tv_distance.setText(poi.distance);
		
		// Rows bound while no listener is set get no handlers. A recycled view keeps the handlers
		// from its last bind, which still point at that bind's POIDesc.
		if (listener != null) {
			// Handlers are replaced on every bind, so a recycled row passes its current point of
			// interest.
			holder.tv_around.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onAround(poi);
				}
			});
			holder.tv_route.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onRoute(poi);
				}
			});
			holder.tv_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onMap(poi);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_name2;
		TextView tv_addr;
		TextView tv_direct;
		TextView tv_distance;
		TextView tv_around;
		TextView tv_route;
		TextView tv_map;
	}

	/**
	 * Rows already on screen pick up the new listener only when the list rebinds them.
	 */
	public void setListener(SeachResultListener listener) {
		this.listener = listener;
	}
	
	

};
