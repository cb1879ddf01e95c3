/*
 * Shows rows built from three parallel arrays given to setData: a drawable used as a button
 * background, an icon and a label, each read at the row's position. The label array's length sets
 * the row count, so the drawable and icon arrays need at least that many entries.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

public class IconStrIconCrlBkAdapter extends BaseAdapter {

	static class ViewHolder {
		Button btn;
		ImageView icon;
		TextView name;
	}
	private int[] drawableId=null;
	private int[] icons=null;
	private String[] textStrings=null;
	private Context context;
	private int mSelectPos = -1;

	public IconStrIconCrlBkAdapter(Context context) {
		this.context = context;
	}

	public void setData(int[] drawableId, int[] icons, String[] settings) {
		this.drawableId = drawableId;
		this.icons = icons;
		this.textStrings = settings;
	}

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
		// Positions outside the label array return null before any view is inflated.
		if (position < 0 || textStrings.length <= 0 || position >= textStrings.length) {
			convertView = null;
			return convertView;
		}
		
		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_iconstriconclrbk_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.isibklistview_item_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.isibklistview_item_icon1);
			holder.btn=(Button) convertView.findViewById(R.id.isibklistview_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The drawable is resolved from its resource ID and set as the whole button's background,
		// so the button's look can differ from row to row.
		holder.btn.setBackgroundDrawable(context.getResources().getDrawable(drawableId[position]));
		holder.icon.setBackgroundResource(icons[position]);
		holder.name.setText(textStrings[position]);

		return convertView;
	}

}
