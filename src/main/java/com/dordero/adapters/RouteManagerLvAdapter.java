/*
 * Backs a list of route points given as display strings. Row 0 uses the start icon and every other
 * row uses the destination icon. In edit mode, rows after the first show delete and move-to-top
 * buttons that report the row position to RouteDestItemListener. Outside edit mode both buttons
 * are GONE. The mode is read only in getView, so after setEditMode the caller must notify the list
 * to redraw.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.besttone.igogo.R;

import java.util.List;

public class RouteManagerLvAdapter extends BaseAdapter {

	// 一个只显示文字图标和删除按钮的ListView的适配器
	private Context mContext;
	/**
	 * May be null; getCount then returns 0, so getView is never asked for a row.
	 */
	protected List<String> mListText;// 列表显示文字
	private boolean mIsEditMode = false;//是否在编辑模式下

	RouteDestItemListener listener = null;//点击监听接口

	// 构造函数
	public RouteManagerLvAdapter(Context context, List<String> text) {
		super();
		mContext = context;
		mListText = text;
	}

	// 设置监听器的函数
	public void setListener(RouteDestItemListener listener) {
		this.listener = listener;
	}
	
	//设置是否在编辑模式
	public void setEditMode(boolean editMode) {
		// Only stores the flag; rows already drawn keep their buttons until the list rebinds them.
		mIsEditMode = editMode;
	}
	
	//判断是否在编辑模式
	public boolean isEditMode() {
		return mIsEditMode;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.adapter_iconstricon_listview_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.text = (TextView) convertView.findViewById(R.id.item_tv);
			holder.imgbtn = (ImageButton) convertView
					.findViewById(R.id.item_imgbtn);
			holder.toUpbtn = (ImageButton) convertView
					.findViewById(R.id.item_toup);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//按是否在编辑模式属性设置按钮的状态以及监听方式
		if(isEditMode()){
			holder.imgbtn.setVisibility(View.VISIBLE);//设置图标为可见
			final int pos = position;//监听方法内使用的必须是final型定量
			// Handlers are attached only in edit mode. Outside it the buttons are GONE and cannot
			// be tapped, so any handler left on a recycled view does nothing.
			holder.imgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onDelDest(pos);
					}
				}
			});
			holder.toUpbtn.setVisibility(View.VISIBLE);//设置图标为可见
			holder.toUpbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onToUp(pos);
					}
				}
			});			
		}else{
			holder.imgbtn.setVisibility(View.GONE);//设置不显示图标
			holder.toUpbtn.setVisibility(View.GONE);//设置不显示图标
		}

		// This check runs after the edit-mode block and overrides it for the first row: in edit
		// mode row 0 still shows neither button, so the start point cannot be deleted or moved up
		// from this list.
		if (position == 0) {
			holder.icon.setBackgroundResource(R.drawable.route_icon01);
			holder.imgbtn.setVisibility(View.GONE);//设置不显示图标
			holder.toUpbtn.setVisibility(View.GONE);//设置不显示图标
		}else{
			holder.icon.setBackgroundResource(R.drawable.route_icon02);
		}

		// The null check keeps the holder's earlier text if the list was never set.
		if (mListText != null) {
			holder.text.setText(mListText.get(position));
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView icon;// 图标
		TextView text;// item内容
		ImageButton imgbtn;// 按钮，删除时候有用
		ImageButton toUpbtn;//"置顶"按钮
	}

	public interface RouteDestItemListener {
		void onDelDest(int position);
		void onToUp(int position);
	};
}
