/*
 * Shows the recommended tours for the selected city from a shared list held by a singleton. The
 * list is loaded when the screen opens, and a 1100 message then either refreshes the adapter or
 * shows a no-result toast. A row tap is sent through the same handler as a 5000-based code, turned
 * back into a row index there, and used to open that tour's intro screen. When city selection
 * returns result code 111, the title is updated, the list is re-sorted and the 1100 refresh runs
 * again.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.ListIconStrContentAdapter;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 推荐旅线
 */
public class CommendJourneyActivity extends BaseActivity {

    /**
     * Title view that shows the selected city name; it is set in onCreate and again after a city
     * change.
     */
    private TextView mTvCurCity;

    /**
     * Singleton model whose tour list feeds the adapter once in setListener; later refreshes only
     * call notifyDataSetChanged and never call setData again.
     */
    private CommendFeatureSpotList mCommendFeatureSpotList = null;
    private ListView mListView;
    private ListIconStrContentAdapter mListAdapter;

    /**
     * Set only while loadFavTourDatas runs; a search requested during that time gets a toast
     * instead of a second load.
     */
    private boolean mIsSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_commend_journey);

        // Must be assigned before setListener, which reads this list for the adapter.
        mCommendFeatureSpotList = CommendFeatureSpotList.getInstance();

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);

        mTvCurCity = (TextView) findViewById(R.id.title);

        // The adapter has to exist before searchAllCommendJourney, because the 1100 message it
        // posts calls mListAdapter.notifyDataSetChanged.
        setListener();

        mTvCurCity.setText(Start.getInstance().mSelCityName);
        searchAllCommendJourney();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setListener() {
        mListAdapter = new ListIconStrContentAdapter(this);
        mListAdapter.setData(mCommendFeatureSpotList.getFavTourDatas());
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, final View v, int position, long id) {
                if (!Utils.isFastDoubleClick()) {
                    // Encodes the row as a message code, so row 3 becomes 5003 and the handler
                    // subtracts 5000 again; fast double taps send nothing.
                    mHandler.sendEmptyMessage(position + 5000);
                }
            }
        });

    }

    public void onChangeCity(View v) {
        // 切换城市
        Log.d("THZ", "click city more");
        Intent intent = new Intent(this, CitySelectActivity.class);
        intent.putExtra("curCity", Start.getInstance().mSelCityName);
        // onActivityResult checks only the result code, so request code 0 is not used to tell the
        // results apart.
        CommendJourneyActivity.this.startActivityForResult(intent, 0);
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * The load runs on the calling thread, and the refresh is only posted, so the handler shows
     * the result after this method returns; the flag is cleared right after posting.
     */
    private void searchAllCommendJourney() {
        if (mIsSearching) {
            Toast.makeText(getApplicationContext(), getString(R.string.commend_feature_searching),
                Toast.LENGTH_SHORT).show();
        } else {
            mIsSearching = true;

            mCommendFeatureSpotList.loadFavTourDatas();

            Message msg = Message.obtain();
            msg.what = 1100;
            mHandler.sendMessage(msg);
            mIsSearching = false;

        }

    }

    /**
     * Created when the field initializes, so it runs messages on the looper of the thread that
     * builds the activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            FavTourData tmpSpotIntro;
            Log.d("THZ", "commendFeaturespot menu handle msg : " + msg.what);
            // 5000-5999: open the journey at index (what - 5000)
            if (msg.what >= 5000 && msg.what <= 5999) {
                int nIndex = msg.what - 5000;
                // Bounds check against the current list size, so a stale position past the end
                // opens nothing.
                if (nIndex >= 0 && nIndex < mCommendFeatureSpotList.getFavTourDatas().size()) {
                    tmpSpotIntro = mCommendFeatureSpotList.getFavTourDatas().get(nIndex);
                    Intent intent = new Intent(CommendJourneyActivity.this, CommendJourneyIntroActivity.class);
                    intent.putExtra("favtour", tmpSpotIntro);
                    CommendJourneyActivity.this.startActivityForResult(intent, 10);
                }
            } else {
                switch (msg.what) {
                    case 1100: {
                        // With an empty list only a toast is shown, and the adapter keeps whatever
                        // rows it already had.
                        if (mCommendFeatureSpotList.getFavTourDatas().size() > 0) {
                            mListAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.commend_feature_search_noresult),
                                Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 111) {
            //切换城市后，重新显示推荐旅线
            mTvCurCity.setText(Start.getInstance().mSelCityName);

            // After a city change the loaded list is re-sorted, not loaded again.
            mCommendFeatureSpotList.reSortFavTourDatas();

            Message msg = Message.obtain();
            msg.what = 1100;
            mHandler.sendMessage(msg);
        } else if (resultCode == 106) {
            // Passes 106 up to this screen's own caller and closes, so a chain of screens unwinds
            // together.
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so the analytics library can track time on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
