/*
 * Lists recorded tracks (DatasIndex) using the same row layout as the route-plan list, showing
 * name and date. Edit clicks become a Message sent to the Handler supplied by setHandler. Delete
 * clicks remove the track through the MyTracksDataHandle singleton and redraw the list. Clicks for
 * which Utils.isFastDoubleClick returns true are ignored.
 */
package com.dordero.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.DatasIndex;
import com.dordero.model.MyTracksDataHandle;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyTracksItemAdapter extends BaseAdapter{

	private Handler mHandler;
	private ArrayList<DatasIndex> mItemDatas = null;
	private int mSelectPos;
	private Context context;
	
	public MyTracksItemAdapter(Context context){
		mSelectPos = -1;
		this.context = context;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	/**
	 * Held by reference; a null list makes getCount return 0.
	 */
	public void setData(ArrayList<DatasIndex> itemDatas){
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
		return mItemDatas!=null && mItemDatas.size()>position? mItemDatas.get(position):null;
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
		// Reached only while getCount is above 0, so mItemDatas is non-null here.
		if (position <0 || mItemDatas.size()<=0 || position>=mItemDatas.size())
			return null;
		
		Log.d("THZ", "MyRoutePathItemAdapter getView:"+position);
		ViewHolder holder;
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
		DatasIndex index = mItemDatas.get(position);
		if (index != null) {
			// The timestamp is read as epoch milliseconds, and only the date part is displayed.
			Date date = new Date(index.getTimeStamp());
			SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat d2 = new SimpleDateFormat("HH:mm:ss");
			holder.tv_name.setText(index.getName());
			holder.tv_time.setText(d1.format(date));
		}
		
		holder.btn_edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					if (mHandler != null){
						// Message.obtain takes a message from the system pool. what = 900 marks an
						// edit request, and arg1 carries the row index for the receiving handler.
						// With no handler set, the click does nothing.
						Message msg = Message.obtain();
						msg.what = 900;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		
		holder.btn_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// The row position is passed as the track index, so the rows must be in the
					// same order as the tracks held by MyTracksDataHandle. notifyDataSetChanged
					// then rebinds the visible rows.
					MyTracksDataHandle.getInstance().deleteTrack(position);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

}
