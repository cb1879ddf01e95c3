/*
 * Lists the countries whose maps are for sale in a grid and opens the purchase screen for the
 * tapped one. Its onActivityResult closes this screen with the child's result, so a finished
 * purchase reaches the activity that opened the list.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dordero.adapters.BuyMapAdapter;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.model.CountryIdList;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Grid of the countries whose maps are sold (HBPriceCenter.getNeedBuyCountry). A tap opens
 * BuyCountryMapActivity; its results 111, 875 and 2012 (with "countryId") go up to the caller.
 */
public class BuyMapListActivity extends BaseActivity {

	BuyMapAdapter mAdapter;
	/**
	 * The adapter holds this same list, so a grid position indexes it directly.
	 */
	ArrayList<CountryIdList.CountryId> countrys = new ArrayList<CountryIdList.CountryId>();

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, BuyMapListActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buymaplist);

		GridView gridView = (GridView) findViewById(R.id.buymaplist_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BuyCountryMapActivity.launch(BuyMapListActivity.this, countrys.get(position).id);
			}
		});
		// The adapter gets the server address from the serverurl_countrypng string resource.
		mAdapter = new BuyMapAdapter(this, getResources().getString(R.string.serverurl_countrypng));
		// Filled once in onCreate; the grid is not updated while it is open.
		countrys.addAll(HBPriceCenter.get().getNeedBuyCountry());
		mAdapter.setData(countrys);
		gridView.setAdapter(mAdapter);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These codes, with their data unchanged, close this screen too. Any other code falls
		// through and leaves the grid open.
		if (resultCode == 111 || resultCode == 875 || resultCode == 2012) {
			setResult(resultCode, data);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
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
