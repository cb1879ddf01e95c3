/*
 * Shows SpecialTypeBean entries as tabs with an icon above the text, and for the selected entry a
 * coloured bar below it. The paged constructor takes one page of pageItemCount entries from a
 * longer list, and getCount sizes that page. The selected entry is drawn in its own colour and
 * disabled.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordero.model.SpecialTypeBean;
import com.besttone.igogo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 重写适配器
 */
public class ViewPager_Specail_ItemAdapter extends BaseAdapter{

	private List<SpecialTypeBean> list_info;
	private Context context;
	private int index;// 当前页
	private int totalSize;
	private int pageItemCount;// 每页显示的数量

	/**
	 * This constructor sets neither pageItemCount nor totalSize, so getCount shows the whole list.
	 */
	public ViewPager_Specail_ItemAdapter(Context context, List<?> list) {
		this.context = context;
		this.list_info = (List<SpecialTypeBean>) list;
	}

	public ViewPager_Specail_ItemAdapter(Context context, List<?> list,
			int index, int pageItemCount) {
		this.context = context;
		this.index = index;// 第几页
		this.pageItemCount = pageItemCount;
		list_info = new ArrayList<SpecialTypeBean>();
		totalSize = list.size();
		// Copies everything from the page's first item to the end of the list; getCount limits how
		// many of these rows are shown.
		int list_index = index * pageItemCount;
		for (int i = list_index; i < list.size(); i++) {
			list_info.add((SpecialTypeBean) list.get(i));
		}
	}

	/**
	 * 该方法：返回每一页的grid图片数量
	 */
	@Override
	public int getCount() {
		if (pageItemCount == 0) {
			return list_info == null ? 0 : list_info.size();
		}
		// With 10 items at 4 per page, size is 2, so pages 0 and 1 show 4 and page 2 shows 10 - 8
		// = 2.
		int size = (totalSize / pageItemCount);// 总页数
		if (index == size) {// 当前页为最后一页
			return totalSize - pageItemCount * index;// 不够一行也单独显示
		} else {
			return pageItemCount;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = android.view.View.inflate(context,
					R.layout.btn_specialtype, null);
			holder = new ViewHolder();
			holder.img = (TextView) convertView
					.findViewById(R.id.radio_mstype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean selected = list_info.get(position).isSelected();
		Drawable drawable = context.getResources().getDrawable(list_info.get(position).getResId());
		// A throwaway View turns the bean's colour, or white, into a background drawable that
		// serves as the bar under the icon.
		View view = new View(context);
		if ( selected ) {
			view.setBackgroundColor(list_info.get(position).getSelectedClr());
		} else {
			view.setBackgroundColor(0xffffffff);
		}
		Drawable drawbottom = view.getBackground();
		drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The bar is 1.5 times the icon's width and 3 dp tall.
		drawbottom.setBounds( 0, 0, (int)(drawable.getMinimumWidth()*1.5), dip2px(context, 3));
		// On API 9 and above the bar marks the selection. Older versions draw no bar and tint the
		// text instead.
		if(Build.VERSION.SDK_INT>8){
			holder.img.setCompoundDrawables(null, drawable, null, drawbottom);
		}else{
			holder.img.setCompoundDrawables(null, drawable, null, null);
			if ( selected ) {
				holder.img.setTextColor(list_info.get(position).getSelectedClr());
			}
			else {
				holder.img.setTextColor(0xff9c9c9c);
			}
		}
		holder.img.setText(list_info.get(position).getStrText());
		// The selected tab is disabled, so it cannot be pressed again.
		if ( selected )
			holder.img.setEnabled(false);
		else
			holder.img.setEnabled(true);
		return convertView;
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 2.0 gives 6.5, which truncates to 6.
	 */
	public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
	}

	class ViewHolder {
		TextView img;
	}
}
