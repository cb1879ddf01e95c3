/*
 * Lists purchasable map items, each showing an image resource, a text label and, when set, a
 * price. setData swaps in the caller's list, and getView fills a recycled or newly inflated row
 * from the item at that position.
 */
package com.dordero.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.besttone.igogo.R;

import java.util.ArrayList;

public class BuyCountryMapAdapter extends BaseAdapter
{
  ArrayList<BuyCountryMapItem> datas = new ArrayList<>();
  Context context;

  public BuyCountryMapAdapter(Context context)
  {
    this.context = context;
  }

  /**
   * A null argument is ignored and the current list stays. A non-null list is kept as the same
   * object rather than copied, so later changes to it show up here.
   */
  public void setData(ArrayList<BuyCountryMapItem> items)
  {
    if (items != null)
      this.datas = items;
  }

  public int getCount()
  {
    return this.datas.size();
  }

  public Object getItem(int pos)
  {
    return this.datas.get(pos);
  }

  public long getItemId(int pos)
  {
    return pos;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.adapter_buymapitem, null);

      holder = new ViewHolder();
      holder.ivPic = ((ImageView)convertView.findViewById(R.id.buymap_img));
      holder.tvName = ((TextView)convertView.findViewById(R.id.buymap_info));
      holder.tvPrice = ((TextView)convertView.findViewById(R.id.buymap_price));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }

    BuyCountryMapItem item = this.datas.get(position);

    holder.ivPic.setBackgroundResource(item.imgId);
    holder.tvName.setText(item.info);

    // The price is cast to int before formatting, so 12.9 shows as 12 inside an HTML font span. A
    // price of zero or below skips setting the text.
    if (item.price > 0.0F)
    {
      String p = String.format("<font size=\"36\" color=\"#307ad7\">%d</font>元"
        , Integer.valueOf((int)item.price));

      holder.tvPrice.setText(Html.fromHtml(p));
    }
    return convertView;
  }

  static class ViewHolder
  {
    ImageView ivPic;
    TextView tvName;
    TextView tvPrice;
  }

  public static class BuyCountryMapItem
  {
    public int imgId;
    public String info;
    public float price;
    public int payType;
  }
}
