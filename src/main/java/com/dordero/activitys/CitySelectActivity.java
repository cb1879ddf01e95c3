/*
 * City picker with two modes. In spot-city mode, set by the "seachspotcity" extra, it loads POI
 * cities from CommendFeatureSpotList on the UI thread and lists them, and a tap opens
 * CityGuideActivity. In the other mode it runs Start.queryCitys on a worker thread, which posts
 * message 1100 to mHandler. finishedSearch then fills the list from Start.mPOIResult, and when the
 * keyword is empty it also fills the picture grid. Choosing a city writes it into Start's shared
 * fields and, in showcountry mode, into per-country SharedPreferences before finishing with result
 * 111. Results 110 and 120 come back from child screens, and the car-position button finishes with
 * 122.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.CitysAdapter;
import com.dordero.adapters.OnePicAdapter;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.PoiCityData;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity {
    private ListView mListView;
    private AutoCompleteTextView mInput;
    private Button mBtsearchkey;
    private Button mBtclearkey;
    private CitysAdapter mAdapter = null;
    /**
     * Spot-city mode. It changes what list positions index, and it keeps the grid hidden.
     */
    private boolean seachspotcity_ = false;
    /**
     * Besides forcing country choice first, it enables saving the selection and auto-picking the
     * first result.
     */
    private boolean needShowCountry = false;
    private boolean needShowCarpos = false;
    /**
     * Spot-city data. A list position in spot mode indexes this list.
     */
    private ArrayList<PoiCityData> citylist_;
    private GridView mGridView;
    private OnePicAdapter mGridAdapter;
    private TextView mTvCurCity;
    TextView mTvCurrentCountry;

    /**
     * Keyword of the last normal-mode search. An empty keyword means grid view. It is set on the
     * UI thread before the worker thread starts and read by that thread.
     */
    String keyname_ = "";
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1100) {
                finishedSearch();
            }
        }
    };
    /**
     * Blocks overlapping normal-mode queries; finishedSearch clears it.
     */
    boolean isSearching_ = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        mTvCurCity = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);
        mInput = (AutoCompleteTextView) findViewById(R.id.search_input);
        mInput.setHint("请输入城市名称...");
        mTvCurrentCountry= (TextView) findViewById(R.id.current_country);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            String strCity = bundle.getString("curCity");
            mTvCurCity.setText(strCity);
            seachspotcity_ = bundle.getBoolean("seachspotcity", false);
            needShowCountry = bundle.getBoolean("showcountry", false);
            needShowCarpos = bundle.getBoolean("needShowCarpos", false);
        } else {
            // Without extras, the title shows the city currently selected in Start.
            mTvCurCity.setText(Start.getInstance().mSelCityName);
        }
        if (needShowCarpos) {
            findViewById(R.id.carposition_btn).setVisibility(View.VISIBLE);
        }

        // The change-country button is always hidden on this screen.
        findViewById(R.id.changecountry_id).setVisibility(View.GONE);

        mInput.setCursorVisible(true);
        // Suggestions need 1000 typed characters before the drop-down opens.
        mInput.setThreshold(1000);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Returning false after searching leaves the editor's default action handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    onKeyWordChange();
                }
                return false;
            }
        });

        mInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                onKeyWordChange();
            }
        });

        mAdapter = new CitysAdapter(this);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                onSelected(pos);
            }
        });
        mBtsearchkey = ((Button) findViewById(R.id.searchkey_btn));
        mBtclearkey = ((Button) findViewById(R.id.clearkey_btn));
        mBtclearkey.setVisibility(View.GONE);

        // The on-screen keyboard is detected by height: root view height minus layout height above
        // 100 px counts as shown. For example, 1920 - 1100 = 820 shows the search and clear
        // buttons. The buttons change only when the difference changes from the last one seen.
        final View activityRootView = findViewById(R.id.searchcity_layout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int preHeight = 0;

                    @Override
                    public void onGlobalLayout() {

                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        System.out.println("height differ = " + heightDiff);
                        if (preHeight != heightDiff) {
                            preHeight = heightDiff;
                            if (heightDiff > 100) {
                                mBtsearchkey.setVisibility(View.VISIBLE);
                                mBtclearkey.setVisibility(View.VISIBLE);
                            } else {
                                mBtsearchkey.setVisibility(View.GONE);
                                mBtclearkey.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        mGridView = (GridView) findViewById(R.id.city_gridview);
        mGridView.setNumColumns(2);
        mGridView.setGravity(Gravity.CENTER);
        // dip2px(10) at density 2.0 gives 10 * 2.0 + 0.5 = 20.5, truncated to 20 px.
        mGridView.setVerticalSpacing(dip2px(10));
        mGridView.setHorizontalSpacing(dip2px(10));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                onSelected(pos);
            }
        });

        if (mGridAdapter == null) {
            mGridAdapter = new OnePicAdapter(this);
            mGridView.setAdapter(mGridAdapter);
        }
        // 只要地图没有国家,强制先显示国家选择
        if (needShowCountry) {
            // A city config equal to "NULL" sends the user to CountrySelectActivity, but only when
            // Start reports login and initialised UI. Otherwise no search is started here. The
            // answer arrives in onActivityResult.
            if (Start.getInstance().mSelectedCountryInfo.strCitycfg.compareTo("NULL") == 0) {
                if (Start.getInstance().hasLoginUI(this)
                        && Start.getInstance().isInitedUI(this)) {
                    Intent intent = new Intent(this, CountrySelectActivity.class);
                    intent.putExtra("curCountry", Start.getInstance()
                            .getSelectedCountryInfo().zName);
                    startActivityForResult(intent, 0);
                }
            } else {
                searchCitys();
            }
        } else {
            searchCitys();
        }
    }

    /**
     * Builds parallel name and picture-id lists from mPOIResult, so grid position i is result i,
     * the same index onSelected uses. It returns without touching the grid when either mPOIResult
     * or mZCitylist is empty.
     */
    void updateGridView() {
        int num = Start.getInstance().mPOIResult.size();
        int size = Start.getInstance().mZCitylist.size();
        if (size < 1 || num < 1) {
            return;
        }
        ArrayList<String> listText = new ArrayList<String>();
        ArrayList<String> listId = new ArrayList<String>();
        for (int i = 0; i < num; i++) {
            listText.add(Start.getInstance().mPOIResult.get(i).name);
            String cityname = Start.getInstance().mPOIResult.get(i).name;
            String id = Start.getInstance().getZCityPic(cityname);
            // A city without a picture id keeps its place (null: the default picture), so picture
            // i stays with city i.
            listId.add(id);
        }
        setProgressBarIndeterminateVisibility(true);
        mGridAdapter.setCountryInfo(listId, listText);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels using display density, rounding to nearest by adding 0.5 before
     * truncation.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shared by the grid and the list. Fast double clicks are dropped. The grid highlight moves
     * only in grid state. In spot mode the position indexes citylist_; otherwise it indexes
     * Start.mPOIResult.
     */
    protected void onSelected(int position) {
        if(Utils.isFastDoubleClick()){
            return;
        }
        
        if (keyname_.length() < 1 && !seachspotcity_) {
            mGridAdapter.setSelectPos(position);
            mGridAdapter.notifyDataSetChanged();
        }
        if (seachspotcity_) {
            // A null entry gets the no-result toast and the screen stays open.
            PoiCityData city = citylist_.get(position);
            if (city == null) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.guide_city_search_noresult),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                startCityGuideActivity(city);
            }
        } else {
            // Out-of-range positions are ignored rather than indexing past mPOIResult.
            if (position < 0
                    || position >= Start.getInstance().mPOIResult.size()) {
                return;
            }
            // Name and position go into Start's shared fields before saveSelCity reads them, and
            // then result 111 returns to the caller.
            Start.getInstance().mSelCityName = Start.getInstance().mPOIResult
                    .get(position).name;
            Start.getInstance().mCityPosition = Start.getInstance().mPOIResult
                    .get(position).position;
            Log.d("THZ",
                    "sel city longlat: " + Start.getInstance().mCityPosition.lon
                            + "," + Start.getInstance().mCityPosition.lat
                            + ": " + Start.getInstance().mSelCityName);
            saveSelCity();
            setResult(111);
            finish();
        }
    }

    /**
     * Request code 0. The guide's result reaches onActivityResult, where anything other than 110
     * or 120 goes to the superclass.
     */
    public void startCityGuideActivity(PoiCityData city) {
        Intent intent = new Intent(CitySelectActivity.this,
                CityGuideActivity.class);
        intent.putExtra("city", city);
        startActivityForResult(intent, 0);
    }

    /**
     * In normal mode with the list showing, back returns to the grid and hides the keyboard
     * instead of leaving. In every other case it finishes.
     */
    public void onBack(View v) {
        if (mGridView.getVisibility() == View.GONE && !seachspotcity_) {
            mGridView.setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_listview).setVisibility(View.GONE);
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(mInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            finish();
        }
    }

    /**
     * Result 122 tells the caller the car-position button was used.
     */
    public void onCarpos(View v) {
        setResult(122);
        super.finish();

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Removing pending 1100 messages keeps finishedSearch from running after destruction, and the
     * open progress dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        if (mGridAdapter != null) {
            mGridAdapter.clear();
        }
        mHandler.removeMessages(1100);
        if (mPB != null) {
            mPB.dismiss();
            mPB = null;
        }
        super.onDestroy();
    }

    /**
     * Passes result 120 from a child screen on to this screen's caller.
     */
    public void finish2() {
        setResult(120);
        super.finish();

    }

    public void onSearch(View v) {
        searchCitys();
    }

    /**
     * Only clears the text; the shown results stay until the next search.
     */
    public void onClearkey(View v) {
        mInput.setText("");
    }

    protected void onKeyWordChange() {
        searchCitys();
    }

    /**
     * Grid for an empty keyword in normal mode; the result list in spot mode or after a keyword
     * search.
     */
    void showList() {
        if (keyname_.length() < 1 && !seachspotcity_) {
            mGridView.setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_listview).setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.GONE);
            findViewById(R.id.ctrl_listview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread via message 1100 after Start.queryCitys has filled mPOIResult.
     */
    protected void finishedSearch() {
        if (mPB != null) {
            mPB.dismiss();
            mPB = null;
        }

        // The adapter was detached when the search started and is reattached here.
        mListView.setAdapter(mAdapter);
        mAdapter.setCityDatas(Start.getInstance().mPOIResult);
        mAdapter.notifyDataSetChanged();
        showList();
        if (keyname_.length() < 1 && !seachspotcity_) {
            updateGridView();
        }
        if (Start.getInstance().mPOIResult.size() < 1) {
            Toast.makeText(this, "查询无结果", Toast.LENGTH_SHORT).show();
        }
        isSearching_ = false;
        String cityName = mTvCurCity.getText().toString();
        // A title of 0 or 1 characters counts as no city. For example, an empty title takes the
        // first result's name, and that result is saved.
        if (cityName.length() < 2 && needShowCountry
                && Start.getInstance().mPOIResult.size() > 0) {
            // 没有设置城市，默认选取第一个搜索结果
            Start.getInstance().mSelCityName = Start.getInstance().mPOIResult
                    .get(0).name;
            Start.getInstance().mCityPosition = Start.getInstance().mPOIResult
                    .get(0).position;
            saveSelCity();// 保存选中的城市
            mTvCurCity.setText(Start.getInstance().mSelCityName);
        }
    }

    /**
     * Progress dialog for normal-mode queries, shared with finishedSearch and onDestroy.
     */
    ProgressDialog mPB;

    /**
     * Ignored while a normal-mode query is running. Spot mode finishes synchronously on the UI
     * thread. Normal mode returns at once and completes in finishedSearch.
     */
    public void searchCitys() {
        
        if (isSearching_) {
            return;
        }
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        if (seachspotcity_) {
            String cityName = mInput.getText().toString();
            // Empty input loads every POI city; otherwise only cities matching the typed name are
            // loaded.
            if (cityName.length() < 1) {
                CommendFeatureSpotList.getInstance().loadPoiCitys();
            } else {
                CommendFeatureSpotList.getInstance().loadPoiCitysbyname(
                        cityName);
            }
            citylist_ = CommendFeatureSpotList.getInstance().getPoiCityDatas();
            // Each POI city is wrapped as a POIDescription named "name zname" so CitysAdapter can
            // show it. Entry i still matches citylist_ entry i.
            List<NavFrameSDK.POIDescription> citylist = new ArrayList<NavFrameSDK.POIDescription>();
            for (int i = 0; i < citylist_.size(); i++) {
                NavFrameSDK.POIDescription data = NavFrameSDK.getInstance().new POIDescription();
                data.name = citylist_.get(i).name + " " + citylist_.get(i).zname;
                citylist.add(data);
            }

            if (citylist_.size() < 1) {
                Toast.makeText(this, "查询无结果", Toast.LENGTH_SHORT).show();
            }

            mAdapter.setCityDatas(citylist);
            mAdapter.notifyDataSetChanged();
            showList();
        } else {
            // The keyword is captured before the thread starts, so the query and showList use the
            // same value.
            keyname_ = mInput.getText().toString();
            if (mPB != null) {
                mPB.cancel();
                mPB = null;
            }

            // The list is detached during the query and filled again in finishedSearch.
            mListView.setAdapter(null);
            mPB = ProgressDialog.show(this, "正在查询", "查询中...");

            isSearching_ = true;
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Start.getInstance().queryCitys(keyname_);
                    try {
                        // Waits 200 ms after the query before posting the result.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(1100);
                }
            }).start();

            
        }
    }

    /**
     * Writes only in showcountry mode. The city name and coordinates go to the preferences file
     * named by the selected country id, with a synchronous commit. The preview coordinates are
     * then read from the same file, falling back to the city position when absent.
     */
    void saveSelCity() {
        // 缺城市切换时需要保存选择的城市合中心点坐标
        if (needShowCountry) {
            Start.getInstance().mDefaultCityName = Start.getInstance().mSelCityName;
            SharedPreferences sp = getSharedPreferences(
                    Start.getInstance().mSelectedCountryID, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("defaultcityname",
                    Start.getInstance().mDefaultCityName);
            editor.putFloat("citylon",
                    (float) Start.getInstance().mCityPosition.lon);
            editor.putFloat("citylat",
                    (float) Start.getInstance().mCityPosition.lat);
            editor.commit();

            SystemSetFileHandle.getInstance().getSystemSet().previewLon = sp
                    .getFloat("previewLon",
                            (float) Start.getInstance().mCityPosition.lon);
            SystemSetFileHandle.getInstance().getSystemSet().previewLat = sp
                    .getFloat("previewLat",
                            (float) Start.getInstance().mCityPosition.lat);
        }
    }

    /**
     * Opens country selection only when Start reports login and initialised UI. A 110 result then
     * leads to doCountryChanged.
     */
    public void onChangeCountry(View v) {
        if (Start.getInstance().hasLoginUI(this)
                && Start.getInstance().isInitedUI(this)) {
            Intent intent = new Intent(this, CountrySelectActivity.class);
            intent.putExtra("curCountry", Start.getInstance()
                    .getSelectedCountryInfo().zName);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Runs for result 110. It shows the new country name as the title and passes the country to
     * Start. In showcountry mode, a country whose city config is "NULL" is accepted at once with
     * result 111; otherwise cities are searched again.
     */
    private void doCountryChanged() {
        String countryname = Start.getInstance().getSelectedCountryInfo().zName;
        mTvCurCity.setText(countryname);
        String countryId = Start.getInstance().mSelectedCountryID;
        Start.getInstance().setNetCountry(countryId, countryname);
        if (!needShowCountry) {
            searchCitys();
        } else {
            if (Start.getInstance().mSelectedCountryInfo.strCitycfg
                    .compareTo("NULL") == 0) {
                saveSelCity();
                setResult(111);
                finish();
            } else {
                searchCitys();
            }
        }
    }

    /**
     * 110 means a new country was chosen, and 120 is passed on through finish2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 110) {
            doCountryChanged();
        } else if (resultCode == 120) {
            finish2();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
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
