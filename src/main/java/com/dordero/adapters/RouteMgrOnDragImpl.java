/*
 * Handles drag reordering of the route list. During a drag, a blank placeholder string marks the
 * landing spot in the display list it shares with the adapter. On drop, both that list and
 * RoutePlanDataHandle's start point and destinations are rearranged. Display position 0 is the
 * start point and position p of 1 or more is destination p - 1. The callbacks must arrive as
 * start, any number of drag moves, then end, because startString and tempPostion carry state
 * between them.
 */
package com.dordero.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.view.OnListItemDragListener;

import java.util.ArrayList;

public class RouteMgrOnDragImpl implements OnListItemDragListener {

	/**
	 * Marks that no placeholder is currently in the list; drag positions of -1 are also compared
	 * against it.
	 */
	private static final int INVALID_POSITION = -1;
	private BaseAdapter adapter;
	private String startString;
	private String nullString ="";
	private ArrayList<String> list;
	private int tempPostion = INVALID_POSITION;

	public RouteMgrOnDragImpl(BaseAdapter adapter, ArrayList<String> list) {
		this.adapter = adapter;
		this.list = list;
	}

	@Override
	public void onItemDragStart(AdapterView<ListAdapter> parent,
			View itemDragView, int startPosition) {
		// 选择一个item进行拖动

		startString = list.get(startPosition);//获取备份后所选择的那项的内容
		// Blanking in place keeps the list the same length, so positions still match the model
		// until the first drag move removes this blank.
		list.set(startPosition, nullString);	//拖动时先将原位置变为空白
		adapter.notifyDataSetChanged();
		tempPostion = startPosition;//备份当前原始位置主要用于在拖动过程中删除插入的空白位置

	}

	@Override
	public void onItemDraging(AdapterView<ListAdapter> parent,
			View itemDragView, int startPosition, int currentPosition) {
		// 拖动过程中
		if (tempPostion != INVALID_POSITION) {
			//先删除在拖动过程中插入的空白位置
			list.remove(tempPostion);
			tempPostion = INVALID_POSITION;
			adapter.notifyDataSetChanged();
		}

		// Trace with [A, B, C] and B dragged from 1 to 2: start gives [A, "", C]; this move
		// removes index 1 to give [A, C], then inserts a blank at 2 to give [A, C, ""]. After the
		// removal currentPosition may equal size, which appends.
		if (currentPosition <= list.size() && currentPosition != INVALID_POSITION) {//防止拖动过程中超出上下限位置如-1或list.size()大小。
			list.add(currentPosition, nullString);
			adapter.notifyDataSetChanged();
			tempPostion = currentPosition;//备份当前位置主要用于在拖动过程中删除插入的空白位置
		}
		// Near the top edge the list is scrolled up one row, and near the bottom it is scrolled
		// down one row, so the drag can reach rows that are off screen.
		if (currentPosition<= parent.getFirstVisiblePosition() + 1) {//适当调整上下限
			parent.setSelection(parent.getFirstVisiblePosition() - 1);
		} else if (currentPosition>= parent.getLastVisiblePosition() - 1) {
			parent.setSelection(parent.getFirstVisiblePosition() + 1);
		}
	}

	@Override
	public void onItemDragEnd(AdapterView<ListAdapter> parent,
			View itemDragView, int startPosition, int endPosition) {
		// 拖动结束
		if (endPosition <= list.size() && list.size()>1) {//防止拖动过程中超出上下限位置如-1或list.size()大小。
			if (endPosition != INVALID_POSITION && startPosition !=endPosition) {//造成位置变化了在 VIEW内适配器内变量间进行拖动替换信息
				// Dragging the start point promotes the first destination to start and inserts the
				// old start at endPosition - 1. For example, start S with destinations [D1, D2,
				// D3] dropped at 2 gives start D1 and destinations [D2, S, D3], matching the
				// display [D1, D2, S, D3].
				if (startPosition == 0) {//起始点拖动处理
					HistoryData startData = RoutePlanDataHandle.getInstance().getStart();
					RoutePlanDataHandle.getInstance().setStart((HistoryData) RoutePlanDataHandle.getInstance().getDests().get(0));
					RoutePlanDataHandle.getInstance().getDests().remove(0);
					if (endPosition>0) {
						RoutePlanDataHandle.getInstance().getDests().add(endPosition-1, startData);
					}else{
						RoutePlanDataHandle.getInstance().getDests().add(startData);
					}
				}else{
					HistoryData startData = (HistoryData) RoutePlanDataHandle.getInstance().getDests().get(startPosition - 1);
					// A destination dropped on row 0 becomes the start, and the old start becomes
					// the first destination.
					if (endPosition == 0) {
						HistoryData endData = RoutePlanDataHandle.getInstance().getStart();
						RoutePlanDataHandle.getInstance().setStart(startData);
						RoutePlanDataHandle.getInstance().getDests().remove(startPosition - 1);
						RoutePlanDataHandle.getInstance().getDests().add(0, endData);
					}else{
						// Removal comes before insertion, so the index is taken on the shortened
						// list: [D1, D2, D3] with D1 moved from row 1 to row 3 becomes [D2, D3]
						// and then [D2, D3, D1].
						RoutePlanDataHandle.getInstance().getDests().remove(startPosition - 1);
						RoutePlanDataHandle.getInstance().getDests().add(endPosition - 1, startData);

					}
				}
			}
			// The placeholder is taken out before the saved text is put back, so the display list
			// returns to its original length.
			if (tempPostion != INVALID_POSITION) {
				list.remove(tempPostion);
				tempPostion = INVALID_POSITION;
			}
			if (endPosition != INVALID_POSITION && startPosition !=endPosition) {
				list.add(endPosition, startString);
			}else{
				list.add(startPosition, startString);
			}
			RoutePlanDataHandle.getInstance().logDatas();
			adapter.notifyDataSetChanged();
		} else {
			// Nothing moves, but the blanked row still gets its text back.
			if (tempPostion != INVALID_POSITION) {
				list.remove(tempPostion);
				tempPostion = INVALID_POSITION;
			}
			list.add(startPosition, startString);
			adapter.notifyDataSetChanged();
		}
		
	}

}
