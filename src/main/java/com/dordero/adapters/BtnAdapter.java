/*
 * Backs a list or grid of image buttons, each given as a pair of drawable resource ids for its
 * normal and selected look. Callers add pairs in display order with add, then mark one position
 * with setSelectPos. getView paints the row at that position with its second id and every other
 * row with its first, reusing inflated rows through a ViewHolder tag.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.besttone.igogo.R;

import java.util.ArrayList;

public class BtnAdapter extends BaseAdapter
{

  /**
   * Position drawn with the selected drawable. The -1 set by the constructor matches no row, so
   * all rows start unselected. Changing it redraws nothing by itself; the new state shows only on
   * the next getView call.
   */
  private int mSelectPos;

  public BtnAdapter(Context context)
  {
    this.mSelectPos = -1;

    this.context = context;
  }

  public void setSelectPos(int nPos)
  {
    this.mSelectPos = nPos;
  }

  ArrayList<BtnItem> btnItemList = new ArrayList<>();
  private Context context;

  public void add(int upId, int downId)
  {
    this.btnItemList.add(new BtnItem(upId, downId));
  }

  public int getCount()
  {
    return this.btnItemList.size();
  }

  public Object getItem(int position)
  {
    return this.btnItemList.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.adapter_btn_item, null);

      holder = new ViewHolder();
      holder.ivPic = ((ImageView)convertView.findViewById(R.id.item_pic));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    holder.ivPic.setScaleType(ImageView.ScaleType.FIT_XY);

    if (this.mSelectPos == position)
    {
      holder.ivPic.setBackgroundResource(this.btnItemList.get(position).downId);
    }
    else
    {
      holder.ivPic.setBackgroundResource(this.btnItemList.get(position).upId);
    }
    return convertView;
  }

  public class BtnItem
  {
    public int upId = 0;
    public int downId = 0;

    public BtnItem(int up, int down)
    {
      this.upId = up;
      this.downId = down;
    }
  }

  static class ViewHolder
  {
    ImageView ivPic;
  }
}
