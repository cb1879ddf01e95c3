package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.naviframe.Start;
import com.dordero.util.ImgFileToBitmap;
import com.besttone.igogo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of pictures with a name under each (countries or featured cities), with a mark on the
 * selected cell. Picture i is RUNDIR/ccbmp/<picIds[i]> (or its upper-cased name); picIds may be
 * shorter than names, and cells without a picture show the bundled country picture. Decoded
 * pictures are kept until clear().
 */
public class OnePicAdapter extends BaseAdapter {

	/** Pixel budget of one decoded cell picture. */
	private static final int MAX_W = 320;
	private static final int MAX_H = 240;

	private Context context;
	private ArrayList<String> mPicIds = new ArrayList<String>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private int mSelectPos = -1;
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public OnePicAdapter(Context context) {
		this.context = context;
	}

	public void setCountryInfo(ArrayList<String> picIds, ArrayList<String> names) {
		// The lists are kept, not copied. A null list becomes empty so getView can index it.
		mPicIds = (picIds != null) ? picIds : new ArrayList<String>();
		mNames = (names != null) ? names : new ArrayList<String>();
	}

	/** Marks one cell; call notifyDataSetChanged afterwards. */
	public void setSelectPos(int position) {
		mSelectPos = position;
	}

	/** Frees the decoded pictures. */
	public void clear() {
		// Call this only when no cell still shows one of these bitmaps. A recycled bitmap cannot
		// be drawn.
		for (Bitmap bitmap : mBitmaps.values()) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mBitmaps.clear();
	}

	@Override
	public int getCount() {
		// The count follows the names. Positions past the end of picIds get the default picture.
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_onepic_item, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.onepic_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.onepic_name);
			holder.selected = (ImageView) convertView.findViewById(R.id.onepic_selected);
			holder.ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mNames.get(position));
		Bitmap bitmap = null;
		if (position < mPicIds.size()) {
			bitmap = getPicture(mPicIds.get(position));
		}
		if (bitmap != null) {
			holder.ivPic.setImageBitmap(bitmap);
		} else {
			holder.ivPic.setImageResource(R.drawable.countrypic);
		}
		// This is set on every bind, since a recycled cell may still carry another position's
		// mark.
		holder.selected.setVisibility(position == mSelectPos ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private Bitmap getPicture(String picId) {
		if (picId == null || picId.length() < 1) {
			return null;
		}
		// containsKey, not get, because a null value records a missing picture. A file added later
		// is found only after clear().
		if (mBitmaps.containsKey(picId)) {
			return mBitmaps.get(picId);
		}
		File file = new File(Start.RUNDIR + "/ccbmp/" + picId);
		// The exact name is tried first, then the upper-cased one, e.g. "fr" then "FR".
		if (!file.exists()) {
			file = new File(Start.RUNDIR + "/ccbmp/" + picId.toUpperCase());
		}
		Bitmap bitmap = null;
		if (file.exists()) {
			// read through ImgFileToBitmap (a plain file is decoded from its bytes), sampled down
			bitmap = ImgFileToBitmap.decodeBmfBitmap(file.getPath(), MAX_W, MAX_H);
		}
		// A missing picture is remembered too, so it is not looked for on every bind.
		mBitmaps.put(picId, bitmap);
		return bitmap;
	}

	static class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		ImageView selected;
	}
}
