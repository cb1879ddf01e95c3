/*
 * Shows a list of place names, one text row each, with one row that can be highlighted. Data comes
 * either as a ready list of NavFrameSDK.POIDescription objects or as plain strings that
 * setNameDatas wraps into such objects. getView reads only each entry's name field.
 */
package com.dordero.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.NavFrameSDK;
import com.besttone.igogo.R;

import java.util.ArrayList;
import java.util.List;

public class CitysAdapter extends BaseAdapter
{
  protected List<NavFrameSDK.POIDescription> mCityList;
  protected Context mContext;
  /**
   * Chooses between the two row layouts, but only when a row is first inflated. Rows already
   * created keep the layout they were built with.
   */
  public boolean isRevertBk = false;

  private int selectedPosition = -1;

  public CitysAdapter(Context context)
  {
    this.mContext = context;
  }

  public void setCityDatas(List<NavFrameSDK.POIDescription> citylist)
  {
    this.mCityList = citylist;
  }

  /**
   * A null list leaves the current data untouched.
   */
  public void setNameDatas(List<String> namelist)
  {
    if (namelist != null)
    {
      this.mCityList = new ArrayList<>();
      for (String name : namelist)
      {
        // POIDescription is an inner class, so each wrapper is created against the NavFrameSDK
        // singleton. Only its name is filled in.
        NavFrameSDK.POIDescription data = NavFrameSDK.getInstance().new POIDescription();

        data.name = name;
        this.mCityList.add(data);
      }
    }
  }

  public int getCount()
  {
    return this.mCityList != null ? this.mCityList.size() : 0;
  }

  public Object getItem(int position) {
    return this.mCityList != null ? this.mCityList.get(position) : null;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null)
    {
      if (this.isRevertBk)
        convertView = LinearLayout.inflate(this.mContext, R.layout.lista2, null);
      else {
        convertView = LinearLayout.inflate(this.mContext, R.layout.lista, null);
      }
      holder = new ViewHolder();
      holder.text = ((TextView)convertView.findViewById(R.id.listAText));

      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();

    }

    if (this.mCityList != null)
    {
      holder.text.setText(this.mCityList.get(position).name);
    }
    // Both branches set all three states because rows are recycled. A view that last showed the
    // selected row must be reset to unselected and transparent.
    if (this.selectedPosition == position)
    {
      holder.text.setSelected(true);
      holder.text.setPressed(true);
      holder.text.setBackgroundColor(Color.WHITE);
    }
    else
    {
      holder.text.setSelected(false);
      holder.text.setPressed(false);
      holder.text.setBackgroundColor(Color.TRANSPARENT);
    }
    return convertView;
  }

  public void setSelectedPosition(int position)
  {
    this.selectedPosition = position;
  }

  static class ViewHolder
  {
    TextView text;
  }
}
