/*
 * Lists the favorites from FavoriteFileHandle that belong to the country selected in Start, in the
 * order the file handle returns them. updataDatas rebuilds this filtered list, and each row shows
 * an icon chosen by index, the name, an optional address and a time. The info and delete buttons
 * pass the row position, which indexes the filtered list and not the full favorites list, to
 * PoiItemListener after a double-click guard. showFavInfo shows an entry's strExInfo in a toast.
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
import android.widget.Toast;

import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class MyFavoriteFavAdapter extends BaseAdapter
{
    static class ViewHolder
    {
        ImageView ivIcon;       //poi图标
        TextView tvName;        //poi名称
        TextView tvAddr;        //poi地址
        TextView tvTime;        //poi日期时间

        ImageButton ibDelete;
        ImageButton ibInfo;
    }
    
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is never null.
     */
    private ArrayList<FavoriteData> mItemDatas;
    private Context context;
    
    public MyFavoriteFavAdapter(Context context)
    {
        mItemDatas = new ArrayList<FavoriteData>();
        this.context = context;
        // The list reflects the favorites at construction time; later changes need updataDatas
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
        ArrayList<FavoriteData> favlist = FavoriteFileHandle.getInstance().getListFavorite();
        for (int i = 0; i < favlist.size(); ++i)
        {
            FavoriteData data = favlist.get(i);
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
     * Unlike getItem, an out-of-range position such as -1 returns a new empty FavoriteData instead
     * of throwing.
     */
    public FavoriteData getData(int position)
    {
        FavoriteData data = new FavoriteData();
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
    
    public static interface PoiItemListener
    {
        public void onEditinfo(int nPosition);
        public void onDelete(int nPosition);
    }
    private PoiItemListener listener = null;

    /**
     * getIcon values 0 to 8 select an entry in this table, in order.
     */
    private static int[] mSpotResId = { R.drawable.tourism_type01,
            R.drawable.tourism_type02, R.drawable.tourism_type03,
            R.drawable.tourism_type04, R.drawable.tourism_type05,
            R.drawable.tourism_type06, R.drawable.tourism_type07,
            R.drawable.tourism_type08, R.drawable.icon_note };
    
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
                convertView = LinearLayout.inflate(context, R.layout.adapter_myfavhis_fav_item, null);
                holder = new ViewHolder();
                
                //设置控件到holder中
                holder.ivIcon = (ImageView)convertView.findViewById(R.id.item_icon);
                holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
                holder.tvAddr = (TextView)convertView.findViewById(R.id.item_addpend1);
                holder.tvTime = (TextView)convertView.findViewById(R.id.item_addpend2);
                holder.ibDelete = (ImageButton)convertView.findViewById(R.id.itemdelete_btn);
                holder.ibInfo = (ImageButton)convertView.findViewById(R.id.item_btn);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            int iconIndex = mItemDatas.get(position).getIcon();
            // An index outside the table leaves the background unchanged, so a reused row keeps
            // the previous item's icon.
            if ( iconIndex >= 0 && iconIndex < mSpotResId.length)
            {
                holder.ivIcon.setBackgroundResource(mSpotResId[iconIndex]);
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
            
            // position is final, so each listener reports the row it was bound for.
            holder.ibInfo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Rapid repeat taps are dropped before they reach the listener.
                    if (Utils.isFastDoubleClick())
                    {
                        return;
                    }
                    if (listener != null)
                    {
                        listener.onEditinfo(position);
                    }
                }
            });
            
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
    
    public void showFavInfo(int nposition)
    {
        // nposition must be a valid index into the filtered list; otherwise ArrayList.get throws.
        Toast.makeText(context, mItemDatas.get(nposition).strExInfo, Toast.LENGTH_SHORT).show();
    }
}
