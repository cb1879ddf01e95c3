/*
 * Turns a list of MapManagerItem records, one per country, into rows of a map-management list.
 * getView fills reused row views from each item's buy state and data state. It then asks the
 * MapDownloader singleton for live queue status, percent, speed and pause state, which decide
 * whether the row shows a download or update button or a progress block. The CTCC purchase
 * controls appear only when isChinaTelecom() on the application context and HBOrderCenter both
 * allow it. Clicks go, with the row's country id, to the single MapItemListener set through
 * setMapItemListener; while no listener is set they do nothing.
 */
package com.dordero.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordero.activitys.AppContext;
import com.dordero.hbapi.HBOrderCenter;
import com.dordero.mappackage.MapDownloader;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class MapManagerAdapter extends BaseAdapter
{
    /**
     * Caches a row's child views once per inflated row and is stored as that row's tag, so reused
     * rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView tv_country;     //国家
        TextView tv_size;        //大小
        TextView tv_price;       //价格
        ImageView iv_down;       //下载
        ImageView iv_buy;        //购买
        ImageView iv_buy2;       //电信购买
        ImageView iv_sale;       //电信打开广告
        
        /**
         * Hidden at the start of every bind and shown only while a queued download is below 100
         * percent.
         */
        LinearLayout layProgress;
        ProgressBar pb;          //进度条
        TextView tv_speed;       //下载速度
        TextView tv_precent;     //下载百分比
        CheckBox pause;          //下载暂停标记
        ImageButton delete;      //删除按钮
        TextView tv_install;     //安装提示
    }
    
    /**
     * Plain row record read by getView: buyState 1 is free, 2 is not bought and any other value is
     * shown as bought with a renewal price; dataState 1 shows the download button, 3 shows the
     * update button, and any other value hides it.
     */
    public static class MapManagerItem
    {
        public int buyState;
        public String countryId;
        public String countryName;
        public String strSize;
        public int dataState;
        public double lestPrice;
        public double salePrice;
    }
    
    /**
     * Held by reference, not copied; until setData is called it is null and getCount reports 0.
     */
    private ArrayList<MapManagerItem> mItemDatas;
    private Context context;
    
    public MapManagerAdapter(Context context)
    {
        this.context = context;
    }
    
    /**
     * Only swaps the reference; the list redraws only after notifyDataSetChanged is called.
     */
    public void setData(ArrayList<MapManagerItem> itemDatas)
    {
        mItemDatas = itemDatas;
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
    
    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }
    
    /**
     * Each callback receives the countryId of the row that was clicked.
     */
    public static interface MapItemListener
    {
        public void onBuy(String countryId);
        public void onBuyByCTCC(String countryId);
        /**
         * state is the item's dataState captured at bind time, so it is 1 or 3 whenever the button
         * is visible.
         */
        public void onDownload(String countryId, int state);
        public void onPause(String countryId);
        public void onResume(String countryId);
        public void onDelete(String countryId);
    }
    
    /**
     * Asks the HBOrderCenter singleton whether this particular country can be bought through CTCC.
     */
    private boolean canBuyCTCC(String countryId)
    {
        return HBOrderCenter.get().canBuyCTCC(countryId);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // Any position outside the list returns a null view.
        if (position >=0 && mItemDatas.size() > 0 && position < mItemDatas.size())
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Inflating with a null parent means the list's layout params are not applied,
                // which is what the SuppressLint covers.
                convertView = LinearLayout.inflate(context, R.layout.adapter_mapmanager_listview_item, null);
                holder = new ViewHolder();
                
                //设置控件到holder中
                holder.tv_country = (TextView)convertView.findViewById(R.id.item_country_name);
                holder.tv_size = (TextView)convertView.findViewById(R.id.item_size);
                holder.tv_price = (TextView)convertView.findViewById(R.id.item_buyprice);
                holder.iv_down = (ImageView)convertView.findViewById(R.id.item_img_down);
                holder.iv_buy = (ImageView)convertView.findViewById(R.id.item_img_buy);
                holder.iv_buy2 = (ImageView)convertView.findViewById(R.id.item_img_buy2);
                holder.iv_sale = (ImageView)convertView.findViewById(R.id.item_img_sale);
                
                holder.layProgress = (LinearLayout) convertView.findViewById(R.id.mmd_progress_ctrl);
                holder.pb = (ProgressBar)convertView.findViewById(R.id.mmd_progress);
                holder.tv_speed = (TextView)convertView.findViewById(R.id.mmd_speed);
                holder.tv_precent = (TextView) convertView.findViewById(R.id.mmd_precent_text);
                holder.pause = (CheckBox)convertView.findViewById(R.id.mmd_pause_btn);
                holder.delete = (ImageButton)convertView.findViewById(R.id.mmd_delete_btn);
                holder.tv_install = (TextView)convertView.findViewById(R.id.mmd_install_text);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            final MapManagerItem data = mItemDatas.get(position);
            // Every branch sets both CTCC controls, because a reused row may still carry the
            // visibility of an earlier item.
            if (isChinaTelecom())
            {
                if (canBuyCTCC(data.countryId))
                {
                    // Exact double comparison: only a salePrice of exactly 10 shows the sale
                    // badge.
                    if (data.salePrice == 10)
                    {
                        holder.iv_sale.setBackgroundResource(R.drawable.btn_advert);
                        holder.iv_sale.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.iv_sale.setVisibility(View.INVISIBLE);
                    }
                    // iv_buy2 switches between VISIBLE and GONE, so it frees its space, while
                    // iv_sale uses INVISIBLE and keeps its space.
                    holder.iv_buy2.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.iv_sale.setVisibility(View.INVISIBLE);
                    holder.iv_buy2.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.iv_sale.setVisibility(View.INVISIBLE);
                holder.iv_buy2.setVisibility(View.GONE);
            }
            
            holder.tv_country.setText(data.countryName);
            holder.tv_size.setText(data.strSize);
            
            String price;
            // A free item overrides the carrier branch above and hides both CTCC controls,
            // whatever that branch decided.
            if (data.buyState == 1) //免费
            {
                price = "免费";
                holder.iv_sale.setVisibility(View.INVISIBLE);
                holder.iv_buy2.setVisibility(View.GONE);
            }
            else if (data.buyState == 2) //未购买
            {
                // The cast truncates the price: a lestPrice of 12.9 shows as 12.
                price = String.format("价格:%d元", (int)data.lestPrice);
            }
            else
            {
                // Any buyState other than 1 or 2 reaches this renewal text.
                price = String.format("续费:%d元(已购买)", (int)data.lestPrice);
            }
            holder.tv_price.setText(price);
            
            // Copied into finals so the click listeners created below keep this row's values, even
            // after the view is reused for another item.
            final int nstate = data.dataState;
            final String countryKey = data.countryId;
            
            int ndlStatus = MapDownloader.getInstance().getDlStatus(countryKey);
            // Both are reset before branching because a reused row may still show them.
            holder.layProgress.setVisibility(View.GONE);
            holder.tv_install.setVisibility(View.GONE);
            // A queued item hides the download button and shows its progress instead.
            if (ndlStatus != -100) //-100: 不在下载队列中
            {
                holder.iv_down.setVisibility(View.INVISIBLE);
                int percent = MapDownloader.getInstance().getDlPercent(countryKey);
                holder.pb.setProgress(percent);
                // At 100 percent only the install text is shown; the progress block stays GONE
                // from the reset above.
                if (percent == 100)
                {
                    holder.tv_install.setVisibility(View.VISIBLE);
                    holder.tv_speed.setVisibility(View.GONE);
                }
                else
                {
                    holder.layProgress.setVisibility(View.VISIBLE);
                    String pcent;
                    // A percent of 0 shows the waiting text instead of "0%".
                    if (percent == 0)
                    {
                        pcent = "等待";
                        holder.tv_precent.setText(pcent);
                    }
                    else
                    {
                        // %% prints a literal percent sign, so 42 becomes "42%".
                        pcent = String.format("%d%%", percent);
                        holder.tv_precent.setText(pcent);
                    }
                    
                    // getSpeed takes no country id, so every row with a non-negative status shows
                    // the same downloader-wide speed.
                    if (0 <= ndlStatus)
                    {
                        int speed = (int)MapDownloader.getInstance().getSpeed();
                        String strSpeed = Integer.toString(speed)+"kb/s";
                        // The speed is truncated to an int first; 1536 shows as "1.50mb/s" and
                        // 1023 as "1023kb/s".
                        if (speed >= 1024)
                        {
                            strSpeed = String.format("%.2fmb/s", speed/1024.0);
                        }
                        holder.tv_speed.setVisibility(View.VISIBLE);
                        holder.tv_speed.setText(strSpeed);
                    }
                    else
                    {
                        holder.tv_speed.setVisibility(View.GONE);
                    }
                }
                
                // The paused state overrides the speed visibility chosen above.
                if (MapDownloader.getInstance().isPaused(countryKey))
                {
                    holder.pause.setChecked(true);
                    holder.tv_speed.setVisibility(View.GONE);
                }
                else
                {
                    holder.pause.setChecked(false);
                }
                
                // Only the item that isFirstItem reports gets a visible pause box; the others keep
                // its space as INVISIBLE.
                if (MapDownloader.getInstance().isFirstItem(countryKey))
                {
                    holder.pause.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.pause.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // Not queued: the button shown depends on dataState alone.
                holder.iv_down.setVisibility(View.VISIBLE);
                if (1 == nstate) //未下载
                {
                    holder.iv_down.setBackgroundResource(R.drawable.btn_download_u);
                }
                else if (3 == nstate) //有更新
                {
                    holder.iv_down.setBackgroundResource(R.drawable.btn_update_u);
                }
                else
                {
                    holder.iv_down.setVisibility(View.INVISIBLE);
                }
            }
            
            if (data.buyState == 1)
            {
                holder.iv_buy.setBackgroundResource(R.drawable.icon_free);
            }
            else
            {
                holder.iv_buy.setBackgroundResource(R.drawable.btn_pay_u);
            }
            
            // Listeners are replaced on every bind, so a reused view never fires for its previous
            // item.
            holder.iv_buy.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onBuy(countryKey);
                    }
                }
            });
            
            holder.iv_buy2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onBuyByCTCC(countryKey);
                    }
                }
            });
            
            // The sale badge starts the same CTCC purchase as iv_buy2.
            holder.iv_sale.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onBuyByCTCC(countryKey);
                    }
                }
            });
            
            holder.iv_down.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDownload(countryKey, nstate);
                    }
                }
            });
            
            holder.pause.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // A CheckBox toggles before its click listener runs, so checked here means
                        // the user has just paused.
                        CheckBox c = (CheckBox)v;
                        boolean isChecked = c.isChecked();
                        if (isChecked)
                        {
                            listener.onPause(countryKey);
                        }
                        else
                        {
                            listener.onResume(countryKey);
                        }
                    }
                }
            });
            
            holder.delete.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDelete(countryKey);
                    }
                }
            });
            
            view = convertView;
        }
        return view;
    }
    
    private boolean isChinaTelecom()
    {
        // The cast throws ClassCastException if the application object is not an AppContext.
        AppContext app = (AppContext)this.context.getApplicationContext();
        return app.isChinaTelecom();
    }
    
    /**
     * A single listener shared by all rows; while it is null, clicks are ignored.
     */
    private MapItemListener listener = null;

    public void setMapItemListener(MapItemListener listener)
    {
        this.listener = listener;
    }
}
