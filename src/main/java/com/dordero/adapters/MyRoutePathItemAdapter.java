/*
 * Lists saved route plans, each showing its name, its date and edit and delete buttons. Button
 * clicks report the row position to an optional PoiItemListener, and clicks for which
 * Utils.isFastDoubleClick returns true are dropped. setData keeps the caller's list by reference.
 * setIsLoadPath switches the rows to a mode with no buttons.
 */
package com.dordero.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.RoutePlanIndex;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyRoutePathItemAdapter extends BaseAdapter{

	private int mSelectPos;
	private ArrayList<RoutePlanIndex> mItemDatas = null;
	private boolean mIsLoadPath = false;
	private PoiItemListener listener = null;
	private Context context;
	
	public interface PoiItemListener{
		public void onEditinfo(int index);
		public void onDelete(int index);
	}
	
	public MyRoutePathItemAdapter(Context context){
		mSelectPos = -1;
		this.context = context;
	}
	
	public void setListener(PoiItemListener listener){
		this.listener = listener;
	}
	
	public void setIsLoadPath(boolean isLoadPath){
		mIsLoadPath = isLoadPath;
	}
	public void setData(ArrayList<RoutePlanIndex> itemDatas){
		// Null is accepted and makes getCount return 0.
		mItemDatas = itemDatas;
	}
	
	public void setSelectPos(int nPos){
		mSelectPos = nPos;
	}
	@Override
	public int getCount() {
		return mItemDatas!=null?mItemDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set or the position is at or past the end.
		return mItemDatas!=null && mItemDatas.size()>position? mItemDatas.get(position):null;
	}

	/**
	 * Returns the stored object for a valid index, so changes to it change the list entry. For a
	 * missing list or an out-of-range index it returns a new empty RoutePlanIndex, so callers
	 * never get null.
	 */
	public RoutePlanIndex getData(int position){
		RoutePlanIndex data = new RoutePlanIndex();
		if (mItemDatas != null && mItemDatas.size()>position && position >= 0) {
			data = mItemDatas.get(position);
		}
		return data;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		Button btn_edit;
		Button btn_delete;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// mItemDatas is dereferenced without a null check. A list view asks for views only while
		// getCount is above 0, which requires a non-null list.
		if (position <0 || mItemDatas.size()<=0 || position>=mItemDatas.size())
			return null;
		
		Log.d("THZ", "MyRoutePathItemAdapter getView:"+position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_myroutepath_listview_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_time);
			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置字段名称信息
		RoutePlanIndex index = mItemDatas.get(position);
		if (index != null) {
			// The timestamp is taken as milliseconds since the epoch. Only the calendar date is
			// shown, formatted in the device's default time zone.
			Date date = new Date(index.getTimeStamp());
			SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat d2 = new SimpleDateFormat("HH:mm:ss");
			holder.tv_name.setText(index.getName().trim());
			holder.tv_time.setText(d1.format(date));
		}
		// In load-path mode the row offers no edit or delete action.
		if (mIsLoadPath) {
			holder.btn_edit.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind because a recycled row may have been bound to
		// another position. Each listener captures this call's final position.
		holder.btn_edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (listener != null){
						listener.onEditinfo(position);
					}
				}
			}
		});
		
		holder.btn_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (listener != null){
						listener.onDelete(position);
					}
				}
			}
		});
		return convertView;
	}

}
