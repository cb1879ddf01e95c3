/*
 * Shows rows of one image and three text lines from a list of ItemData supplied by the caller.
 * setData stores the list by reference, and getView reads it for each row. It hands the image path
 * to BitmapUtils and copies the three strings into the row's text views.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class IconAnd3StringAdapter extends BaseAdapter {
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_content;
		TextView tv_addpend1;
		TextView tv_addpend2;
	}

	/**
	 * One row's values: an image path or URI for BitmapUtils, the main text and two extra lines.
	 */
	public static class ItemData{
		public String strImagePath;
		public String strContent;
		public String strAddpend1;
		public String strAddpend2;
	}

	private Context context;

	private int mSelectPos = -1;
	private ArrayList<ItemData> mItemDatas;
	
	/**
	 * One BitmapUtils per adapter, created with the adapter's context and reused for every row.
	 */
	BitmapUtils bitmapUtils;
	public IconAnd3StringAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}
	
	/**
	 * Stores the given list itself, so later changes to it show once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<ItemData> itemDatas) {
		mItemDatas = itemDatas;
	}
	
	public void setSelectPos(int nPos) {
		mSelectPos = nPos;
	}

	@Override
	public int getCount() {
		
		return mItemDatas != null ? mItemDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemDatas != null ? mItemDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Out-of-range positions return null before any view is inflated.
		if (position < 0 || mItemDatas.size() <= 0
				|| position >= mItemDatas.size()) {
			convertView = null;
			return convertView;
		}
		if (convertView == null) {
			convertView = LinearLayout.inflate(context,
					R.layout.adapter_icon_3string_listview_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.tv_addpend1 = (TextView) convertView
					.findViewById(R.id.item_addpend1);
			holder.tv_addpend2 = (TextView) convertView
					.findViewById(R.id.item_addpend2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String uri = mItemDatas.get(position).strImagePath;
		bitmapUtils.display(holder.iv_image,  uri);
		
		// CENTER_CROP fills the image view and crops the overflow instead of leaving empty bands.
		holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.tv_content.setText(mItemDatas.get(position).strContent);
		holder.tv_addpend1.setText(mItemDatas.get(position).strAddpend1);
		holder.tv_addpend2.setText(mItemDatas.get(position).strAddpend2);
		return convertView;
	}
}
