/*
 * Lists spots as numbered rows, each with a number badge, a photo decoded from its image file, a
 * name, a trimmed intro and a go button. setData keeps the caller's list directly. getView binds a
 * row and reports taps on its button back through the DayItemListener registered with setListener.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.naviframe.Start;
import com.dordero.util.ImgFileToBitmap;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class DayAdapter extends BaseAdapter
{
  private ArrayList<CommendFeatureSpotData> mItemDatas;
  /**
   * Null until setListener is called; button taps made before then are ignored.
   */
  private DayItemListener listener = null;
  private Context context;
  int mSelectedIndex = 0;

  public DayAdapter(Context context) {
    this.context = context;
  }

  public void setListener(DayItemListener listener) {
    this.listener = listener;
  }

  public void setData(ArrayList<CommendFeatureSpotData> itemDatas) {
    this.mItemDatas = itemDatas;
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

  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // Positions outside the list produce no view instead of an index error.
    if ((position < 0) || (this.mItemDatas.size() <= 0) || (position >= this.mItemDatas.size()))
    {
      return null;
    }

    ViewHolder holder;
    if (convertView == null)
    {
      convertView = View.inflate(this.context, R.layout.adapter_dd_listview_item, null);

      holder = new ViewHolder();
      holder.iv_image = ((ImageView)convertView.findViewById(R.id.item_image));
      holder.iv_number = ((ImageView)convertView.findViewById(R.id.iv_number));
      holder.tv_name = ((TextView)convertView.findViewById(R.id.item_name));
      holder.ib_togo = ((ImageButton)convertView.findViewById(R.id.btn_togo));
      holder.tv_content = ((TextView)convertView.findViewById(R.id.item_content));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    // number badge drawables are consecutive resource ids; a stop past the last badge gets none
    holder.iv_number.setBackgroundResource(position <= R.drawable.ct_n08 - R.drawable.ct_n01 ? R.drawable.ct_n01 + position : 0);

    CommendFeatureSpotData data = this.mItemDatas.get(position);

    // Decodes the spot's image file on every bind. A null result shows the type placeholder from
    // Start instead.
    Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(data.strImgFile);

    if (bitmap != null)
    {
      holder.iv_image.setImageBitmap(bitmap);
    }
    else
    {
      holder.iv_image.setImageBitmap(null);
      holder.iv_image.setBackgroundResource(Start.getInstance().getSpotbmp(data.strType));
    }

    holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
    holder.tv_name.setText(data.strName);

    // strIntro must be non-null, since trim is called on it directly.
    holder.tv_content.setText(data.strIntro.trim());

    this.mSelectedIndex = position;
    // A fresh listener is attached on every bind, so a recycled button reports the position it now
    // shows, captured through the final parameter. Taps are dropped while
    // Utils.isFastDoubleClick() returns true or when no listener is registered.
    holder.ib_togo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (!Utils.isFastDoubleClick()) {
          if (DayAdapter.this.listener != null) {
            DayAdapter.this.listener.onShowthis(position);
          }
          else
            return;
        }
      }

    });
    return convertView;
  }

  /**
   * Receives the adapter position of the row whose go button was tapped.
   */
  public static interface DayItemListener
  {
    public abstract void onShowthis(int position);
  }

  static class ViewHolder
  {
    ImageView iv_number;
    ImageView iv_image;
    TextView tv_name;
    TextView tv_content;
    ImageButton ib_togo;
  }
}
