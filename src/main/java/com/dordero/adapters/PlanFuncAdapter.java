/*
 * Backs a list of function rows, each drawing a PlanFuncItem's image and label, and forwards taps
 * to one PlanFuncListener as the tapped row's position. The adapter keeps the list reference it
 * was given, so the caller edits that list and then calls notifyDataSetChanged to redraw.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

import java.util.ArrayList;

public class PlanFuncAdapter extends BaseAdapter {

	/**
	 * imgId is a drawable resource id that is set as the image's background; text is shown as the
	 * row label.
	 */
	public static class PlanFuncItem {
		public int imgId;
		public String text;
	}

	ArrayList<PlanFuncItem> mItems;// 列表数据
	Context mContext = null;
	PlanFuncListener mListener = null;

	public PlanFuncAdapter(Context context, ArrayList<PlanFuncItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clicks read mListener when they happen, not when the row is bound, so rows already on screen
	 * report to a listener set later.
	 */
	public void setListener(PlanFuncListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A view is inflated only when no recycled one is passed in; its child views are
			// cached in the tag so rebinding skips the lookups.
			convertView = LinearLayout.inflate(mContext,
					R.layout.adapter_addroutepoint_func, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.addroutepoint_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.addroutepoint_text);
			holder.extend = (ImageButton) convertView
					.findViewById(R.id.addroutepoint_extend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlanFuncItem item = mItems.get(pos);
		holder.img.setBackgroundResource(item.imgId);
		holder.text.setText(item.text);
		// Both click handlers are replaced on every bind, so a recycled row reports its new
		// position rather than the one it first showed.
		final int position = pos;
		holder.extend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFunc(position);
				}
			}
		});
		// The label and the extend button both call onFunc with the same position, so the listener
		// cannot tell which of them was tapped.
		holder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFunc(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		ImageButton extend;
	}

	public interface PlanFuncListener {
		void onFunc(int position);
	};
}
