/*
 * Binds the start point and destinations of a route plan. It reads them from the
 * RoutePlanDataHandle singleton on every call instead of keeping its own list. Row 0 is the start
 * and rows 1..n are destinations. While fewer than MAX_DEST_COUNT destinations exist, one more
 * "add" row follows. Action-button and text clicks go to an optional DestItemListener, with
 * destination rows reported by their index in the destination list (position - 1).
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.besttone.igogo.R;

public class PlanDestAdapter extends BaseAdapter{

	public static interface DestItemListener{
		public void onDel(int position);
		public void onAdd();//添加某个
		public void onChangeStart();
		public void onChangeDest(int position);
		public void onSwitch();
		public void onSoundInput();
	}
	
	/**
	 * Once the destination count reaches this value, getCount drops the trailing add row.
	 */
	public static final int MAX_DEST_COUNT = 8;
	
	Context mContext = null;
	DestItemListener mListener = null;
	
	public PlanDestAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// One row for the start, one per destination, plus the add row below the limit. For
		// example, 3 destinations give 5 rows, while 8 give 9 rows with no add row.
		int nCount = RoutePlanDataHandle.getInstance().getDests().size();
		if(nCount >= MAX_DEST_COUNT)
			nCount = nCount +1;
		else
			nCount =nCount+2;
		return nCount;
	}
	private int getDestCount(){
		return RoutePlanDataHandle.getInstance().getDests().size();
	}
	@Override
	public Object getItem(int position) {
		if(position == 0)
			return RoutePlanDataHandle.getInstance().getStart();
		else if(position <= getDestCount())
			return RoutePlanDataHandle.getInstance().getDests().get(position-1);
		// The trailing add row gets a new empty HistoryData, so getView can call getName on it
		// without a null check.
		return new HistoryData();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListener(DestItemListener listener){
		mListener = listener;
	}
	
	static class ViewHolder {
        ImageButton action;
        TextView text;
        ImageButton soundInput;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_routeplan_dest, null);
			holder = new ViewHolder();
			holder.action = (ImageButton) convertView.findViewById(R.id.route_dest_action);
			holder.text = (TextView) convertView.findViewById(R.id.route_dest_text);
			holder.soundInput = (ImageButton) convertView.findViewById(R.id.route_dest_sound);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		boolean bAdd = false, bStart =false;
		int nCount = getDestCount();
		HistoryData data = (HistoryData) getItem(position);
		// The add behaviour applies only to the row just past the last destination, and only while
		// the limit is not reached.
		if(position == (nCount+1)){
			if (MAX_DEST_COUNT == nCount) 
				bAdd = false;
			else
				bAdd = true;
		}			
		if(position == 0)
			bStart = true;
		
		if(bStart){//起点View
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.point_start);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.text.setCompoundDrawables(drawable, null, null, null);
				// ARGB colour values: the start text and destination text each get a fixed opaque
				// colour.
				holder.text.setTextColor(0xff3b90df);
			holder.text.setText(data.getName());
			if(nCount > 1){//多个终点，起点不能换
				holder.action.setVisibility(View.INVISIBLE);
			}
			else {//一个终点，起点能换
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_change);
				holder.action.setVisibility(View.VISIBLE);
				holder.action.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(mListener != null)
							mListener.onSwitch();
					}
				});
			}
		}
		else{//终点View
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.point_end);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.text.setCompoundDrawables(drawable, null, null, null);
				holder.text.setTextColor(0xff303030);
			holder.text.setText(data.getName());
			holder.action.setVisibility(View.VISIBLE);
			if(bAdd){
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_add);
				holder.action.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(mListener != null)
							mListener.onAdd();
					}
				});
			}
			else{
				// Converts the row to a destination index, e.g. row 1 deletes destination 0.
				final int pos = position -1; 
				holder.action.setBackgroundResource(R.drawable.selector_btn_route_delete);
				holder.action.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(mListener != null)
							mListener.onDel(pos);
					}
				});
			}	
		}
		
		{
			// A text click follows the same row roles. The add row calls onAdd, row 0 gives pos -1
			// and calls onChangeStart, and any other row calls onChangeDest with its index, e.g.
			// row 2 gives onChangeDest(1).
			final boolean bAddMode = bAdd; 
			final int pos = position -1; 
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					if(mListener != null){
						if(bAddMode)
							mListener.onAdd();
						else if(pos == -1)
							mListener.onChangeStart();
						else
							mListener.onChangeDest(pos);
					}
				}
			});
		}
		
		return convertView;
	}
}
