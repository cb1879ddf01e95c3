/*
 * Shows featured spots as rows with a thumbnail, a name and an introduction. Each bind asks
 * AsyncImageLoaderByPath for the image file's bitmap and uses the result straight away. When no
 * bitmap comes back, the image is cleared and a background picked by spot type from Start is shown
 * instead.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.naviframe.Start;
import com.dordero.util.AsyncImageLoaderByPath;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class NewestHotsLvAdapter extends BaseAdapter{

	private int mSelectPos = -1;
	private ArrayList<CommendFeatureSpotData> mItemDatas = null;
	private Context context;
	
	public NewestHotsLvAdapter(Context context){
		this.context = context;
	}
	
	public void setData(ArrayList<CommendFeatureSpotData> itemDatas){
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
		// Returns null only when no list is set.
		return mItemDatas!=null? mItemDatas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_content;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView runs only while getCount is above 0, which needs a non-null list.
		if (position <0 || mItemDatas.size()<=0 || position>=mItemDatas.size())
			return null;
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_newesthots_listview_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The path and the size arguments 100 and 80 go to the loader, and its return value is
		// used in this same call.
		Bitmap bitmap = AsyncImageLoaderByPath.getInstance().loadBitmapByPath(mItemDatas.get(position).strImgFile, 100, 80);
		if(bitmap != null){
			holder.iv_image.setImageBitmap(bitmap);
		}
		else{
			// The bitmap is cleared so a recycled row does not keep the previous spot's picture
			// behind the type-based background.
			holder.iv_image.setImageBitmap(null);
			holder.iv_image.setBackgroundResource(Start.getInstance().getSpotbmp(mItemDatas.get(position).strType));
		}
		// CENTER_CROP fills the view and crops whatever overflows instead of stretching the image.
		holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.tv_name.setText(mItemDatas.get(position).strZName);
		holder.tv_content.setText(mItemDatas.get(position).strIntro);
		
		return convertView;
	}

}
