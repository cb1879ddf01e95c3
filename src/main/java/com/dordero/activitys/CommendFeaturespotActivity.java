/*
 * Shows recommended spots for one of six categories, or for all categories, with a keyword box, a
 * sub-type list and a sort-mode list. onCreate reads the intent extras, fills the category strip
 * and builds the sort, sub-type and keyword-history lists. Unless it is in all-type mode, it then
 * runs a first search. Every search fills the shared CommendFeatureSpotList singleton
 * synchronously and then posts message 1100 to mHandler, which copies that singleton's data into
 * mDataSets and redraws the list. Results from child activities change sortBy and the map center
 * and then search again.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.CitysAdapter;
import com.dordero.adapters.CommendFeaturetAdapter;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.KeywordHandle;
import com.dordero.model.LonLat;
import com.dordero.model.SpecialTypeBean;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.SPTypeZCenter;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.SpecialTypeView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommendFeaturespotActivity extends BaseActivity {
    private InputMethodManager inputMethodManager;
    private TextView mTvTitle; //标题控件
    private Button mAllcctype, mSortOrder;
    private AutoCompleteTextView mACSearchInput;

    private ListView mListViewType;

    private ListView mListViewSort;
    private ListView mListView;

    private Button mBtclearkey, mBtsearchkey;

    /**
     * Shared singleton that holds the filter state (sortBy, type names) and the last loaded
     * results; each search reloads it.
     */
    private CommendFeatureSpotList mCommendFeatureSpotList; // 搜索结果列表
    /**
     * Replaced by a fresh clone of the singleton's list on every 1100 message, so the adapter is
     * handed the new reference each time.
     */
    ArrayList<CommendFeatureSpotData> mDataSets = new ArrayList<CommendFeatureSpotData>(); // 当前显示列表

    private CommendFeaturetAdapter mListAdapter; // 适配器
    /**
     * Read from the input box by onSearch, onKeyWordChange and searchDataByType; onClearkey
     * empties it without searching.
     */
    private String mKeyword = ""; // 名称关键字
    /**
     * Set and reset inside the same call, because the load runs synchronously on the UI thread.
     */
    private boolean mIsSearching;

    /**
     * Set from the "isdaze" extra; when true it forces mTypeIndex to 3, the fourth category.
     */
    boolean isDaze_ = false;

    SpecialTypeView mtv;
    ArrayList<SpecialTypeBean> mTypeList = null;
    /**
     * 0..5 selects a category; -1 means all types. It is always passed through getSearchType
     * before reaching the singleton.
     */
    private int mTypeIndex;

    /**
     * Index-aligned with type_text_array and type_selectedClr_array in onCreate; the loop there
     * runs to resTypeIcon.length, so those arrays need at least this many entries.
     */
    int[] resTypeIcon = {
            R.drawable.mappoitype_icon01_d,//景点
            R.drawable.mappoitype_icon03_d,//美食
            R.drawable.mappoitype_icon04_d,//酒店
            R.drawable.mappoitype_icon07_d,//打折
            R.drawable.mappoitype_icon02_d,//娱乐
            R.drawable.mappoitype_icon08_d,//购物
    };


    private CitysAdapter mAdapterType = null;
    private CitysAdapter mAdapterSort = null;
    private CitysAdapter mKeyAdapter = null;

    /**
     * Null means no sub-type is selected; otherwise searches use loadBySub2TypeAndKey with its id.
     */
    SPTypeZCenter.TypeOne typeOne;

    boolean isAlltype = false;
    private ListView mKeyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_commend_featurespot);
        mCommendFeatureSpotList = CommendFeatureSpotList.getInstance();

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);

        mTvTitle = (TextView) findViewById(R.id.title);


        LinearLayout typelayout = (LinearLayout) findViewById(R.id.view_commend_feature_types);
        mtv = (SpecialTypeView) findViewById(R.id.ms_type_around);
        mTypeList = new ArrayList<SpecialTypeBean>();

        String[] type_text_array = {"景点", "美食", "酒店", "打折", "娱乐", "购物",};
        int[] type_selectedClr_array = {-33411, -153056, -10823107, -11483137, -1019137, -6524673,};

        for (int i = 0; i < resTypeIcon.length; i++) {
            // The bean id is the loop index i; onQTClick hands it back to onTypeClick, where it
            // becomes mTypeIndex.
            SpecialTypeBean qtb = new SpecialTypeBean(i, resTypeIcon[i], type_text_array[i], type_selectedClr_array[i], onQTClick);
            mTypeList.add(qtb);
        }
        mtv.setData(mTypeList);

        mACSearchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
        findViewById(R.id.labal_search).setVisibility(View.GONE);
        mBtsearchkey = (Button) findViewById(R.id.searchkey_btn);
        mBtclearkey = (Button) findViewById(R.id.clearkey_btn);
        mBtclearkey.setVisibility(View.GONE);

        final View activityRootView = findViewById(R.id.spot_layout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private int preHeight = 0;

            @Override
            public void onGlobalLayout() {
                // A large gap between the root view and the layout height means the soft keyboard
                // is open. For example, a root of 1920 and a layout of 1100 give 820, which is
                // over 100 and opens the keyword panel. The check runs only when the gap changes,
                // and it never hides the panel; the 1100 handler does that.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (preHeight != heightDiff) {
                    preHeight = heightDiff;
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        setKeyboardUI(true);
                    }
                }
            }
        });

        setListener();

        // Precedence: "alltype" overrides "isdaze", which overrides "typeIndex". For example,
        // isdaze and alltype both true end with -1.
        mTypeIndex = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isDaze_ = bundle.getBoolean("isdaze", false);
            mTypeIndex = bundle.getInt("typeIndex", 0);
            isAlltype = bundle.getBoolean("alltype", false);
        }
        if (isDaze_) {
            mTypeIndex = 3;
        }
        if (isAlltype) mTypeIndex = -1;

        findViewById(R.id.null_00).setVisibility(View.GONE);
        typelayout.setVisibility(View.GONE);

        // An index of -1 or any value out of range falls through to the generic title.
        if (mTypeIndex >= 0 && mTypeIndex < type_text_array.length)
            mTvTitle.setText(type_text_array[mTypeIndex]);
        else
            mTvTitle.setText("\u63a8\u8350");

        mIsSearching = false;
        // Must run before init2, because setTypeList calls getType0Name on these names.
        mCommendFeatureSpotList.setType(getResources().getStringArray(R.array.overlay_type_names));

        init2();
        // Creates mKeyAdapter, which the layout listener's setKeyboardUI call needs; the first
        // layout pass only comes after onCreate returns.
        initKeyUI();

        // All-type mode opens with an empty list and the keyboard raised; the other modes search
        // the chosen category right away.
        if (!isAlltype)
            searchDataByType();
    }

    void initKeyUI() {
        mKeyListView = (ListView) findViewById(R.id.keyword_list);
        mKeyAdapter = new CitysAdapter(this);
        mKeyListView.setAdapter(mKeyAdapter);
        mKeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                onKeyListItem(arg2);
            }
        });

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (isAlltype) {
            setKeyboardUI(true);

            mACSearchInput.setText("");
            mACSearchInput.requestFocus();
            // At startup the keyboard is hidden, so toggling it opens it for immediate typing.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Swaps the title and common controls for the keyword-history list. It reloads KeywordHandle's
     * mListKey into the adapter each time the list is shown.
     */
    protected void setKeyboardUI(boolean isShow) {
        if (isShow) {
            mBtsearchkey.setVisibility(View.VISIBLE);
            mBtclearkey.setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_keywordlist).setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_title).setVisibility(View.GONE);
            findViewById(R.id.ctrl_common).setVisibility(View.GONE);
            mKeyAdapter.setNameDatas(KeywordHandle.getInstance().mListKey);
            mKeyAdapter.notifyDataSetChanged();
        } else {
            mBtsearchkey.setVisibility(View.GONE);
            mBtclearkey.setVisibility(View.GONE);
            findViewById(R.id.ctrl_keywordlist).setVisibility(View.GONE);
            findViewById(R.id.ctrl_title).setVisibility(View.VISIBLE);
            findViewById(R.id.ctrl_common).setVisibility(View.VISIBLE);
        }
    }

    protected void onKeyListItem(int index) {
        // The index comes from mKeyListView, whose adapter was given this same mListKey, so the
        // positions match.
        String name = KeywordHandle.getInstance().mListKey.get(index);
        mACSearchInput.setText(name);

        onKeyWordChange();
    }

    @Override
    public void finish() {
        // Saves the keyword history on every exit, including onBack and result code 106.
        KeywordHandle.getInstance().save();
        super.finish();
    }

    SpecialTypeBean.onQTItemClickListener onQTClick = new SpecialTypeBean.onQTItemClickListener() {
        @Override
        public void onClick(View v, int id) {
            onTypeClick(id);
        }
    };

    /**
     * Posts 1101 instead of searching here; the handler sets mTypeIndex and then calls
     * searchDataByType.
     */
    void onTypeClick(int id) {
        Message msg = Message.obtain();
        msg.what = 1101;
        msg.arg1 = id;
        mHandler.sendMessage(msg);
    }

    int mPreSelectType = -1;

    /**
     * Position 0 sorts by the current location and position 1 by a chosen city; onClickItemSort
     * relies on this order.
     */
    public List<NavFrameSDK.POIDescription> mSortList = new ArrayList<NavFrameSDK.POIDescription>(); // 排序方式

    int sortBy = 0;

    public List<NavFrameSDK.POIDescription> mTypeSubList = new ArrayList<NavFrameSDK.POIDescription>();

    void init2() {
        mAllcctype = (Button) findViewById(R.id.btn_all_cctype);
        mSortOrder = (Button) findViewById(R.id.btn_sort_order);
        mListView = (ListView) findViewById(R.id.listview);
        mListViewType = (ListView) findViewById(R.id.listview_type);
        mListViewSort = (ListView) findViewById(R.id.listview_sortorder);

        mSortOrder.setText("当前位置");
        sortBy = 0;
        // The activity and the singleton keep separate copies of sortBy, so each change below
        // writes both.
        mCommendFeatureSpotList.sortBy = sortBy;
        // 分类信息
        setTypeList();
        setSortList();
    }

    /**
     * Sub-types of the current top-level category. Entry k lines up with mTypeSubList entry k+1.
     * It stays empty in all-type mode.
     */
    ArrayList<SPTypeZCenter.TypeOne> type_2 = new ArrayList<SPTypeZCenter.TypeOne>();

    private void setSortList() {
        mSortList.clear();

        // 根据关键字和实时位置排序
        NavFrameSDK.POIDescription sort0 = NavFrameSDK.getInstance().new POIDescription();
        sort0.name = "当前位置";
        mSortList.add(sort0);

        NavFrameSDK.POIDescription sort1 = NavFrameSDK.getInstance().new POIDescription();
        sort1.name = "指定城市";
        mSortList.add(sort1);

        mAdapterSort = new CitysAdapter(this);
        mAdapterSort.setCityDatas(mSortList);
        mListViewSort.setAdapter(mAdapterSort);
        mListViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    onClickItemSort(position);
                }
            }
        });
    }

    protected void onClickItemSort(int position) {
        // Any position other than 1 falls back to sorting by the current location.
        switch (position) {
            case 1:// 指定的中心点坐标
                sortBy = 1;
                mSortOrder.setText("指定城市");
                break;

            default:
                sortBy = 0;
                mSortOrder.setText("当前位置");
                break;
        }

        mCommendFeatureSpotList.sortBy = sortBy;
        searchDataByNameKey();
    }

    private void setTypeList() {
        // The sub-type list is built only once; later calls just rebind the adapter and listener.
        if (null == mAdapterType) {
            mAdapterType = new CitysAdapter(this);

            mTypeSubList.clear();
            NavFrameSDK.POIDescription one = NavFrameSDK.getInstance().new POIDescription();
            // Index 0 is always the "all types" entry, so the real entries start at 1.
            one.name = "全部类型";
            mTypeSubList.add(one);

            if (isAlltype) {
                String[] type_text_array = {"景点", "美食", "酒店", "打折", "娱乐", "购物",};
                for (int i = 0; i < type_text_array.length; i++) {
                    NavFrameSDK.POIDescription one1 = NavFrameSDK.getInstance().new POIDescription();
                    one1.name = type_text_array[i];
                    mTypeSubList.add(one1);
                }
            } else {
                int index = getSearchType(mTypeIndex);
                // Resolves the top-level name from the names set in onCreate, then asks
                // SPTypeZCenter for its children.
                String type0name = mCommendFeatureSpotList.getType0Name(index);
                type_2 = SPTypeZCenter.getInstance().getType2(type0name);
                for (int i = 0; i < type_2.size(); i++) {
                    SPTypeZCenter.TypeOne t = type_2.get(i);
                    NavFrameSDK.POIDescription one1 = NavFrameSDK.getInstance().new POIDescription();
                    one1.name = t.name;
                    mTypeSubList.add(one1);
                }
            }
        }

        mAdapterType.setCityDatas(mTypeSubList);
        mListViewType.setAdapter(mAdapterType);
        mListViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    onClickItemType(position);
                }
            }
        });
    }

    protected void onClickItemType(int position) {
        // In all-type mode the position maps to a category: position 0 gives -1 (all) and position
        // 3 gives 2. In the other modes position 0 clears typeOne and position k picks type_2
        // entry k-1.
        if (isAlltype) {
            mTypeIndex = position - 1;
            type = mTypeSubList.get(position).name;
            mAllcctype.setText(type);
        } else {
            // The list holds type_2.size()+1 entries. For example, with 4 sub-types the valid
            // positions are 0..4.
            if (position < 0 || position > type_2.size()) return;
            type = mTypeSubList.get(position).name;
            mAllcctype.setText(type);
            typeOne = null;
            if (position > 0)
                typeOne = type_2.get(position - 1);
        }
        searchDataByNameKey();
    }

    /**
     * set button state
     *
     * @param state
     */
    private void setBtnState(int state) {
        mAllcctype.setFocusableInTouchMode(false);
        mSortOrder.setFocusableInTouchMode(false);
        mAllcctype.clearFocus();
        mSortOrder.clearFocus();

        switch (state) {
            case 0:
                mAllcctype.setFocusableInTouchMode(true);
                mAllcctype.requestFocus();
                break;
            case 1:
                mSortOrder.setFocusableInTouchMode(true);
                mSortOrder.requestFocus();
                break;

            default:
                break;
        }
    }

    String type = "";

    public void onAllcctype(View v) {
        // The type list opens in all-type mode, or when type_2 has sub types.
        if (!isAlltype && type_2.size() < 1) {
            // Outside all-type mode, an empty type_2 means the list would hold only the "all
            // types" entry.
            Toast.makeText(this, "无子分类！", Toast.LENGTH_SHORT).show();
        } else {
            setBtnState(0);
            // The result, type and sort lists share one area, so only one of them is visible at a
            // time.
            mListView.setVisibility(View.GONE);
            mListViewType.setVisibility(View.VISIBLE);
            mListViewSort.setVisibility(View.GONE);
        }
    }

    int citySelected = 0;

    public void onSortOrder(View v) {
        setBtnState(1);
        mListView.setVisibility(View.GONE);
        mListViewType.setVisibility(View.GONE);
        mListViewSort.setVisibility(View.VISIBLE);
    }


    private void setListener() {
        // InputSearch. listen for "search" key
        mACSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    onKeyWordChange();
                }
                return false;
            }
        });

        mACSearchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onKeyWordChange();
            }
        });


        // ListView Adapter
        mListAdapter = new CommendFeaturetAdapter(this);
        mListAdapter.setData(mDataSets);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    onClickItem(position);
                }
            }
        });
    }

    protected void onClickItem(int position) {
        int nIndex = position;
        // Guards against positions that fall outside mDataSets, such as header or footer rows.
        if (nIndex < 0 || nIndex >= mDataSets.size()) {
            return;
        }
        Intent intent = new Intent(this, FeatureSpotIntroActivity.class);
        intent.putExtra("intro", mDataSets.get(nIndex));
        // Request code 1; any child result comes back through onActivityResult's resultCode
        // checks.
        startActivityForResult(intent, 1);
    }

    public void onSearch(View v) {
        if (!Utils.isFastDoubleClick()) {
            Log.d("SPOT", "Feature do search");
            // Takes the current text into mKeyword; searchDataByNameKey does not read the input
            // box itself.
            mKeyword = mACSearchInput.getText().toString();
            searchDataByNameKey();
        }
    }

    public void onClearkey(View v) {
        mKeyword = "";
        mACSearchInput.setText("");
    }

    protected void onKeyWordChange() {
        mKeyword = mACSearchInput.getText().toString();
        Log.d("SPOT", "search keyword: " + mKeyword);
        searchDataByNameKey();
    }

    /**
     * Request code 0; result code 111 from the city picker switches the search to city sorting.
     */
    public void onChangeCity(View v) {
        mListViewType.setVisibility(View.GONE);
        Intent intent = new Intent(this, CitySelectActivity.class);
        intent.putExtra("curCity", Start.getInstance().mSelCityName);
        intent.putExtra("needShowCarpos", true);
        startActivityForResult(intent, 0);
    }


    public void onBack(View v) {
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void searchDataByType() {
        if (mIsSearching) {
            Toast.makeText(getApplicationContext(), getString(R.string.commend_feature_searching), Toast.LENGTH_SHORT)
                    .show();
        } else {
            mIsSearching = true;

            mKeyword = mACSearchInput.getText().toString();
            // A chosen sub-type narrows the load to that sub-type; otherwise the whole category is
            // loaded.
            if (typeOne == null) {
                int index = getSearchType(mTypeIndex);
                mCommendFeatureSpotList.loadByTypeIndexAndKey(index, mKeyword);
            } else {
                int index = getSearchType(mTypeIndex);
                mCommendFeatureSpotList.loadBySub2TypeAndKey(index, typeOne.id, mKeyword);
            }

            // refresh the result list
            Message msg = Message.obtain();
            msg.what = 1100;
            mHandler.sendMessage(msg);
            mIsSearching = false;
        }

    }

    /**
     * Maps 0..5 to the same value and anything else to -1. For example, -1 (all types) gives -1
     * and 7 gives -1.
     */
    int getSearchType(int index) {
        int i = -1;
        switch (index) {
            case 0:
                i = 0;
                break;

            case 1:
                i = 1;
                break;

            case 2:
                i = 2;
                break;

            case 3:
                i = 3;
                break;
            case 4:
                i = 4;
                break;
            case 5:
                i = 5;
                break;
        }
        return i;
    }

    private void searchDataByNameKey() {
        if (mIsSearching) {
            Toast.makeText(getApplicationContext(), getString(R.string.commend_feature_searching), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Shows the result list and closes the type and sort pickers, because a picker choice
            // leads here.
            mListViewType.setVisibility(View.GONE);
            mListViewSort.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mIsSearching = true;

            if (typeOne == null) {
                int index = getSearchType(mTypeIndex);
                mCommendFeatureSpotList.loadByTypeIndexAndKey(index, mKeyword);
            } else {
                int index = getSearchType(mTypeIndex);
                mCommendFeatureSpotList.loadBySub2TypeAndKey(index, typeOne.id, mKeyword);
            }

            // refresh the result list
            Message msg = Message.obtain();
            msg.what = 1100;
            mHandler.sendMessage(msg);
            mIsSearching = false;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("SPOT", "commendFeaturespot menu handle msg : " + msg.what);

            if (msg.what >= 5000 && msg.what <= 5999) {
                int nIndex = msg.what - 5000;
                if (nIndex < 0 || nIndex >= mDataSets.size()) {
                    return;
                }
                Intent intent = new Intent(CommendFeaturespotActivity.this, FeatureSpotIntroActivity.class);
                intent.putExtra("intro", mDataSets.get(nIndex));
                startActivityForResult(intent, 0);

            } else {
                switch (msg.what) {
                    case 1101:
                        int nId = msg.arg1;
                        mTypeIndex = nId;
                        searchDataByType();
                        break;

                    case 1100:
                        // Closes the keyboard before the results are shown.
                        inputMethodManager.hideSoftInputFromWindow(mACSearchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mDataSets.clear();
                        // Shallow clone, so later loads into the singleton do not change the
                        // visible list until the next 1100 message.
                        mDataSets = (ArrayList<CommendFeatureSpotData>) mCommendFeatureSpotList.getDataList().clone();
                        mListAdapter.setData(mDataSets);
                        mListAdapter.sortBy = sortBy;
                        mListAdapter.notifyDataSetChanged();
                        if (mDataSets.size() <= 0) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.commend_feature_search_noresult), Toast.LENGTH_SHORT).show();
                        }

                        // Scrolls back to the top for each new result set; setKeyboardUI(false)
                        // then brings back the title bar.
                        mListView.setSelection(0);
                        setKeyboardUI(false);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 获取返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 111: sort by the chosen city, label the button with its name and center the
        // map on its position before searching again.
        if (resultCode == 111) {
            sortBy = 1;
            mCommendFeatureSpotList.sortBy = sortBy;
            mSortOrder.setText(Start.getInstance().mSelCityName);

            double clon = Start.getInstance().mCityPosition.lon;
            double clat = Start.getInstance().mCityPosition.lat;
            LonLat center = new LonLat(clon, clat);
            Start.getInstance().setMapCenter(center);

            searchDataByType();

        } else if (resultCode == 106) {
            // Result code 106: pass it on to this activity's caller and close, after finish saves
            // the keywords.
            setResult(106);
            finish();


        } else if (resultCode == 122) {
            // Result code 122: the label reads the current location while sortBy is 1, and the map
            // center comes from the saved system-settings preview coordinates.
            mSortOrder.setText("当前位置");
            sortBy = 1;

            double lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
            double lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
            LonLat center = new LonLat(lon, lat);
            Start.getInstance().setMapCenter(center);

            mCommendFeatureSpotList.sortBy = sortBy;
            searchDataByType();

        } else if (resultCode == 113) {
            // Result code 113 opens SearchAroundActivity with request code 1.
            searchArround();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void searchArround() {
        Intent intent = new Intent(this, SearchAroundActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume and onPause calls must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
