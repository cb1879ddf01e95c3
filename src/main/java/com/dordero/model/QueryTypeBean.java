/*
 * Describes one selectable query-type item shown in a grid, with an id, an icon resource, label
 * text and a selected flag. The constructor wraps the given onQTItemClickListener in an
 * onGridViewItemClickListener, so a grid click reports both the view and this item's id.
 */
package com.dordero.model;

import android.view.View;

public class QueryTypeBean {

	private int id;
	private boolean selected = false;
	private int resId;
	private String strText;
	private onQTItemClickListener onQTClick;
	
	public void setOnQTClick(onQTItemClickListener onQTClick) {
		this.onQTClick = onQTClick;
	}

	private onGridViewItemClickListener onClickListener;

	/**
	 * @param index  类型
	 * @param resourceid 	图标id
	 * @param strtext	描述
	 * @param click	点击
	 */
	public QueryTypeBean(int index, int resourceid, String strtext, onQTItemClickListener click) {
		id = index;
		resId = resourceid;
		strText = strtext;
		onQTClick = click;
		
			// The wrapper reads onQTClick and id from this object at click time, so later calls to
			// setOnQTClick or setId change what a click reports. setOnClickListener replaces the
			// wrapper altogether.
			onClickListener = new onGridViewItemClickListener() {
				@Override
				public void ongvItemClickListener(View v) {
					onQTClick.onClick(v, id);
				}
			};

	}
	
	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getStrText() {
		return strText;
	}

	public void setStrText(String string) {
		this.strText = string;
	}
	
	public onGridViewItemClickListener getOnClickListener()
	{
		return onClickListener;
	}
	public void setOnClickListener(onGridViewItemClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}

	public interface onGridViewItemClickListener {
		void ongvItemClickListener(View v);
    }
	
	public interface onQTItemClickListener {
		void onClick(View v, int id);
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
