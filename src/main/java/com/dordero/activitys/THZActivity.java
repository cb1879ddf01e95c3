package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.besttone.igogo.R;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.model.Msg;
import com.dordero.naviframe.Start;

/**
 * Home screen after start-up: the sliding menu of QuitMenuBaseActivity2 over a plain list of
 * entries, one for each screen that nothing else opens.
 */
public class THZActivity extends QuitMenuBaseActivity2 {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thz);
		initSlidingMenu();
		Start.getInstance().setLaunched(true);

		findViewById(R.id.ibtn_jchd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(THZActivity.this, JCHDActivity.class), 0);
			}
		});
	}

	/** The map in its full navigation mode. */
	public void onMap(View v) {
		if (Start.getInstance().isInitedUI(this))
			startActivityForResult(new Intent(this, NaviActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the QR-scan result in the base offers the countries that can be licensed
		mCountryIds = HBPriceCenter.get().getNeedBuyCountry();
		if (resultCode == Msg.SYSTEMEXIT) {
			finish();
			System.exit(0);
		} else if (resultCode == Msg.RESTART) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);
		} else if (resultCode == Msg.TOMAPMANAGER) {
			MapManagerActivity.launch(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
