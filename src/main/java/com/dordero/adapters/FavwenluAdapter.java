/*
 * Feeds a list view from one of two sources, chosen by mIsFav: saved favorites whose country ID
 * matches the currently selected country, or the WenLu point list from WenLuPtFileHandle.
 * updataDatas switches the source and reloads it. getCount, getItem, getData, getView and
 * showFavInfo all read whichever list mIsFav selects, so they must be used after it and on the
 * same mode. Row buttons report the row position to a PoiItemListener, and that position indexes
 * the adapter's active list, not the full favorite store.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.WenLuPt;
import com.dordero.model.WenLuPtFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.io.File;
import java.util.ArrayList;

public class FavwenluAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views in the inflated view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView	ivIcon;
		TextView	tvName;
		TextView tvAddr;
		TextView tvTime;
		ImageButton	ibDelete;
		ImageButton ibInfo;
	}
	private Context context;
	/**
	 * Icon drawables indexed by FavoriteData.getIcon(): indexes 0 to 7 are the tourism types and 8
	 * is the note icon, which getView may swap for icon_note2.
	 */
	private static int[] mSpotResId = { R.drawable.tourism_type01,
			R.drawable.tourism_type02, R.drawable.tourism_type03,
			R.drawable.tourism_type04, R.drawable.tourism_type05,
			R.drawable.tourism_type06, R.drawable.tourism_type07,
			R.drawable.tourism_type08, R.drawable.icon_note };
	private ArrayList<FavoriteData> mItemDatas = new ArrayList<FavoriteData>();
	private ArrayList<WenLuPt> mListWenLu = new ArrayList<WenLuPt>();
	private boolean mIsFav = false;
	private PoiItemListener listener = null;

	public void setListener(PoiItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the row's three buttons; each argument is the row position in the active list.
	 */
	public interface PoiItemListener {
		void onDelete(int resultid);
		void onEditinfo(int resultid);
		void onShowFavPic(int nPos);
	}

	public FavwenluAdapter(Context context) {
		this.context = context;
		updataDatas(true);
	}

	/**
	 * Rebuilds the active list but does not call notifyDataSetChanged, so the caller must. In
	 * favorite mode the store's list is filtered into mItemDatas with a case-insensitive country
	 * ID match, so a favorite saved under "cn" shows when "CN" is selected. In WenLu mode
	 * checkList runs first, and mListWenLu then takes the list that getList returns.
	 */
	public void updataDatas(boolean isFav) {
		mIsFav = isFav;
		if (mIsFav) {
			mItemDatas.clear();
			ArrayList<FavoriteData> favlist = FavoriteFileHandle.getInstance()
					.getListFavorite();
			for (int i = 0; i < favlist.size(); i++) {
				FavoriteData data = favlist.get(i);
				if (data.countryID
									.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) == 0) {
					mItemDatas.add(data);
				}
			}
		} else {
			WenLuPtFileHandle.G().checkList();
			mListWenLu = WenLuPtFileHandle.G().getList();
		}
	}

	@Override
	public int getCount() {
		if (mIsFav) {
			return mItemDatas != null ? mItemDatas.size() : 0;
		} else {
			return mListWenLu != null ? mListWenLu.size() : 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mIsFav) {
			return mItemDatas != null ? mItemDatas.get(position) : null;
		} else {
			return mListWenLu != null ? mListWenLu.get(position)
					: (Integer) 0;
		}
	}

	/**
	 * Returns the FavoriteData behind a row, taking the data field in WenLu mode; an out-of-range
	 * position or a null list yields a fresh empty FavoriteData instead of null.
	 */
	public FavoriteData getData(int position) {
		FavoriteData data = new FavoriteData();
		if (mIsFav) {
			if (mItemDatas != null && position >= 0
					&& position < mItemDatas.size()) {
				data = mItemDatas.get(position);
			}
		} else {
			if (mListWenLu != null && position >= 0
					&& position < mListWenLu.size()) {
				data = mListWenLu.get(position).data;
			}
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.adapter_favwenlu_item, null);
			holder = new ViewHolder();
			holder.ivIcon=(ImageView) convertView.findViewById(R.id.item_icon);
			holder.tvName=(TextView) convertView.findViewById(R.id.item_name);
			holder.tvAddr=(TextView) convertView.findViewById(R.id.item_addpend1);
			holder.tvTime=(TextView) convertView.findViewById(R.id.item_addpend2);
			holder.ibDelete=(ImageButton) convertView.findViewById(R.id.itemdelete_btn);
			holder.ibInfo=(ImageButton) convertView.findViewById(R.id.item_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mIsFav) {
			if (position < 0 || mItemDatas.size() <= 0 || position >= mItemDatas.size()) {
					convertView = null;
				return convertView;
			}
			
			int iconIndex = mItemDatas.get(position).getIcon();
			 // Only indexes 0 to 8 set a background. For example, index 3 shows tourism_type04,
			 // while any other index sets no icon here.
			 if (iconIndex >= 0 && iconIndex < mSpotResId.length) {
				holder.ivIcon.setBackgroundResource(mSpotResId[iconIndex]);
			}
			 // Index 8 is a note whose ExInfo is opened as a file path; when that file does not
			 // exist, the icon changes to icon_note2.
			 if(iconIndex==8){
				 File file0 = new File(mItemDatas.get(position).getExInfo());
					if (!file0.exists()) {
						holder.ivIcon.setBackgroundResource(R.drawable.icon_note2);
					}
			 }
			holder.tvName.setText(mItemDatas.get(position).getName());
			// The address line is hidden unless the address has at least two characters, so a
			// null, empty or one-character address collapses it.
			if(mItemDatas.get(position).getAddress()!=null&&mItemDatas.get(position).getAddress().length()>=2){
			holder.tvAddr.setVisibility(View.VISIBLE);
			holder.tvAddr.setText(mItemDatas.get(position).getAddress());
			}else{
				holder.tvAddr.setVisibility(View.GONE);
				}
			holder.tvTime.setText(mItemDatas.get(position).getDataTime());
		} else {
			if (position < 0 || mListWenLu.size() <= 0 || position >= mListWenLu.size()) {
					convertView = null;
					return convertView;
			}
			holder.ivIcon.setBackgroundResource(R.drawable.icon_note);
			holder.tvName.setText(mListWenLu.get(position).data.getName());
			if(mListWenLu.get(position).data.getAddress()!=null&&mListWenLu.get(position).data.getAddress().length()>=2){
				holder.tvAddr.setVisibility(View.VISIBLE);
				holder.tvAddr.setText(mListWenLu.get(position).data.getAddress());
				}else{
					holder.tvAddr.setVisibility(View.GONE);
					}
			holder.tvTime.setText(mListWenLu.get(position).data.getDataTime());
		}
		// Listeners are set again on every bind so a recycled row reports its current position.
		// Utils.isFastDoubleClick drops a repeated tap before it reaches the listener, and with no
		// listener set the taps do nothing.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if (listener != null) {
					listener.onShowFavPic(position);
				}
			}
		});
		holder.ibInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if (listener != null) {
					listener.onEditinfo(position);
				}
			}
		});
		holder.ibDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Shows the row's strExInfo as a short toast; nposition must be a valid index in the active
	 * list.
	 */
	public void showFavInfo(int nposition) {
		if (mIsFav) {
			Toast.makeText(context, mItemDatas.get(nposition).strExInfo,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context,
					mListWenLu.get(nposition).data.strExInfo,
					Toast.LENGTH_SHORT).show();
		}
	}
}
