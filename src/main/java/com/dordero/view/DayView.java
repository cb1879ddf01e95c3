/*
 * Builds one numbered day tab. A tap selects the tab and reports its index to the supplied
 * Handler, and selection shows only as a swap between two background drawables.
 */
package com.dordero.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class DayView extends LinearLayout{

    private TextView ivDay = null;
    private int mIndex = 0;
    private Handler mHandler = null;
    
    public boolean isSelected = false;
    
    public DayView(Context context, int index, Handler handler) {
	super(context);
	
	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.view_dd_item, this, true);
	
	mHandler = handler;
	mIndex = index;
	
	ivDay = (TextView)findViewById(R.id.day_icon);
	// The label is one-based: index 0 shows D1 and index 2 shows D3.
	ivDay.setText("D"+(index+1));
	ivDay.setOnClickListener(new OnClickListener(){

	    @Override
	    public void onClick(View v) {
		// Taps that Utils reports as fast repeats are ignored. Otherwise the tab selects itself
		// and, if a Handler was given, posts a message with what 17899 and arg1 set to the
		// zero-based index.
		if (!Utils.isFastDoubleClick()) {
		    setSelected(true);
			if(mHandler!=null){
				Message msg=Message.obtain();
				msg.what=17899;
				msg.arg1=mIndex;
				mHandler.sendMessage(msg);
			}
		}

	    }});
	
	// The first tab starts selected with its arrow icon hidden; every other tab starts with the
	// unselected background.
	if(index==0){
	    this.findViewById(R.id.day_arrowicon).setVisibility(View.GONE);
	    setSelected(true);
	    
	}else{
	    ivDay.setBackgroundResource(R.drawable.route_day_u);
	}
    }

    @Override
    public void setSelected(boolean select){
	
	isSelected = select;
	
	if(isSelected){
	    ivDay.setBackgroundResource(R.drawable.route_day_d);
	}else{
	    ivDay.setBackgroundResource(R.drawable.route_day_u);
	}
    }
}
