/*
 * Shows two-line rows from two parallel string lists. The first list sets the row count, and the
 * second, optional one supplies subtitles. Each row is fixed at 60 dp high.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

import java.util.List;

public class ListA2VAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView text;
		TextView text2;
	}

	protected Context mContext = null;
	protected List<String> mListText;
	protected List<String> mListText2;

	public ListA2VAdapter(Context context, List<String> text, List<String> text2) {
		mContext = context;
		mListText = text;
		mListText2 = text2;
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

	/**
	 * Converts dp to pixels with rounding: 60 dp at density 1.5 gives 60*1.5+0.5 = 90.5, which is
	 * truncated to 90.
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,R.layout.lista2v, null);
			// The row is inflated without a parent, so its layout's own size attributes are not
			// applied; setting AbsListView params here fixes the height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
		            AbsListView.LayoutParams.MATCH_PARENT,
		            dip2px(60)
		           ));
			
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.listAText1);
			holder.text2 = (TextView) convertView.findViewById(R.id.listAText2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String t;
		// A null list leaves text2 as inflated, while a null or empty entry hides it with GONE so
		// the row shows only the main line. When present, the second list must be at least as long
		// as the first.
		if(mListText2 != null){
			t = mListText2.get(position);
			if(t != null && t.length() != 0){
				holder.text2.setVisibility(View.VISIBLE);
				holder.text2.setText(t);
			}else{
				holder.text2.setVisibility(View.GONE);
			}
		}
		if(mListText != null){
			holder.text.setText(mListText.get(position));
		}

		return convertView;
	}

}
