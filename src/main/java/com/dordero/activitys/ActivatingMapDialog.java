/*
 * Dialog that shows the activity_activating_map layout and keeps its Context in mContext.
 */
package com.dordero.activitys;

import android.app.Dialog;
import android.content.Context;

import com.besttone.igogo.R;

public class ActivatingMapDialog extends Dialog {
	Context mContext = null;
	public ActivatingMapDialog(Context context) {
		super(context);
		setContentView(R.layout.activity_activating_map);
		
		mContext = context;
	}

}
