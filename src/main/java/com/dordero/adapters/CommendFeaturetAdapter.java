/*
 * Lists featured spots from CommendFeatureSpotData, each row showing an image loaded from a file
 * path, a star image, a name, an intro text and a distance. setData keeps the caller's list
 * directly. getView falls back to a type-based placeholder from Start whenever the image file
 * yields no bitmap.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.naviframe.Start;
import com.dordero.util.AsyncImageLoaderByPath;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class CommendFeaturetAdapter extends BaseAdapter
{
  private ArrayList<CommendFeatureSpotData> mItemDatas;
  private int mSelectPos = -1;
  private Context context;
  public int sortBy = 0;

  public CommendFeaturetAdapter(Context context) {
    this.context = context;
  }

  public void setData(ArrayList<CommendFeatureSpotData> itemDatas) {
    this.mItemDatas = itemDatas;
  }

  public void setSelectPos(int nPos) {
    this.mSelectPos = nPos;
  }

  public int getCount() {
    return this.mItemDatas != null ? this.mItemDatas.size() : 0;
  }

  public Object getItem(int position) {
    return this.mItemDatas != null ? this.mItemDatas.get(position) : null;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Returns no view for a position outside the list rather than indexing past its end.
    if ((position < 0) || (this.mItemDatas.size() <= 0) || (position >= this.mItemDatas.size()))
    {
      return null;
    }

    ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.adapter_zhuanti_listview_item, null);

      holder = new ViewHolder();
      holder.iv_image = ((ImageView)convertView.findViewById(R.id.item_image));
      holder.tv_name = ((TextView)convertView.findViewById(R.id.item_name));
      holder.tv_content = ((TextView)convertView.findViewById(R.id.item_content));
      holder.tv_distance = ((TextView)convertView.findViewById(R.id.item_distance));
      holder.iv_image5star = ((ImageView)convertView.findViewById(R.id.item_star5));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();

    }

    // Requests a bitmap sized for the ImageView's current width and height. These come from its
    // last layout pass, so a freshly inflated row that has not been laid out yet passes 0 for
    // both.
    Bitmap bitmap = AsyncImageLoaderByPath.getInstance().loadBitmapByPath(this.mItemDatas.get(position).strImgFile, holder.iv_image
      .getWidth(), holder.iv_image.getHeight());

    if (bitmap != null)
    {
      holder.iv_image.setImageBitmap(bitmap);
    }
    else
    {
      // Clearing the bitmap on a reused row lets the placeholder background show instead of the
      // previous row's image.
      holder.iv_image.setImageBitmap(null);
      holder.iv_image.setBackgroundResource(Start.getInstance().getSpotbmp(this.mItemDatas.get(position).strType));
    }

    holder.iv_image5star.setImageBitmap(null);

    // The star image is set as the background after the bitmap is cleared, so only the background
    // drawable is visible.
    holder.iv_image5star.setBackgroundResource(getStar5(this.mItemDatas.get(position).nStar));

    holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
    holder.tv_name.setText(this.mItemDatas.get(position).strZName);
    holder.tv_content.setText(this.mItemDatas.get(position).strIntro);
    holder.tv_distance.setText(Start.getInstance().getDistanceString(this.mItemDatas.get(position).distance));

    return convertView;
  }

  private int getStar5(int totalScore)
  {
    int resId = R.drawable.star0;
    // Maps the rating onto the star images by doubling: 5 gives star10, 4 gives star8, 3 gives
    // star6 and 2 gives star4. A rating of 1, and every value not listed, falls through to star0.
    switch (totalScore)
    {
    case 5:
      resId = R.drawable.star10;
      break;
    case 4:
      resId = R.drawable.star8;
      break;
    case 3:
      resId = R.drawable.star6;
      break;
    case 2:
      resId = R.drawable.star4;
    }return resId;
  }

  static class ViewHolder
  {
    ImageView iv_image;
    ImageView iv_image5star;
    TextView tv_name;
    TextView tv_content;
    TextView tv_distance;
  }
}
