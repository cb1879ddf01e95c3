/*
 * Lists countries for the user to pick a network country filter: row 0 clears the filter, and each
 * other row maps to the country at its position minus one. onCreate binds an empty list, then
 * GetCountryListTask loads the country list from AppContext and, when done, copies its rows into
 * the shown list. A pick stores the id and name through Start.setNetCountry and finishes with
 * result 110.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordero.adapters.ListAAdapter;
import com.dordero.model.CountryIdList;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 国家过滤
 *
 */
public class CountryFilterActivity extends BaseActivity {
	
	@ViewInject(R.id.listview)
	private ListView mListView;
	
	private ListAAdapter mAdapter = null;
	private ArrayList<String>mListText =new ArrayList<String>();
	CountryIdList  mclist = null;
	
	/**
	 * Set from the isfromeYJ extra; it only changes the label of row 0 to "其他" instead of "全部",
	 * not what picking that row does.
	 */
	boolean isfromeYJ_ = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countryfilter);
		ViewUtils.inject(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle != null ){				
			isfromeYJ_ = bundle.getBoolean("isfromeYJ",false);
		}
		
		mAdapter = new ListAAdapter(this, mListText);
       			
		mListView.setAdapter(mAdapter);

    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				if (!Utils.isFastDoubleClick()) {
					// Row 0 is the extra first entry, so valid positions run from 0 to the country
					// count inclusive; taps before the list has loaded, while mclist is null, are
					// ignored.
					if ( mclist != null && position >= 0 && position <= mclist.getCountrys().size() ){
						String	cid = "";
						String	country = "全部";
						if ( position == 0 ){
							cid = "";
							country = "全部";
						}else{
							CountryIdList.CountryId cc = mclist.getCountrys().get(position-1);
							cid = cc.id;
							country = cc.name;
						}
						Start.getInstance().setNetCountry(cid, country);
						setResult(110);
						finish();
					}
				}
			}
    	});
    	
        // false is passed to getCountryIdList as its refresh flag.
        Boolean refresh = false;
        new GetCountryListTask().execute(refresh);
	}
	public void updateList() {
		mAdapter.notifyDataSetChanged();
	}
	
    public static void launch(Activity context) {
		Intent intent = new Intent(context, CountryFilterActivity.class);
		context.startActivityForResult(intent, 1);
    }

    /**
     * When the load returns null or no countries, mLoaded stays null and onPostExecute keeps the
     * current rows and mclist.
     */
    public class GetCountryListTask extends AsyncTask<Boolean, Integer, Boolean> {
    	private CountryIdList mLoaded = null;
    	private ArrayList<String> mLoadedText = new ArrayList<String>();

    	@Override
		protected Boolean doInBackground(Boolean... isRefresh) {

    		boolean	refresh = isRefresh[0];
    		
    		// Runs on a background thread; the rows are built here and applied on the UI thread.
    		CountryIdList clist = ((AppContext)getApplication()).getCountryIdList(refresh);
    		
            if ( clist != null && clist.getCountrys().size() != 0 ){
            	mLoaded = clist;
            	
            	mLoadedText.clear();
            	if( isfromeYJ_ ){
            		mLoadedText.add("其他");
            	}else{
            		mLoadedText.add("全部");
            	}

            	for (CountryIdList.CountryId a : clist.getCountrys()) {
            		mLoadedText.add(a.name);
        		}
            }
            return true;
		}
    	
   		@Override
   		protected void onPostExecute(Boolean result) {
   			super.onPostExecute(result);
   			
   			if ( mLoaded != null ){
   				mclist = mLoaded;
   				mListText.clear();
   				mListText.addAll(mLoadedText);
   			}
   			
   			// doInBackground always returns true, so the adapter is notified even when nothing was
   			// loaded.
   			if(result){
   				updateList();
   			}
   		}
	}
    
	public void onBack(View v) {
		finish();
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
