/*
 * Backs a grid of country maps whose first cell is a fixed "buy map" entry, followed by one cell
 * per MyMapDada. getView binds each recycled cell either to the buy entry or to an item, showing
 * the download-progress panel when state is 3 and the info panel otherwise. Each click is reported
 * to the optional MyMapListener with the item's countryId. The callback chosen depends on the
 * item's state or downState, read when the click happens.
 */
package com.dordero.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class MyMapAdapter extends BaseAdapter {
	/**
	 * A mutable item that the caller fills in and the adapter only reads. Click handlers keep a
	 * reference to the item and read state, downState and selected at click time, so changing an
	 * item's fields changes what the next click does, even before the list is redrawn.
	 */
	public static class MyMapDada {
		public String countryName;
		public String countryId;
		public boolean hasOutOfTime;
		public boolean selected;
		/** 0为有选中条目（即选择需要的地图，1为开始下载），2为升级，3为正在下载。*/
		public int state;
		/** 1时隐藏暂停按钮，2正在下载（点击后暂停），3已暂停（点击后继续）。*/
		public int downState;
		public String countryPic;
		public String info;;
		public String speed;
		public int percent;
	}

	private Context context;

	/**
	 * Starts empty, so before setData is called getCount is 1 and only the buy entry shows.
	 */
	private ArrayList<MyMapDada> datas = new ArrayList<MyMapDada>();

	public MyMapAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setListener(MyMapListener listener) {
		this.listener = listener;
	}

	/**
	 * May be null; every click handler checks for that and otherwise does nothing.
	 */
	MyMapListener listener;

	public static interface MyMapListener {

		public void onBuyMap();

		public void onDownload(String countryId);

		public void onCancelDownload(String countryId);

		public void onUpgrade(String countryId);

		public void onSelectCountry(String countryId);
		
		public void onPauseDownload(String countryId);
		
		public void onResumeDownload(String countryId);
	}

	/**
	 * A null argument is ignored and the previous list stays. Otherwise the caller's list is kept
	 * by reference, so later changes to it show after notifyDataSetChanged.
	 */
	public void setData(ArrayList<MyMapDada> datas) {
		if (datas != null) {
			this.datas = datas;
		}
	}

	@Override
	public int getCount() {
		// One extra cell for the buy entry. For example, 3 maps give a count of 4, with positions
		// 1..3 mapping to datas indices 0..2.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int pos) {
		// Position 0 is the buy entry and has no item, so it returns null, as does any position
		// past the end.
		if (pos > 0 && pos <= datas.size()) {
			return datas.get(pos - 1);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void clear() {
	}

	BitmapUtils bitmapUtils;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_mymap, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.item_pic);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_gridname);
			holder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_gridinfo);
			holder.downLayout = (LinearLayout) convertView
					.findViewById(R.id.item_downlayout);
			holder.infoLayout = (LinearLayout) convertView
					.findViewById(R.id.item_infolayout);
			holder.pause = (TextView) convertView.findViewById(R.id.item_pause);
			holder.cancel = (TextView) convertView
					.findViewById(R.id.item_cancel);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.item_progress);
			holder.percent = (TextView) convertView
					.findViewById(R.id.item_percent);
			holder.speed = (TextView) convertView.findViewById(R.id.item_speed);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.item_selected);
			holder.ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
			// -1 matches no real position, so the first data bind of a new cell always loads its
			// picture.
			holder.tagId = -1;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			// Setting tagId to 0 means that if this cell is later reused for a data row, the
			// picture check sees a different position and reloads.
			holder.tagId = position;
			holder.ivPic.setImageResource(R.drawable.buy_map_u);
			holder.infoLayout.setVisibility(View.GONE);
			holder.downLayout.setVisibility(View.GONE);
			holder.selected.setVisibility(View.GONE);
			holder.ivPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBuyMap();
					}
				}
			});
		} else {
			// Shifted by one because position 0 is the buy entry.
			final MyMapDada data = datas.get(position - 1);
			// The picture is reloaded only when this view last showed a different position or a
			// different picture, which avoids reloading on every refresh.
			if (holder.tagId != position || !TextUtils.equals(holder.tagPic, data.countryPic)) {
				holder.tagId = position;
				holder.tagPic = data.countryPic;
				bitmapUtils.display(holder.ivPic, data.countryPic);
			}
			if (data.selected) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			// While downloading, the picture's click listener is cleared, because a recycled cell
			// may still carry a select, download or upgrade handler from an earlier bind.
			if (data.state == 3) {
				holder.downLayout.setVisibility(View.VISIBLE);
				holder.infoLayout.setVisibility(View.GONE);
				holder.pb.setProgress(data.percent);
				// "%d%%" prints the number followed by a literal percent sign, e.g. 42 gives
				// "42%".
				holder.percent.setText(String.format("%d%%", data.percent));
				holder.speed.setText(data.speed);
				holder.ivPic.setOnClickListener(null);
				holder.cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onCancelDownload(data.countryId);
						}
					}
				});
				// INVISIBLE rather than GONE keeps the pause slot's space, so the cancel button
				// does not shift between items.
				if (data.downState == 1) {
					holder.pause.setVisibility(View.INVISIBLE);
				} else {
					holder.pause.setVisibility(View.VISIBLE);
					if (data.downState == 2) {
						holder.pause.setText("暂停");
					} else if (data.downState == 3) {
						holder.pause.setText("继续");
					}
					// The handler checks downState again when clicked, so it pauses or resumes
					// according to the item's current value rather than the label shown.
					holder.pause.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								if (data.downState == 2) {
									listener.onPauseDownload(data.countryId);
								} else if (data.downState == 3) {
									listener.onResumeDownload(data.countryId);
								}
							}
						}
					});
				}
			} else {
				holder.downLayout.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.VISIBLE);
				holder.tvName.setText(data.countryName);
				holder.tvInfo.setText(data.info);
				holder.ivPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (data.state == 0) {
							// An item that is already selected ignores clicks in state 0, so
							// onSelectCountry fires only for unselected items.
							if (!data.selected) {
								if (listener != null) {
									listener.onSelectCountry(data.countryId);
								}
							}

						} else if (data.state == 1) {
							if (listener != null) {
								listener.onDownload(data.countryId);
							}
						} else if (data.state == 2) {
							if (listener != null) {
								listener.onUpgrade(data.countryId);
							}
						}
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * tagId and tagPic remember the position and picture URL last bound to this cell. getView
	 * compares against them to skip calling bitmapUtils.display again.
	 */
	static class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		TextView tvInfo;
		TextView cancel;
		TextView pause;
		TextView percent;
		TextView speed;
		ProgressBar pb;
		LinearLayout downLayout;
		LinearLayout infoLayout;
		ImageView selected;
		int tagId;
		String tagPic;
	}

}
