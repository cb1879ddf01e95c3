/*
 * Compound view that inflates a metro-station layout into itself and fills it from a
 * MetroDB.Station with one line's name and up to four rows of direction and service times.
 */
package com.dordero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.MetroDB;
import com.besttone.igogo.R;

public class MetroInfoOne  extends LinearLayout {

	
	public MetroInfoOne(Context context) {
		super(context);
		LayoutInflater inflater = 
				(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_metroinfoone, this, true);
	}
	
	/**
	 * Timetable i fills row i+1 and makes that row visible; entries past the fourth fall through
	 * the switch and are ignored. Rows are only switched to visible here, so the hidden state of
	 * unused rows comes from the layout.
	 */
	public void setInfo(MetroDB.Station metroinfo)
	{
		  TextView metroLineName = (TextView)this.findViewById(R.id.metroline_tv);
		  TextView metroDir1 = (TextView)this.findViewById(R.id.metroline_dir1);
		  TextView metrotime1 = (TextView)this.findViewById(R.id.metroline_time1);
		  TextView metroDir2 = (TextView)this.findViewById(R.id.metroline_dir2);
		  TextView metrotime2 = (TextView)this.findViewById(R.id.metroline_time2);
		  TextView metroDir3 = (TextView)this.findViewById(R.id.metroline_dir3);
		  TextView metrotime3 = (TextView)this.findViewById(R.id.metroline_time3);
		  TextView metroDir4 = (TextView)this.findViewById(R.id.metroline_dir4);
		  TextView metrotime4 = (TextView)this.findViewById(R.id.metroline_time4);
		  metroLineName.setText(metroinfo.lineName);
		  for(int i = 0; i < metroinfo.timeTables.size(); i++)
		  {
			  MetroDB.TimeTable timetable = metroinfo.timeTables.get(i);
			  switch(i)
			  {
			  case 0:
				  metroDir1.setText(timetable.toDir);
				  // String.valueOf makes the first operand a string, so + joins the two times as
				  // text rather than adding them if they are numbers.
				  metrotime1.setText(String.valueOf(timetable.StartTime) + " ~ " + timetable.EndTime);
				  this.findViewById(R.id.id_metroline1).setVisibility(View.VISIBLE);
				  break;
			  case 1:
				  metroDir2.setText(timetable.toDir);
				  metrotime2.setText(String.valueOf(timetable.StartTime) + " ~ " + timetable.EndTime);
				  this.findViewById(R.id.id_metroline2).setVisibility(View.VISIBLE);
				  break;
			  case 2:
				  metroDir3.setText(timetable.toDir);
				  metrotime3.setText(String.valueOf(timetable.StartTime) + " ~ " + timetable.EndTime);
				  this.findViewById(R.id.id_metroline3).setVisibility(View.VISIBLE);
				  break;
			  case 3:
				  metroDir4.setText(timetable.toDir);
				  metrotime4.setText(String.valueOf(timetable.StartTime) + " ~ " + timetable.EndTime);
				  this.findViewById(R.id.id_metroline4).setVisibility(View.VISIBLE);
				  break;
			  }
		  }
	}
}
