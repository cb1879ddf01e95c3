/*
 * Binds each sliding menu row to an icon and a name taken from two parallel arrays at the same
 * position. The row count follows the names array alone. The adapter shows nothing until setData
 * supplies the names. getView reuses recycled rows through a ViewHolder kept in the view's tag.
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

/**
 * Adapter for the sliding menu rows: an icon and a name, read from the two arrays by the same
 * index.
 */
public class IconStringAdapter extends BaseAdapter {

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	private int[] icons = null;
	private String[] textStrings = null;

	private Context context;

	public IconStringAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The arrays are stored as given, and icons must have an entry for every index of names, or
	 * getView throws ArrayIndexOutOfBoundsException.
	 */
	public void setData(int[] icons, String[] names) {
		this.icons = icons;
		this.textStrings = names;
	}

	@Override
	public int getCount() {
		// Null names means an empty menu, whatever icons holds.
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
		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_iconstr_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.iconstr_item_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iconstr_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is set as the view's background, not its image source.
		holder.icon.setBackgroundResource(icons[position]);
		holder.name.setText(textStrings[position]);
		return convertView;
	}

}
