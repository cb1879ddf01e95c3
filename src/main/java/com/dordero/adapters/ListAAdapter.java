/*
 * Shows a plain one-line list of strings, one row per entry, and reuses recycled rows through a
 * ViewHolder kept in the view's tag.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

import java.util.List;

public class ListAAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView text;
	}

	protected Context mContext = null;
	/**
	 * Held by reference, so the caller's changes show after notifyDataSetChanged; a null list
	 * gives zero rows.
	 */
	protected List<String> mListText;

	public ListAAdapter(Context context, List<String> text) {
		mContext = context;
		mListText = text;
	}

	@Override
	public int getCount() {
		return mListText != null ? mListText.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListText != null ? mListText.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,R.layout.lista, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listAText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(mListText != null){
			holder.text.setText(mListText.get(position));
		}

		return convertView;
	}

}
