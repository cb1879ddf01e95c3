/*
 * Fills the left time column of a day's itinerary with the start and end times. When isShowR is
 * true, it also shows a travel-mode icon and the road time.
 */
package com.dordero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.besttone.igogo.R;

public class DayLeftView extends LinearLayout {

	public DayLeftView(Context context, String fromtime, String totime, int mode, String roadtime,
			boolean isShowR) {
		super(context);

		(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
				R.layout.view_dayleft, this, true);

		TextView tv_fromtime = (TextView) findViewById(R.id.tv_fromtime);
		tv_fromtime.setText(fromtime);

		TextView tv_totime = (TextView) findViewById(R.id.tv_totime);
		tv_totime.setText(totime);

		// Returning here hides the whole road-time block and leaves its icon and text unset.
		if (isShowR == false) {
			findViewById(R.id.ctrl_dayleftroadtime).setVisibility(View.GONE);

			return;
		}

		ImageView iv_mode = (ImageView) findViewById(R.id.iv_daylefticon);
		// Mode 0 shows the walking icon, and every other value shows the car icon.
		if (mode == 0)
			iv_mode.setBackgroundResource(R.drawable.route_walk);
		else
			iv_mode.setBackgroundResource(R.drawable.route_car);

		TextView tv_roadtime = (TextView) findViewById(R.id.tv_daylefttime);
		tv_roadtime.setText(roadtime);
	}
}
