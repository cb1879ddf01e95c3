package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.besttone.igogo.R;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.Msg;
import com.dordero.model.YJFileHandle;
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
				// Every screen here is opened with request code 0. onActivityResult goes by the
				// result code alone.
				startActivityForResult(new Intent(THZActivity.this, JCHDActivity.class), 0);
			}
		});
	}

	/** Draft of a travel note (ShareYJActivity), for registered users as the other note entries. */
	public void onShareYJ(View v) {
		// The screen opens only when hasLoginUI passes. A user who is not registered gets a hint
		// instead of the editor.
		if (Start.getInstance().hasLoginUI(this)) {
			if (!HBUserState.get().isRegisterUser())
				Toast.makeText(this, "请先注册账号，才可编辑游记", Toast.LENGTH_SHORT).show();
			else
				startActivityForResult(new Intent(this, ShareYJActivity.class), 0);
		}
	}

	/** Map manager: download, buy and update countries (the storage is chosen first when no map is there). */
	public void onMapManager(View v) {
		((AppContext) getApplication()).chooseRundir(this);
	}

	/** The maps the user has bought. */
	public void onMyMap(View v) {
		MyMapActivity.launch(this);
	}

	public void onMyOrders(View v) {
		MyOrderListActivity.launch(this);
	}

	/** The products of the current country's map (old API). */
	public void onBuyMap(View v) {
		ChooseProductActivity.launch(this, Start.getInstance().mSelectedCountryID);
	}

	/** A licence code typed in by hand. */
	public void onLicense(View v) {
		ManualInputLicenseActivity.launch(this);
	}

	/** The promotion's two gift maps (BuyAddMapListActivity mode 1). */
	public void onGiftMap(View v) {
		BuyAddMapListActivity.launch1(this);
	}

	/** Recommended spots of the type in the button's tag (0..5; -1 = all types, keyword first). */
	public void onCommendSpot(View v) {
		if (Start.getInstance().isInitedUI(this)) {
			// The tag must be a decimal string. A missing or non-numeric tag throws
			// NumberFormatException here.
			int type = Integer.parseInt((String) v.getTag());
			Intent intent = new Intent(this, CommendFeaturespotActivity.class);
			intent.putExtra("typeIndex", type);
			// alltype follows the sign. For example, tag "-1" gives typeIndex -1 and alltype true,
			// and "3" gives 3 and false.
			intent.putExtra("alltype", type < 0);
			startActivityForResult(intent, 0);
		}
	}

	public void onCommendJourney(View v) {
		if (Start.getInstance().isInitedUI(this))
			startActivityForResult(new Intent(this, CommendJourneyActivity.class), 0);
	}

	/** Taiwan food: the full guide on the Taiwan map, the demo of the bundled data otherwise. */
	public void onTWNcc(View v) {
		Intent intent = new Intent(this, CommendTWNccActivity.class);
		// isDemo is true on every map but the Taiwan one.
		intent.putExtra("isDemo", !Start.getInstance().isTWN());
		startActivityForResult(intent, 0);
	}

	public void onNewTour(View v) {
		startActivityForResult(new Intent(this, NewTourActivity.class), 0);
	}

	public void onMyTrip(View v) {
		startActivityForResult(new Intent(this, MyTripViewActivity.class), 0);
	}

	/** City guide: CitySelectActivity's list of the tour-book cities, each opening its guide. */
	public void onCityGuide(View v) {
		if (Start.getInstance().isInitedUI(this)) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("curCity", Start.getInstance().mSelCityName);
			intent.putExtra("seachspotcity", true);
			startActivityForResult(intent, 0);
		}
	}

	/** Developer tool: the spots' positions against the geocoder's. */
	public void onGGCode(View v) {
		if (Start.getInstance().isInitedUI(this))
			startActivityForResult(new Intent(this, GGCodeActivity.class), 0);
	}

	/** The map in its full navigation mode. */
	public void onMap(View v) {
		if (Start.getInstance().isInitedUI(this))
			startActivityForResult(new Intent(this, NaviActivity.class), 0);
	}

	/** My tracks (MyTracksActivity): the tracks recorded with its switch. */
	public void onMyTracks(View v) {
		startActivityForResult(new Intent(this, MyTracksActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the QR-scan result in the base offers the countries that can be licensed
		mCountryIds = HBPriceCenter.get().getNeedBuyCountry();
		if (resultCode == Msg.SYSTEMEXIT) {
			finish();
			// finish alone would leave the process alive. exit ends it, so nothing of this run
			// stays in memory.
			System.exit(0);
		} else if (resultCode == Msg.RESTART) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// The launch intent with CLEAR_TOP starts the app again. The exit that follows then
			// ends this old process.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);
		} else if (resultCode == Msg.NAVI_TO_DEST) {
			// a guide screen chose a destination (Start.mNavDest): the map navigates to it
			Intent intent = new Intent(this, NaviActivity.class);
			intent.putExtra("isNaviToDest", true);
			startActivityForResult(intent, 0);
		} else if (resultCode == Msg.TOMAPMANAGER) {
			MapManagerActivity.launch(this);
		} else if (resultCode == Msg.YJSENDSTART) {
			// a travel note saved in YJdetailActivity ends here: the home uploads it
			YJFileHandle.getInstance().upload(Start.editYJ);
		} else {
			// Only codes not handled above reach the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
