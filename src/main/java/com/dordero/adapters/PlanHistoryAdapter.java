/*
 * Shows a fixed header row followed by the entries of HistoryFileHandle's shared history list, so
 * list position p maps to history index p - 1. The singleton is read on every call and no copy is
 * kept, so each redraw reflects the current history. The header's button asks the listener to
 * empty the history and is hidden when the history has no entries. Each entry row offers add or
 * remove favorite, based on FavoriteFileHandle, and reports a tap on its text through onItem.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.besttone.igogo.R;

public class PlanHistoryAdapter extends BaseAdapter {

	Context mContext = null;
	HistoryItemListener mListener = null;

	public PlanHistoryAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The extra row is the header: 3 history entries give 4 rows, with positions 1 to 3
		// reading indices 0 to 2; an empty history still gives 1 row.
		return HistoryFileHandle.getInstance().getNativeHistory().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no stored entry, so a new empty HistoryData is built on each call for
		// position 0.
		return position == 0 ? new HistoryData() : HistoryFileHandle
				.getInstance().getNativeHistory().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListener(HistoryItemListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,
					R.layout.adapter_routeplan_history, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.history_text);
			holder.addFav = (ImageButton) convertView.findViewById(R.id.history_fav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.text.setTextColor(0xff3b90df);
			holder.text.setText("历史记录");
			// setOnClickListener makes a view clickable even when given null, so
			// setClickable(false) has to follow it to keep the header label from reacting to taps.
			holder.text.setOnClickListener(null);
			holder.text.setClickable(false);
			holder.addFav
					.setBackgroundResource(R.drawable.selector_btn_route_empty);
			holder.addFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onEmpty();
					}
				}
			});
			// INVISIBLE rather than GONE keeps the button's space, so the header keeps the same
			// layout with or without history.
			int count = HistoryFileHandle.getInstance().getNativeHistory()
					.size();
			if (count == 0) {
				holder.addFav.setVisibility(View.INVISIBLE);
			} else {
				holder.addFav.setVisibility(View.VISIBLE);
			}
		} else {
			final HistoryData data = (HistoryData) HistoryFileHandle.getInstance()
					.getNativeHistory().get(position - 1);
			holder.text.setText(data.name);
			// isFav is captured when the row is bound, and the click chooses delete or add from
			// that value. After the favorite state changes, the list must redraw for both the icon
			// and the action to switch.
			final boolean isFav = FavoriteFileHandle.getInstance()
					.isHistInFav(data);
			if (isFav) {
				holder.addFav.setBackgroundResource(R.drawable.route_fav_d);
			} else {
				holder.addFav.setBackgroundResource(R.drawable.route_fav_u);
			}
			holder.addFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						if (isFav) {
							mListener.onDelFav(data);
						} else {
							mListener.onAddFav(data);
						}
					}
				}
			});
			// A recycled header view has had its text click listener cleared, so each entry row
			// sets its own listener again here.
			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItem(data);
					}
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		ImageButton addFav;
	}

	public interface HistoryItemListener {
		void onAddFav(HistoryData data);

		void onDelFav(HistoryData data);

		void onEmpty();

		void onItem(HistoryData data);
	}
	
	
};
