/*
 * Shows the travel guide for one city received as the serializable "city" extra: its name, decoded
 * picture and intro text. It also shows best time, exchange rate and dress sections, and hides
 * each section whose text is too short. Resume and pause are reported to MobclickAgent.
 */
package com.dordero.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.PoiCityData;
import com.dordero.util.ImgFileToBitmap;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

public class CityGuideActivity extends BaseActivity {
	/**
	 * Stays null when the intent has no extras, and then nothing is filled in.
	 */
	private PoiCityData cityData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_guide);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			cityData = (PoiCityData) bundle.getSerializable("city");
		}
		if (cityData != null) {
			updataUI();
		}
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Each optional section is shown only when its text is longer than one character, so "" or "-"
	 * hides it.
	 */
	private void updataUI() {
		if (cityData != null) {
			TextView tvN = (TextView) findViewById(R.id.tv_current_city);
			tvN.setText(cityData.name);

			ImageView ivImg = (ImageView) findViewById(R.id.tourbook_intro_img);
			// The picture field is decoded into a bitmap by ImgFileToBitmap before it is shown.
			Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(cityData.pic);
			ivImg.setImageBitmap(bitmap);

			TextView tv = (TextView) findViewById(R.id.tv_preview_content);
			tv.setText(cityData.info);

			if (cityData.time.length() > 1) {
				TextView tvT = (TextView) findViewById(R.id.tv_besttime_content);
				tvT.setText(cityData.time);
			} else {
				findViewById(R.id.besttime_id).setVisibility(View.GONE);
			}

			if (cityData.money.length() > 1) {
				TextView tvM = (TextView) findViewById(R.id.tv_exchangerate_content);
				tvM.setText(cityData.money);
			} else {
				findViewById(R.id.exchangerate_id).setVisibility(View.GONE);
			}

			if (cityData.wear.length() > 1) {
				TextView tvW = (TextView) findViewById(R.id.tv_dress_content);
				tvW.setText(cityData.wear);
			} else {
				findViewById(R.id.dress_id).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reports resume and pause to MobclickAgent for session tracking.
	 */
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
