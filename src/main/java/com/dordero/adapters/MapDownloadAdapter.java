/*
 * Lists the maps held in the MapDownloader singleton's mMaps, which are read on every call rather
 * than copied. Each row shows the map's name and its size in megabytes. It also shows a status:
 * downloaded, waiting, or, for the map being downloaded, a percent and a speed. The percent and
 * speed come from the downloader as a whole, not from the item. The view shows new progress only
 * when the adapter is bound again.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapsJson;
import com.besttone.igogo.R;

import java.text.DecimalFormat;

public class MapDownloadAdapter extends BaseAdapter {
    private Context context;
    static class ViewHolder {
    	TextView name;
    	TextView size;
    	TextView status;
    }
    
    public MapDownloadAdapter(Context context) {
    	super();
    	this.context = context;
    }

	@Override
	public int getCount() {
		return MapDownloader.getInstance().mMaps.size();
	}

	@Override
	public Object getItem(int position) {
		return MapDownloader.getInstance().mMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.adapter_mapdownload_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.item_name);
			holder.size = (TextView)convertView.findViewById(R.id.item_size);
			holder.status = (TextView)convertView.findViewById(R.id.item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		int count = MapDownloader.getInstance().mMaps.size();
		if (position < 0 || position >= count) {
			convertView = null;
			return convertView;
		}
		
		MapsJson.MapsItem item = MapDownloader.getInstance().mMaps.get(position);
		
		holder.name.setText(item.name);
		DecimalFormat df = new DecimalFormat();
		
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(0);
		// Divides the byte count by 1024 twice. For example, 1,572,864 bytes gives 1.5 and shows
		// "1.5MB", and 5,242,880 gives 5 and shows "5MB", since zero fraction digits are allowed.
		double mb = (double)item.size / 1024.0 / 1024.0;
		String size = df.format(mb) + "MB";
		holder.size.setText(size); 
		
		String status = "等待下载";
		// Downloaded is checked before downloading, so a finished map never shows progress.
		if (MapDownloader.getInstance().isDownloaded(item)) {
			status = "已下载";
		} else if (MapDownloader.getInstance().isDownloading(item)) {
			// Both casts truncate toward zero, so 42.9 percent shows as 42.
			int p = (int)MapDownloader.getInstance().getPercent();
			int s = (int)MapDownloader.getInstance().getSpeed();
			status = Integer.toString(p) + "%\n";
			status += Integer.toString(s) + "kb/s";
		}
		holder.status.setText(status);
		
		return convertView;
	}

}
