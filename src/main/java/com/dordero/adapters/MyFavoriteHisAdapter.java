/*
 * Lists the history entries from HistoryFileHandle that belong to the country selected in Start,
 * in the order the file handle returns them. updataDatas rebuilds this filtered list, and each row
 * shows the name, an optional address and a time. A delete tap passes the row position, which
 * indexes the filtered list, to PoiItemListener after a double-click guard.
 */
package com.dordero.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class MyFavoriteHisAdapter extends BaseAdapter
{
    static class ViewHolder
    {
        ImageView ivIcon;       //poi图标
        TextView tvName;        //poi名称
        TextView tvAddr;        //poi地址
        TextView tvTime;        //poi日期时间

        ImageButton ibDelete;   //删除按钮
    }
    
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is never null.
     */
    private ArrayList<HistoryData> mItemDatas;
    private Context context;
    
    public MyFavoriteHisAdapter(Context context)
    {
        mItemDatas = new ArrayList<HistoryData>();
        this.context = context;
        // The list reflects the history at construction time; later changes need updataDatas
        // followed by notifyDataSetChanged.
        updataDatas();
    }
    
    public void setListener(PoiItemListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Clears the list and then copies in matching entries; the country comparison ignores case, so
     * "cn" matches "CN".
     */
    public void updataDatas()
    {
        mItemDatas.clear();
        ArrayList<HistoryData> historylist = HistoryFileHandle.getInstance().getListHistory();
        for (int i = 0; i < historylist.size(); ++i)
        {
            HistoryData data = historylist.get(i);
            if (0 == data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID))
            {
                mItemDatas.add(data);
            }
        }
    }
    
    @Override
    public int getCount()
    {
        return mItemDatas != null ? mItemDatas.size() : 0;
    }
    
    @Override
    public Object getItem(int position)
    {
        return mItemDatas != null ? mItemDatas.get(position) : null;
    }
    
    /**
     * Unlike getItem, an out-of-range position such as -1 returns a new empty HistoryData instead
     * of throwing.
     */
    public HistoryData getData(int position)
    {
        HistoryData data = new HistoryData();
        if ((mItemDatas != null) && (position >= 0) && (position < mItemDatas.size()))
        {
            data = mItemDatas.get(position);
        }
        return data;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * Only deletion is reported, with the position in the filtered list.
     */
    public static interface PoiItemListener
    {
        public void onDelete(int nPosition);
    }
    private PoiItemListener listener = null;
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // Any position outside the list returns a null view.
        if (position >=0 && mItemDatas.size() > 0 && position < mItemDatas.size())
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LinearLayout.inflate(context, R.layout.adapter_myfavhis_his_item, null);
                holder = new ViewHolder();
                
                //设置控件到holder中
                holder.ivIcon = (ImageView)convertView.findViewById(R.id.item_icon);
                holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
                holder.tvAddr = (TextView)convertView.findViewById(R.id.item_addpend1);
                holder.tvTime = (TextView)convertView.findViewById(R.id.item_addpend2);
                holder.ibDelete = (ImageButton)convertView.findViewById(R.id.itemdelete_btn);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            holder.tvName.setText(mItemDatas.get(position).getName());
            // A null or empty address removes the line with GONE, so it takes no space.
            if ((null != mItemDatas.get(position).getAddress()) && (0 != mItemDatas.get(position).getAddress().length()))
            {
                holder.tvAddr.setVisibility(View.VISIBLE);
                holder.tvAddr.setText(mItemDatas.get(position).getAddress());
            }
            else
            {
                holder.tvAddr.setVisibility(View.GONE);
            }
            holder.tvTime.setText(mItemDatas.get(position).getDataTime());
            
            // position is final, so the listener reports the row it was bound for, and rapid
            // repeat taps are dropped before reaching it.
            holder.ibDelete.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (Utils.isFastDoubleClick())
                    {
                            return;
                    }
                    if (listener != null)
                    {
                        listener.onDelete(position);
                    }
                }
            });
            
            view = convertView;
        }
        return view;
    }
}
