/*
 * Shows one image from the "notepath" extra, loaded with BitmapUtils and fitted inside the view.
 * With the "showtracepic" extra set, it retitles the screen and shows the "lonlat" text; otherwise
 * the title bar is hidden. Missing extras become empty strings.
 */
package com.dordero.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public class ShowPicActivity extends BaseActivity {
	boolean showtracepic = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpic);

		String notepath = "";
		String strLonLat = "";

		Bundle bundle = getIntent().getExtras();
		if ( bundle != null ) {
			notepath = bundle.getString("notepath");
			if ( notepath == null ) {
				notepath = "";
			}
			showtracepic = bundle.getBoolean("showtracepic", false);
			strLonLat = bundle.getString("lonlat");
			if ( strLonLat == null ) {
				strLonLat = "";
			}
		}

		if ( showtracepic ) {
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText("标记图片");
			tv = (TextView)findViewById(R.id.tv_lonlat);
			// Empty or one-character coordinate text leaves the label's layout text unchanged.
			if ( strLonLat.length() > 1 ) {
				tv.setText(strLonLat);
			}
			findViewById(R.id.ctrl_lonlat).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ctrl_title).setVisibility(View.GONE);
		}
		// The image is loaded only for a path longer than one character.
		if ( notepath.length() > 1 ) {
			ImageView wenlu = (ImageView)findViewById(R.id.show_pic);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(wenlu, notepath);
			wenlu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	public void onBack(View v) {
		// Back closes the screen only when it is not in trace-picture mode.
		if (!showtracepic){
			finish( );	
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

   @Override
    protected void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }

}
