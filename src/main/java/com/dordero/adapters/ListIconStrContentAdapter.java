/*
 * Shows favorite tour rows with a picture, a name and an intro text from a FavTourData list given
 * to setData. For each row, getView loads the picture by file path through the shared
 * AsyncImageLoaderByPath instance and sets both texts from the same entry.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.FavTourData;
import com.dordero.util.AsyncImageLoaderByPath;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class ListIconStrContentAdapter extends BaseAdapter {
	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_content;
	}

	private Context context;

	private int mSelectPos = -1;
	private ArrayList<FavTourData> mItemDatas;

	public ListIconStrContentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the list by reference; a null list makes getCount return 0.
	 */
	public void setData(ArrayList<FavTourData> itemDatas) {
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
					R.layout.adapter_icon_strcontent_listview_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image view's current width and height are passed as the target size; on a view that
		// has not been laid out yet, both are 0.
		Bitmap bitmap = AsyncImageLoaderByPath.getInstance().loadBitmapByPath(
				mItemDatas.get(position).pic, holder.iv_image.getWidth(), holder.iv_image.getHeight());
		holder.iv_image.setImageBitmap(bitmap);
		// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
		holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.tv_name.setText(mItemDatas.get(position).name);
		// intro is trimmed, so it must not be null; leading and trailing spaces and blank lines
		// are dropped.
		holder.tv_content.setText(mItemDatas.get(position).intro.trim());
		return convertView;
	}
}
