/*
 * Shows TurnItem entries as rows with a name, distance text and a type icon. setDataList swaps in
 * the caller's list, and a distance text of "change" gives the row a different look.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.TurnItem;
import com.besttone.igogo.R;

import java.util.List;

public class TurnAdapter extends BaseAdapter {
    private final String TAG = "TurnAdapter";
    private Context context = null;
    private List<TurnItem> dataList = null;

    public TurnAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * Keeps the caller's list itself, not a copy; the list view shows the new list only after
     * notifyDataSetChanged.
     */
    public void setDataList(List<TurnItem> list) {
        dataList = list;
    }

    @Override
    public int getCount() {
        // Returns 0 for both a null and an empty list.
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.adapter_routeinfolist,
                    null);
            holder = new ViewHolder();
            holder.turnName = (TextView) convertView.findViewById(R.id.turn_item_name);
            holder.turnDis = (TextView) convertView.findViewById(R.id.turn_item_dis);
            holder.turnType = (ImageView) convertView.findViewById(R.id.turn_item_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TurnItem item = (TurnItem) getItem(position);
        holder.turnName.setText(item.getName());
        // "change" in any case, such as "CHANGE", blanks the distance and paints the name red. Any
        // other text is shown and the name uses the normal list colour. Both branches set both
        // values because rows are recycled.
        if (item.getDistanceStr().compareToIgnoreCase("change") == 0) {
            holder.turnDis.setText("");
            holder.turnName.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.turnDis.setText(item.getDistanceStr());
            holder.turnName.setTextColor(context.getResources().getColor(R.color.listview_text_color));
        }
        // getType's value is used directly as a drawable resource id.
        holder.turnType.setBackgroundResource(item.getType());
        return convertView;
    }

    static class ViewHolder {
        TextView turnName;
        TextView turnDis;
        ImageView turnType;
    }
}
