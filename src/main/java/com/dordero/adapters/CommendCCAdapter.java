/*
 * Lists recommended places from IPeenDB records, each row showing a photo, a star image derived
 * from the record's score, a price line, a name, a sub-class label and a distance text. setData
 * copies records into the adapter's own list. getView picks the photo source per record: a network
 * URL goes through the xUtils BitmapUtils loader, anything else through IPeenBmpHandle, with a
 * placeholder drawable from Start when no bitmap is found.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.IPeenDB;
import com.dordero.naviframe.Start;
import com.dordero.util.IPeenBmpHandle;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class CommendCCAdapter extends BaseAdapter
{
  private ArrayList<IPeenDB.IPeenData> mItemDatas = new ArrayList<>();

  private int mSelectPos = -1;

  private Context context;
  /**
   * Created once per adapter and used for every row whose record reports a network photo.
   */
  BitmapUtils bitmapUtils;

  public CommendCCAdapter(Context context)
  {
    this.context = context;

    this.bitmapUtils = new BitmapUtils(context);
  }

  /**
   * Clears first, so a null argument leaves the adapter empty. It copies at most the first 600
   * records, and later changes to the caller's list are not seen here.
   */
  public void setData(ArrayList<IPeenDB.IPeenData> itemDatas)
  {
    this.mItemDatas.clear();

    if (itemDatas != null)
    {
      for (int i = 0; (i < itemDatas.size()) && (i < 600); i++)
      {
        this.mItemDatas.add(itemDatas.get(i));
      }
    }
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
    // Positions outside the list return no view instead of throwing.
    if ((position < 0) || (this.mItemDatas.size() <= 0) || (position >= this.mItemDatas.size()))
    {
      return null;
    }

    ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.adapter_twncc_listview_item, null);

      holder = new ViewHolder();
      holder.iv_image = ((ImageView)convertView.findViewById(R.id.item_image));
      holder.iv_image5star = ((ImageView)convertView.findViewById(R.id.item_star5));
      holder.tv_name = ((TextView)convertView.findViewById(R.id.item_name));
      holder.tv_price = ((TextView)convertView.findViewById(R.id.id_cc_price));
      holder.tv_content = ((TextView)convertView.findViewById(R.id.item_content));
      holder.tv_distance = ((TextView)convertView.findViewById(R.id.item_distance));
      holder.tv_distance.setVisibility(View.VISIBLE);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }

    IPeenDB.IPeenData data = this.mItemDatas.get(position);
    if (data.isNetPhoto())
    {
      this.bitmapUtils.display(holder.iv_image, data.getPhotoURL());
    }
    else
    {
      Bitmap bitmap = IPeenBmpHandle.getInstance().GetBitmapForList(data.photo);

      if (bitmap != null)
      {
        holder.iv_image.setImageBitmap(bitmap);
      }
      else
      {
        // Clears any bitmap left from a recycled row so the placeholder background shows through.
        holder.iv_image.setImageBitmap(null);
        holder.iv_image.setBackgroundResource(Start.getInstance().getSpotbmp(""));
      }
    }

    holder.iv_image5star.setImageBitmap(null);

    holder.iv_image5star.setBackgroundResource(getStar5(this.mItemDatas.get(position).totalScore));
    int avgPrice = (int)this.mItemDatas.get(position).avgPrice;

    if (avgPrice > 0)
    {
      // The second figure is the integer price divided by 5, so 250 produces NT$ 250 and 50 RMB in
      // the text. Prices of zero or below show the no-price text instead.
      String strPrice = "人均：NT$ " + avgPrice + " 约 " + avgPrice / 5 + " RMB";

      holder.tv_price.setText(strPrice);
    }
    else
    {
      holder.tv_price.setText("人均：暂无价格");
    }

    holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
    holder.iv_image5star.setScaleType(ImageView.ScaleType.FIT_XY);
    holder.tv_name.setText(this.mItemDatas.get(position).name);
    holder.tv_content.setText(this.mItemDatas.get(position).slaveClass);
    // The distance is truncated to an int before Start formats it.
    holder.tv_distance.setText(Start.getInstance().getDistanceString((int)this.mItemDatas.get(position).distance));
    return convertView;
  }

  private int getStar5(int totalScore)
  {
    int resId = R.drawable.star0;
    // Rounds the score divided by 6 to the nearest level: 45 gives 7.5 + 0.5 = 8 and star8, while
    // 2 gives 0 and star0. Any level outside 1 to 10, such as one from a score of 63 or more,
    // keeps star0.
    int level = (int)(totalScore / 6.0F + 0.5F);
    switch (level)
    {
    case 1:
      resId = R.drawable.star1;
      break;
    case 2:
      resId = R.drawable.star2;
      break;
    case 3:
      resId = R.drawable.star3;
      break;
    case 4:
      resId = R.drawable.star4;
      break;
    case 5:
      resId = R.drawable.star5;
      break;
    case 6:
      resId = R.drawable.star6;
      break;
    case 7:
      resId = R.drawable.star7;
      break;
    case 8:
      resId = R.drawable.star8;
      break;
    case 9:
      resId = R.drawable.star9;
      break;
    case 10:
      resId = R.drawable.star10;
    }

    return resId;
  }

  static class ViewHolder
  {
    ImageView iv_image;
    ImageView iv_image5star;
    TextView tv_name;
    TextView tv_price;
    TextView tv_content;
    TextView tv_distance;
  }
}
