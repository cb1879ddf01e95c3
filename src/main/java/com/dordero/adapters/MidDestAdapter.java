/*
 * Backs a short route-entry list with a start row and either one destination row, or a mid-point
 * row followed by a destination row, depending on hasMid. Row contents come from the
 * RoutePlanDataHandle singleton: position 0 is the start, positions 1 and up map into its dests
 * list, and positions past that list get a blank HistoryData, so those rows show only their hint.
 * Only the start row shows an action button, and its clicks go to MidSwitchDestListener.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.besttone.igogo.R;

public class MidDestAdapter extends BaseAdapter
{
    Context mContext = null;
    /**
     * false gives 2 rows and true gives 3; changing it does not refresh the list by itself.
     */
    boolean hasMid = false;

    public MidDestAdapter(Context context)
    {
        mContext = context;
    }

    public void setHasMid(boolean hasMid)
    {
        this.hasMid = hasMid;
    }

    @Override
    public int getCount()
    {
        return !hasMid ? 2 : 3;
    }

    private int getDestCount()
    {
        return RoutePlanDataHandle.getInstance().getDests().size();
    }

    @Override
    public Object getItem(int position)
    {
        // For example, with hasMid set and one dest, position 1 returns dests.get(0) and position
        // 2 is beyond the list, so it returns a new HistoryData.
        HistoryData data = position == 0 ? RoutePlanDataHandle.getInstance().getStart()
            : (position <= getDestCount() ? RoutePlanDataHandle.getInstance().getDests().get(position - 1)
                : new HistoryData());
        return data;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public interface MidSwitchDestListener
    {
        public void onSwitch();
    }

    static class ViewHolder
    {
        TextView text;
        ImageButton action;
    }

    MidSwitchDestListener mListener = null;

    public void setListener(MidSwitchDestListener listener)
    {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LinearLayout.inflate(mContext, R.layout.adapter_routeplan_middest, null);
            holder = new ViewHolder();
            holder.action = (ImageButton)convertView.findViewById(R.id.route_dest_action);
            holder.text = (TextView)convertView.findViewById(R.id.route_dest_text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        HistoryData data = (HistoryData)getItem(position);
        if (position == 0)
        {
            // The start row uses its own text color and gets a new switch listener on every bind.
            holder.text.setTextColor(0xff3b90df);
            holder.text.setText(data.getName());
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onSwitch();
                    }
                }
            });
        }
        else if (position == 1)
        {
            holder.text.setTextColor(0xff303030);
            // Row 1 holds the mid point when hasMid is true, and otherwise it is the destination.
            if (hasMid)
            {
                holder.text.setHint("请输入中途点");
            }
            else
            {
                holder.text.setHint("请输入终点");
            }
            holder.text.setText(data.getName());
            // Rows reused from position 0 would still show the action button, so every non-start
            // row hides it.
            holder.action.setVisibility(View.GONE);
        }
        else
        {
            holder.text.setTextColor(0xff303030);
            holder.text.setHint("请输入终点");
            holder.text.setText(data.getName());
            holder.action.setVisibility(View.GONE);
        }
        return convertView;
    }
}
