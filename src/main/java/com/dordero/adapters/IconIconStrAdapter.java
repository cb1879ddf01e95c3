/*
 * Shows a list whose rows come from three parallel arrays passed to setData: a marker image, a
 * type icon and a label, all read at the same position. The label array sets the row count, so the
 * other two arrays must be at least as long. setSelectPos marks one row, and getView draws that
 * row with a highlight colour and a visible marker.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

public class IconIconStrAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView head;
		ImageView icon;
		TextView name;
	}

	private int[] headImgs = null;
	private int[] icons = null;
	private String[] textStrings = null;

	private Context context;

	private int mSelectPos = -1;

	public IconIconStrAdapter(Context context) {
		this.context = context;
	}

	public void setData(int[] headImgs, int[] icons, String[] settings) {
		this.headImgs = headImgs;
		this.icons = icons;
		this.textStrings = settings;
	}

	/**
	 * Only records the position; the new highlight appears once the list redraws after
	 * notifyDataSetChanged.
	 */
	public void setSelectPos(int nPos) {
		mSelectPos = nPos;
	}

	@Override
	public int getCount() {
		return textStrings != null ? textStrings.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return textStrings != null ? textStrings[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// An empty label array returns null and no row is built.
		if (position < 0 || textStrings.length <= 0) {
			convertView = null;
			return convertView;
		}

		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_icon_icon_str_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.setting_item_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.setting_item_type);
			holder.head = (ImageView) convertView
					.findViewById(R.id.setting_item_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.head.setBackgroundResource(headImgs[position]);
		holder.icon.setBackgroundResource(icons[position]);
		holder.name.setText(textStrings[position]);
		// Both branches set the background and the marker visibility because a recycled row may
		// still carry the previous row's state. INVISIBLE keeps the marker's space, so labels stay
		// aligned across rows.
		if (mSelectPos == position) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.listdownbkcolor));
			holder.head.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.col_black));
			holder.head.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
