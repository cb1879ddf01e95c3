package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.CountryIdList;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * Grid of countries to pick: the country picture (picBaseUrl + "/" + upper-cased id, as in
 * MyMapActivity), its name, and a mark on the position given to setSelected.
 */
public class BuyMapAdapter extends BaseAdapter {

	private Context context;
	private String mPicBaseUrl;
	private ArrayList<CountryIdList.CountryId> mCountrys = new ArrayList<CountryIdList.CountryId>();
	/**
	 * -1 marks nothing. Any position outside 0..count-1 marks nothing too.
	 */
	private int mSelectPos = -1;
	BitmapUtils bitmapUtils;

	public BuyMapAdapter(Context context, String picBaseUrl) {
		this.context = context;
		mPicBaseUrl = picBaseUrl;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Keeps the caller's list itself, so a position indexes the caller's list too.
	 */
	public void setData(ArrayList<CountryIdList.CountryId> countrys) {
		if (countrys != null) {
			// A null list keeps the previous data. The list is not copied, so the caller's later
			// changes show on the next refresh.
			mCountrys = countrys;
		}
	}

	/** Marks one position; call notifyDataSetChanged afterwards. */
	public void setSelected(int position) {
		mSelectPos = position;
	}

	@Override
	public int getCount() {
		return mCountrys.size();
	}

	@Override
	public Object getItem(int position) {
		return mCountrys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_buymap_item, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.buymap_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.buymap_name);
			holder.selected = (ImageView) convertView.findViewById(R.id.buymap_selected);
			// FIT_XY stretches every picture to the cell whatever its proportions.
			holder.ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CountryIdList.CountryId country = mCountrys.get(position);
		holder.tvName.setText(country.name);
		// country.id must not be null. For example, base B and id "fr" give "B/FR".
		String url = mPicBaseUrl + "/" + country.id.toUpperCase();
		// The picture is reloaded only when the cell shows another country, so a refresh after a
		// selection does not blink.
		if (!url.equals(holder.url)) {
			holder.url = url;
			holder.ivPic.setImageResource(R.drawable.countrypic);
			bitmapUtils.display(holder.ivPic, url);
		}
		// This is set on every bind, since a recycled cell may still carry the mark of another
		// position.
		holder.selected.setVisibility(position == mSelectPos ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		ImageView selected;
		String url;
	}
}
