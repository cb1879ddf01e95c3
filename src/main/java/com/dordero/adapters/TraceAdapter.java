/*
 * Lists recorded traces from the TraceHandle singleton, one row per trace, with a travel-mode
 * icon, the start time as the title, and the duration, distance and photo count below it.
 * updataDatas copies each TraceData into a TraceItem, and getView draws it. Taps on a row flip
 * per-item flags and call back into TraceHandle. setDelMode switches the rows between two forms: a
 * show-on-map toggle in normal mode, and a checkbox in delete mode whose choices delSelected acts
 * on. A trace's datatime serves as its identity, both for deleting it and for matching
 * TraceHandle.showdataId.
 */
package com.dordero.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.TraceData;
import com.dordero.model.TraceHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TraceAdapter extends BaseAdapter {
    /**
     * A view-side copy of one trace plus two UI flags: isShowpic drives the map toggle and
     * isSelected drives the delete checkbox.
     */
    public class TraceItem {
        public int mode = 0;
        public long datatime = 0;
        public String name = "";
        public double zDistance = 0;
        /**
         * Holds whole seconds, because updataDatas divides the stored value by 1000 and getView
         * splits it using 3600 and 60.
         */
        public long zTime = 0;
        public int picNum = 0;
        public boolean isShowpic = false;
        public boolean isSelected = false;
    }

    /**
     * Icons are indexed by a trace's mode, so modes 0 to 5 pick walk, run, bicycle, bus, default
     * and car, and getView falls back to index 0 for any other value.
     */
    private static int[] mTraceResId = { R.drawable.footprint_walk, R.drawable.footprint_run, R.drawable.footprint_bicycle,
            R.drawable.footprint_bus, R.drawable.footprint_default, R.drawable.footprint_car };
    private Context context;
    private TraceItemListener listener = null;
    boolean delMode = false;
    private ArrayList<TraceItem> mItemDatas = new ArrayList<TraceItem>();

    public interface TraceItemListener {
        public void onShowthis(int pos);
    }

    public void setListener(TraceItemListener listener) {
        this.listener = listener;
    }

    public void setDelMode(boolean isDel) {
        this.delMode = isDel;
    }

    public boolean isDelMode() {
        return delMode;
    }

    /**
     * Sets every item's checkbox flag without notifying the list, so the rows change on screen
     * only after notifyDataSetChanged is called.
     */
    public void selectAll(boolean isSelected) {
        int size = this.getCount();
        for (int i = 0; i < size; i++)
            mItemDatas.get(i).isSelected = isSelected;
    }

    public TraceAdapter( Context context) {
        this.context = context;
        // Fills the items at construction from whatever TraceHandle holds at that moment.
        updataDatas();
    }

    @SuppressLint("SimpleDateFormat")
    public void updataDatas() {
        mItemDatas.clear();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        ArrayList<TraceData> traceData = TraceHandle.getInstance().getTraceDatas();
        int size = traceData.size();
        for (int i = 0; i < size; i++) {
            TraceItem t = new TraceItem();
            TraceData data = traceData.get(i);
            t.datatime = data.datatime;
            Date curDate = new Date(data.datatime);
            t.name = formatter.format(curDate);
            t.zDistance = data.zDistance;
            t.zTime = data.zTime / 1000;
            t.picNum = data.picNum;
            t.mode = data.mode;
            // Only the trace whose datatime equals showdataId gets its map toggle switched on.
            if (TraceHandle.getInstance().showdataId == data.datatime)
                t.isShowpic = true;
            mItemDatas.add(t);
        }
    }

    @Override
    public int getCount() {
        return mItemDatas != null ? mItemDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItemDatas != null ? mItemDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = android.view.View.inflate(context, R.layout.adapter_tracelist_item, null);
            holder = new ViewHolder();

            // 通过findViewById()实例化组件变量
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.tvName1 = (TextView) convertView.findViewById(R.id.item_name);
            holder.tvName2 = (TextView) convertView.findViewById(R.id.item_addpend1);
            holder.tvShowTitle = (TextView) convertView.findViewById(R.id.tv_isshowtrace);
            holder.iShow = (ImageView) convertView.findViewById(R.id.isshowtrace_btn);
            holder.iSelected = (ImageView) convertView.findViewById(R.id.deleteselected_btn);

            // 为View设置一个Holder属性，以便重用
            convertView.setTag(holder);
        } else {
            // 获取holder属性
            holder = (ViewHolder) convertView.getTag();
        }

        // convertView为获取到得view对象，getTag是获取view对象与之关联的标签，
        // setTag是为某个view对象设置标签。
        int k=mItemDatas.get(position).mode;
        // Clamps an unknown mode to 0, so a mode of 7 or -1 shows the walk icon instead of
        // indexing outside the array.
        if (k < 0 || k >= mTraceResId.length)
            k = 0;
        holder.ivIcon.setBackgroundResource(mTraceResId[k]);
        holder.tvName1.setText(mItemDatas.get(position).name);
        // Splits seconds into clock fields: 3725 gives h = 1, m = 2, s = 5, shown as "01:02:05".
        // Hours are not capped, so 36000 shows "10:00:00".
        int h = (int) (mItemDatas.get(position).zTime / 3600);
        int m = (int) ((mItemDatas.get(position).zTime - h * 3600) / 60);
        int s = (int) (mItemDatas.get(position).zTime - h * 3600 - m * 60);
        String strXtime = String.format("%02d:%02d:%02d", h, m, s);
        // The distance is truncated to an int before Start formats it.
        String strDis = Start.getInstance().getDistanceString((int)mItemDatas.get(position).zDistance);
        String name2 = strXtime + " (" + strDis + ")";
        // The photo count is added only when positive, giving text such as "01:02:05 (distance) -
        // 3图".
        if ( mItemDatas.get(position).picNum > 0 ) {
            name2 += " - " + mItemDatas.get(position).picNum + "图";
        }
        holder.tvName2.setText(name2);

        // Delete mode hides the map toggle and its label and shows the checkbox; normal mode does
        // the reverse. Both branches set all three views because rows are recycled.
        if ( this.delMode ) {
            holder.tvShowTitle.setVisibility(android.view.View.GONE);
            holder.iShow.setVisibility(android.view.View.GONE);
            holder.iSelected.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.tvShowTitle.setVisibility(android.view.View.VISIBLE);
            holder.iShow.setVisibility(android.view.View.VISIBLE);
            holder.iSelected.setVisibility(android.view.View.GONE);
        }
        if ( mItemDatas.get(position).isSelected)
            holder.iSelected.setBackgroundResource(R.drawable.footprint_checkbox_d);
        else
            holder.iSelected.setBackgroundResource(R.drawable.footprint_checkbox_u);
        if ( mItemDatas.get(position).isShowpic)
            holder.iShow.setBackgroundResource(R.drawable.map_display_on);
        else
            holder.iShow.setBackgroundResource(R.drawable.map_display_off);

        // Listeners are attached again on every bind, so a recycled row acts on the position it
        // now shows. A click is dropped when Utils.isFastDoubleClick returns true.
        holder.iSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onSelectedThis(position);
                }
            }
        });

        holder.iShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onClickThis(position);
                }
            }
        });

        // The label does the same as the toggle icon, so either one switches the trace on the map.
        holder.tvShowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onClickThis(position);
                }
            }
        });

        return convertView;

    }

    /**
     * Deletes every checked trace from TraceHandle by its datatime, saves once after the loop,
     * then rebuilds the items. The list view is not notified here.
     */
    public void delSelected() {
        int size = this.mItemDatas.size();
        for ( int i = 0; i < size; i++ )
            if ( mItemDatas.get(i).isSelected )
                TraceHandle.getInstance().delete( mItemDatas.get(i).datatime );
        TraceHandle.getInstance().save();
        this.updataDatas();
    }

    /**
     * Flips one checkbox and redraws; a position outside the list is ignored.
     */
    public void onSelectedThis(int pos) {
        int size = this.getCount();
        if ( pos >= 0 && pos < size ) {
            mItemDatas.get(pos).isSelected = !mItemDatas.get(pos).isSelected;
            this.notifyDataSetChanged();
        }
    }

    /**
     * At most one trace is shown at a time: turning one on turns every other off, and turning it
     * off clears showdataId, so the trace is no longer shown once the screen closes.
     */
    private void onClickThis(int pos) {
        int size = this.getCount();
        if ( pos >= 0 && pos < size ) {
            boolean isShowpic = mItemDatas.get(pos).isShowpic;
            if  ( isShowpic ) {
                mItemDatas.get(pos).isShowpic = false;
                TraceHandle.getInstance().showdataId = 0;
            } else {
                for ( int i = 0; i < size; i++ ) {
                    if ( i == pos ) {
                        mItemDatas.get(i).isShowpic = true;
                        // show gets the row index, which matches TraceHandle's list order because
                        // updataDatas copies the traces in that same order.
                        TraceHandle.getInstance().show(i);
                        TraceHandle.getInstance().showdataId = mItemDatas.get(i).datatime;
                    }
                    else
                        mItemDatas.get(i).isShowpic = false;
                }
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in its tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView ivIcon;
        TextView tvName1;
        TextView tvName2;
        TextView tvShowTitle;
        ImageView iShow;
        ImageView iSelected;
    }

}
