/*
 * Shows the list of downloadable map packages and drives their download and purchase. A background
 * task loads the map list and diff JSON (a cached copy first, then a fresh download into
 * Start.RUNDIR) and parses them into the shared MapsJson. updateList then builds one row per map
 * from MapInstaller install state, AccountMapList purchase state and HBPriceCenter prices. Row
 * actions go to the MapDownloader singleton or to a purchase flow, and a Timer posts message 564
 * to mHandler so updateList reruns on the UI thread while downloads progress. When the base
 * package has a newer version, installed map ids are saved to preferences and the run directory is
 * deleted; after the next JSON load, doReDownload queues those ids again.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.MapManagerAdapter;
import com.dordero.adapters.MapManagerAdapter.MapItemListener;
import com.dordero.adapters.MapManagerAdapter.MapManagerItem;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPayHelper;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapInfoOnFTP;
import com.dordero.mappackage.MapInstaller;
import com.dordero.mappackage.MapsJson;
import com.dordero.mappackage.MapsJson.DiffMapsItem;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.AccountMapList;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

/**
 * Fields here are shared between UI callbacks, Timer threads and AsyncTask background threads;
 * everything that touches views is routed back through mHandler, runOnUiThread or onPostExecute.
 */
public class MapManagerActivity extends BaseActivity {

    TextView mTitle;
    TextView mBaseTip;
    TextView mCTCCSaleInfo;
    Button mBtnDownload;
    ProgressDialog mPB;

    /**
     * mItemDatas holds the rows in display order; updateList refills it and reSortMapsItem swaps
     * in a new list before it is handed to the adapter.
     */
    private ListView            mListView;
    private MapManagerAdapter   mAdapter = null;
    private ArrayList<MapManagerItem> mItemDatas = new ArrayList<MapManagerItem>();

    /**
     * Taken from the MapInfoOnFTP singleton, so parseJson and combineUpdateDatas fill this shared
     * instance in place rather than a private copy.
     */
    private MapsJson mMapsjson = MapInfoOnFTP.getInstance().getMapsJson();

    /**
     * Read from the "noEnv" extra; it changes what onBack does and forces the base package to be
     * queued when the downloader has no data.
     */
    boolean mNoEnv = false;

    /**
     * Set when the web payment page is opened; onResume consumes it once to reload the order list
     * after the user returns.
     */
    boolean isFlagPay = false;
    /**
     * The first onResume skips the refresh because the JSON load started in onCreate ends in
     * updateList anyway.
     */
    private boolean hasResumed = false;
    /**
     * updateList runs every second while the timer is active, so this flag keeps the base-update
     * dialog to one showing per activity instance.
     */
    private boolean mRemoveAlertShown = false;

    private Timer   mTimer = null;

    /**
     * Written by BuyProductMap on its background thread and read in its onPostExecute on the UI
     * thread.
     */
    String mPayUrl;

    /**
     * Progress dialog shared by GetMapJsonTask and deleteRundirTask; handler messages 955, 999 and
     * 998 dismiss it.
     */
    private ProgressDialog mPD;

    /**
     * Created in init on the UI thread; timer threads and doDownJson post to it so list updates
     * and toasts run on the UI thread.
     */
    private Handler mHandler;

    private String serverurl = "http://maps.example:3000/thzmap.json";
    private String diffurl = "http://maps.example:3000/thzdiff.json";

    /**
     * Starts with request code 1, so the caller's onActivityResult receives the setResult(100)
     * values set by onBack and deleteRundirTask.
     */
    public static void launch(Activity context)
    {
        Intent intent = new Intent(context, MapManagerActivity.class);
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_manager);

        Bundle bundle = getIntent().getExtras();
        if( bundle != null ){
            // Missing extras read as false, so a plain launch keeps the normal behaviour.
            mNoEnv = bundle.getBoolean("noEnv");
            boolean breset = bundle.getBoolean("reset");
            // A reset request cancels notification 9945, relaunches the package's launch activity
            // with CLEAR_TOP and ends the process; the return keeps the rest of onCreate from
            // running on a finishing activity.
            if( breset ){
                NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(9945);

                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
                return;
            }
        }

        // When Start.ISCMBY is set, both JSON URLs are replaced before any fetch starts, since
        // init below is what triggers the download.
        if(Start.ISCMBY)
        {
            serverurl = "http://192.168.1.208/android/thzmap.json";
            diffurl = "http://192.168.1.208/android/thzdiff.json";
        }

        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.mapmanager_title_text);

        mBaseTip = (TextView)findViewById(R.id.mm_base_tip);

        mCTCCSaleInfo = (TextView)findViewById(R.id.mm_ctcc_info);
        // The sale price for "tha" is cast to int for the %d format, so a price such as 9.9 is
        // shown as 9.
        if( ((AppContext)this.getApplicationContext()).isChinaTelecom() ){
            int price = (int)HBPriceCenter.get().getSalePrice("tha");
            String text = String.format("电信用户限时优惠%d元包月", price );
            mCTCCSaleInfo.setText( text );
            mCTCCSaleInfo.setVisibility( View.VISIBLE );
        }
        else{
            mCTCCSaleInfo.setVisibility( View.GONE );
        }

        mListView = (ListView)findViewById(R.id.listview);
        mAdapter = new MapManagerAdapter(this);

        // Each download-affecting callback restarts the timer with a nonzero period, so the list
        // keeps refreshing every second to show the new state.
        mAdapter.setMapItemListener( new MapItemListener() {
            @Override
            public void onDownload( String countryKey, int state ) {
                onItemDownload(countryKey, state);
            }

            @Override
            public void onBuy( String countryKey ) {
                // A show price of 0 marks a free map, so buying does nothing; otherwise a network
                // connection and a valid user are required before the type "2" order flow starts.
                double price = HBPriceCenter.get().getShowPrice( countryKey );
                if( price != 0 ) {
                    if( Utils.isNetConnected(MapManagerActivity.this) ){
                        if( HBUserState.get().isValid() ){
                            onBuyMap(countryKey, "2", price);
                        }
                        else{
                            Toast.makeText(MapManagerActivity.this, "为保证您的权益，请先在个人中心登录再购买地图", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MapManagerActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onPause(String countryKey) {
                //暂停下载某个国家
                MapDownloader.getInstance().pauseItem(getApplicationContext(), countryKey);
                startFreshInTimer(1000);
            }

            @Override
            public void onResume(String countryKey) {
                MapDownloader.getInstance().resumeItem(getApplicationContext(), countryKey);
                startFreshInTimer(1000);
            }

            @Override
            public void onDelete(String countryKey) {
                MapDownloader.getInstance().deleteItem( getApplicationContext(), countryKey) ;
                startFreshInTimer(1000);
            }

            @Override
            public void onBuyByCTCC(String countryKey) {
                // Unlike onBuy, this path does not filter out a zero price; it checks only the
                // network and the user before using type "1".
                if( Utils.isNetConnected(MapManagerActivity.this) ){
                    double price = HBPriceCenter.get().getShowPrice( countryKey );
                    if( HBUserState.get().isValid() ){
                        onBuyMap( countryKey, "1", price );
                    }
                    else{
                        Toast.makeText(MapManagerActivity.this, "为保证您的权益，请先在个人中心登录再购买地图", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(MapManagerActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mListView.setAdapter( mAdapter );
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mItemDatas directly, which matches the adapter because
                // updateList passes this same list to setData after sorting.
                MapManagerItem item = mItemDatas.get( position );
                onItemDownload( item.countryId, item.dataState );
            }
        });

        // init must run before the timer or any task posts to mHandler, since it creates the
        // handler and then starts the JSON fetch.
        init();

        // Restarts a pending download queue if the downloader needs a download and has not started
        // yet.
        if( MapDownloader.getInstance().isNeedDownload() && !MapDownloader.getInstance().isStarted()){
            MapDownloader.getInstance().startDownload( getApplicationContext() );
        }

    }

    /**
     * Row state 2 means installed with no newer version (see updateList), so only states 1 and 3
     * download, and only when the downloader reports -100 for this key. On a mobile connection the
     * user must confirm first.
     */
    protected void onItemDownload( final String countryKey, int state ){
        if( state != 2 && MapDownloader.getInstance().getDlStatus(countryKey) == -100 ){
            if( Utils.isNetConnected(MapManagerActivity.this) ){
                if( !Utils.isWifiConnected(MapManagerActivity.this)) {
                    alert3GNet(countryKey);
                }
                else {
                    onDlMap(countryKey);
                }
            }else{
                Toast.makeText(MapManagerActivity.this, "网络未连接，地图无法下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The negative button has no listener, so choosing it only closes the dialog.
     */
    protected void alert3GNet( final String countryKey ){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_title))
                .setMessage("地图下载会耗费较大数据流量，建议在wifi环境下下载。")
                .setPositiveButton("继续下载",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDlMap( countryKey );
                    }
                })
                .setNegativeButton("稍后下载",null)
                .show();
    }

    void alertErr( String err ){
        Toast.makeText(MapManagerActivity.this, err , Toast.LENGTH_SHORT).show();
    }

    /**
     * A null price from HBPriceCenter means nothing happens. Type "2" creates an order in
     * BuyProductMap and opens a web payment page; any other type opens CTCCPayActivity with the
     * product code and amount.
     */
    private void onBuyMap( String countryId, String type, double prodMoney ){
        HBPriceCenter.HBItemPrice price = HBPriceCenter.get().getPrice(countryId, type, prodMoney);
        if( price != null ){
            if( type == "2" ){
                Bundle b = new Bundle();
                b.putString("username", HBUserState.get().getUserName());
                b.putString("prodcode", price.prodcode);
                b.putString("countryId", countryId);
                new BuyProductMap().execute(b);
            }
            else {
                CTCCPayActivity.launch( this, price.prodcode, countryId, price.prodMoney );
            }
        }
    }

    /**
     * Matching ignores case, and the item is copied so the downloader gets its own instance rather
     * than the shared MapsJson entry.
     */
    protected void onDlMap( String countryKey ){

        MapsItem it = null;

        for( MapsItem item : mMapsjson.maps ){
            if( 0 == item.id.compareToIgnoreCase( countryKey ) ){
                it = item.copy();
                long freeSpace = Utils.getFreeSpace( Start.RUNDIR );

                // The download needs 5*1024 = 5120 units of headroom beyond the package size, in
                // whatever units size and getFreeSpace share; for example, a size of 200000 needs
                // at least 205120 free.
                if( freeSpace < it.size + 5*1024){
                    Toast.makeText(MapManagerActivity.this, "手机剩余存储空间不足，请先清理", Toast.LENGTH_SHORT).show();
                    break;
                }

                go2Download(it);
            }
        }
    }

    /**
     * While a download runs, the list refreshes every second; otherwise later resumes refresh it
     * once, and the first resume refreshes nothing.
     */
    @Override
    protected void onResume()
    {
        if( MapDownloader.getInstance().isDownloading()) {
            startFreshInTimer(1000);
        }
        else {
            if( hasResumed ) {
                startFreshInTimer(0);
            }else{
                hasResumed = true;
            }
        }

        super.onResume();

        //检查是否是返回的支付界面 如果是则更新订购状态
        if( isFlagPay ){
            isFlagPay = false;
            new GetMyOrderListTask().execute(true);
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The timer is stopped so no refresh messages arrive while the activity is not visible.
        stopFreshInTimer();

        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Any nonzero argument gives the same schedule, a first run after 50 ms and then one every
     * 1000 ms, so 5 and 1000 behave alike; 0 gives a single run after 50 ms. The TimerTask runs on
     * the Timer's own thread, which is why it posts message 564 instead of calling updateList.
     */
    public void startFreshInTimer(int peroid) {
        stopFreshInTimer();
        mTimer = new Timer();
        if( peroid != 0 ){
            mTimer.schedule(new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(564);
                }
            }, 50, 1000);
        }
        else{
            mTimer.schedule(new TimerTask() {
                public void run() {
                    mHandler.sendEmptyMessage(564);
                }
            }, 50);
        }
    }

    /**
     * Cancelling and clearing the field lets start and stop be called any number of times in any
     * order.
     */
    public void stopFreshInTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void go2Download( MapsItem item )
    {
        //enter download process
        if( !Start.getInstance().isInited()
            || (mNoEnv && !MapDownloader.getInstance().hasData()) ){
            MapsItem base = mMapsjson.getBase().copy();
            MapDownloader.getInstance().add( base );
        }

        MapDownloader.getInstance().add(item);
        // A downloader that has not started is started; one that is started but idle is resumed,
        // so adding an item always leads to active downloading.
        if( !MapDownloader.getInstance().isStarted() )
            MapDownloader.getInstance().startDownload( getApplicationContext() );
        else {
            if( !MapDownloader.getInstance().isDownloading() )
                MapDownloader.getInstance().resumeDownload();
        }
        startFreshInTimer(1000);
    }

    /**
     * Uses request code 1, so a result of 1 from MapDownloadActivity is handled in
     * onActivityResult.
     */
    public void onDownload(View v){

        Intent intent = new Intent(this, MapDownloadActivity.class);
        startActivityForResult(intent,1);

    }

    /**
     * Rebuilds every row from the current MapsJson. Data state is 1 for not installed, 2 for
     * installed and 3 for installed with a newer version. The base entry gets no row; it only
     * raises the removal dialog when it has a newer version.
     */
    private void updateList()
    {
        MapsItem item;
        mItemDatas.clear();

        for( int i = 0; i < mMapsjson.maps.size(); i++){

            item = mMapsjson.maps.get( i );

            int state = 1;
            if( MapInstaller.getInstance().isInstalled(item) ){
                state = 2;

                if( MapInstaller.getInstance().hasNewVer(item) ){
                    state = 3;
                }
            }

            if( item.id.compareToIgnoreCase("base") == 0 ){
                if( state == 3 && !mRemoveAlertShown ){
                    mRemoveAlertShown = true;
                    alertRemoveMap();
                }
            }
            else {
                MapManagerItem data = new MapManagerItem();
                String countryId = item.id;
                String endDate = AccountMapList.get().getPeroid( countryId );
                int buyState;
                String buyed = "";
                boolean isInTime = AccountMapList.get().isInTime( countryId );
                double showPrice = HBPriceCenter.get().getShowPrice( countryId );
                double salePrice = HBPriceCenter.get().getSalePrice( countryId );

                // A non-empty end date gives buyState 3 with a bought or expired label; no end
                // date gives buyState 2. A show price of 0 then overrides both to 1, so a free map
                // with an end date still shows as free.
                if (endDate.length() > 0) {
                    if( isInTime ) {
                        buyed = "已购买";
                    }
                    else {
                        buyed = "已过期";
                    }
                    buyState = 3;
                }
                else {
                    buyState = 2;
                    buyed = "未购买";
                }
                if( showPrice == 0 ){
                    buyState = 1;
                    buyed = "免费";
                }

                String strbuy = "(" + buyed + ")";

                data.countryId = item.id;
                data.countryName = item.name;
                data.strSize = item.getSizeShow();
                data.dataState = state;
                data.buyState = buyState;
                data.lestPrice = showPrice;
                data.salePrice = salePrice;

                mItemDatas.add(data);
            }
        }

        // Before Start is initialised, the tip shows the base download percentage (cast to int, so
        // 42.7 shows as 42) or a note that the base package is downloaded first; afterwards it is
        // hidden.
        if( !Start.getInstance().isInited() ){
            if( MapDownloader.getInstance().isDownloading( "base" ) ){
                mBaseTip.setVisibility(View.VISIBLE);
                int percent = (int)MapDownloader.getInstance().getPercent();
                String tip = String.format( "基础地图包已下载:%d%%", percent );
                mBaseTip.setText(tip);
            }
            else{
                mBaseTip.setVisibility(View.VISIBLE);
                String tip = "初次下载地图，会先下载基础地图包";
                mBaseTip.setText(tip);
            }
        }
        else{
            mBaseTip.setVisibility(View.GONE);
        }

        // The sort must happen before setData, because reSortMapsItem replaces mItemDatas with a
        // new list.
        reSortMapsItem();
        mAdapter.setData(mItemDatas);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes and returns the first row whose id matches ignoring case, or returns null. It
     * returns straight after the remove, so the iterator is never advanced past a modified list.
     */
    private MapManagerItem popMapsItemByCountry( String countryId ) {
        for (Iterator<MapManagerItem> it = mItemDatas.iterator() ; it.hasNext() ; ) {
            MapManagerItem item = it.next();
            if( item.countryId.compareToIgnoreCase( countryId ) == 0 ){
                mItemDatas.remove( item );
                return item;
            }
        }
        return null;
    }

    /**
     * Moves hkg, mac and twn to the front in that order when present and keeps the rest in their
     * original order; for example [jpn, twn, hkg] becomes [hkg, twn, jpn].
     */
    private void reSortMapsItem()
    {
        ArrayList<MapManagerItem> items = new ArrayList<MapManagerItem>();
        MapManagerItem hkg = popMapsItemByCountry( "hkg" );
        MapManagerItem mac = popMapsItemByCountry( "mac" );
        MapManagerItem twn = popMapsItemByCountry("twn");

        if( hkg != null ) items.add(hkg);
        if( mac != null ) items.add(mac);
        if( twn != null ) items.add(twn);

        for( MapManagerItem item : mItemDatas ){
            items.add( item );
        }

        mItemDatas = items;
    }

    /**
     * Confirming starts the reinstall; declining or cancelling the dialog leaves through onBack
     * instead of staying on the list.
     */
    private void alertRemoveMap(){
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_title))
                .setMessage( "基础数据有更新，更新将删除所有数据，确认要更新吗？" )
                .setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertReInstall();
                    }
                })
                .setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBack(null);
                    }
                })
                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBack(null);
                    }
                })
                .show();
    }

    /**
     * Joins the installed map ids with commas, such as "a,b,c", or an empty string when none are
     * installed. The list is saved to preferences before the run directory is deleted so that
     * doReDownload can queue the same maps after the next JSON load.
     */
    protected void alertReInstall(){
        String maps = "";
        int count = MapInstaller.getInstance().mMaps.size();
        for( int i = 0; i < count; ++i ){
            MapsItem item = MapInstaller.getInstance().mMaps.get(i);
            if( i == 0 ){
                maps = item.id;
            }
            else{
                maps += "," + item.id;
            }
        }

        PrefsHelper.get().saveString( getApplicationContext(), "reinstallmap", maps );

        new deleteRundirTask().execute((Void)null);
    }

    /**
     * Without an environment, an active download keeps the activity alive in the background
     * through moveTaskToBack; otherwise the activity finishes with result 100. With an
     * environment, it simply finishes.
     */
    public void onBack(View v){
        if( mNoEnv ){
            if( MapDownloader.getInstance().isDownloading() ) {
                moveTaskToBack(true);
            }
            else {
                setResult(100);
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * 初始化数据
     */
    private void init() {

        // Message 564 only refreshes the list. 955 dismisses the progress dialog and refreshes.
        // 999 dismisses it and parses the cached JSON files. 998 dismisses it and shows a failure
        // toast whose text depends on whether the network is connected.
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 564:
                        updateList();
                        break;
                    case 955:
                        if (mPD != null) {

                            mPD.dismiss();
                            mPD = null;
                        }
                        updateList();
                        break;
                    case 999:
                        if (mPD != null) {

                            mPD.dismiss();
                            mPD = null;
                        }
                        parseMapJson();
                        break;
                    case 998:
                        if (mPD != null) {

                            mPD.dismiss();
                            mPD = null;
                        }
                        if( !Utils.isNetConnected(MapManagerActivity.this) ){
                            Toast.makeText(getApplicationContext(), "无法获得地图信息,网络未连接", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "无法获得地图信息！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        new GetMapJsonTask().execute();
    }

    /**
     * Runs on the GetMapJsonTask background thread and downloads the map list and then the diff
     * list into Start.RUNDIR. Each file is truncated with setLength(0) before writing so that a
     * shorter new body leaves no old bytes behind.
     */
    protected void doDownJson()
    {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        String ret;
        int state = -1;
        try {
            //获取地图列表文件json
            ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, serverurl,params);
            ret = responseStream.readString();
            File file = new File( Start.RUNDIR + "/" + "Mapinfo.json");
            RandomAccessFile fos;
            fos = new RandomAccessFile(file, "rwd");
            fos.setLength(0);
            fos.write(ret.getBytes());
            fos.close();
            // state becomes 1 after the map list is saved and 2 after the diff list, and any state
            // above 0 counts as success. A failed diff request therefore still parses the new map
            // list, and only a failure before the first save posts 998.
            state = 1;

            ret = http.sendSync(HttpRequest.HttpMethod.GET, diffurl,params).readString();
            File file1 = new File( Start.RUNDIR + "/" + "thzdiff.json");
            RandomAccessFile fos1;
            fos1 = new RandomAccessFile(file1, "rwd");
            fos1.setLength(0);
            fos1.write(ret.getBytes());
            fos1.close();
            state = 2;


        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (state > 0) {
            //载入Json成功
            mHandler.sendEmptyMessage(999);
        } else {
            mHandler.sendEmptyMessage(998);
        }
    }

    /**
     * Runs only when the map list parsed as valid. For each installed map, the first diff entry
     * with the same id (case-sensitive) is taken, and its item is added only when the installed
     * version equals the required version. The inner break stops at the first id match whether or
     * not the version matched; for example, installed "3" against a required "2" is skipped, and
     * later entries with that id are ignored.
     */
    private void parseDiffJson(){
        if( mMapsjson.isValid() ){
            try {
                File f = new File( Start.RUNDIR + "/" + "thzdiff.json");
                FileInputStream fileInputStream= new FileInputStream(f);
                // available() is used as the whole file length, so the file is read into one
                // buffer and decoded as UTF-8.
                int length = fileInputStream.available();
                byte[] buffer = new byte[length];
                fileInputStream.read(buffer);
                String res = EncodingUtils.getString(buffer, "UTF-8");
                fileInputStream.close();
                MapsJson mapsjson = new MapsJson();
                ArrayList<DiffMapsItem> ditems = mapsjson.parseDiffJson(res);

                ArrayList<MapsItem> updateItems = new ArrayList<MapsItem>();
                for (MapsItem item : MapInstaller.getInstance().mMaps) {
                    for( DiffMapsItem ditem : ditems ) {
                        if (item.id.compareTo(ditem.item.id) == 0) {
                            if( item.ver.compareTo(ditem.requireVer) == 0 ){
                                updateItems.add( ditem.item );
                            }
                            break;
                        }
                    }
                }

                // Merges only the matching update items into the shared MapsJson; any exception
                // leaves it as parseJson left it.
                mMapsjson.combineUpdateDatas( updateItems );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread for message 999, possibly twice per fetch: once from the cached file
     * and again after a fresh download. updateList and doReDownload run even when parsing throws.
     */
    protected void parseMapJson(){
        try {
            File f = new File( Start.RUNDIR + "/" + "Mapinfo.json");
            FileInputStream fileInputStream= new FileInputStream(f);
            int length = fileInputStream.available();
            byte[] buffer = new byte[length];
            fileInputStream.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            fileInputStream.close();
            mMapsjson.parseJson(res);

            parseDiffJson();

        } catch (Exception e) {
            e.printStackTrace();
        }

        updateList();
        doReDownload();
    }

    /**
     * The key is cleared right after it is read, so a saved reinstall list is queued only once
     * even though parseMapJson can run twice. An empty value does nothing.
     */
    private void doReDownload(){
        String maps = PrefsHelper.get().loadString( getApplicationContext(), "reinstallmap","" );
        PrefsHelper.get().saveString( getApplicationContext(), "reinstallmap","" );

        if( maps.length() > 0 ){
            Toast.makeText(MapManagerActivity.this, "开始更新地图", Toast.LENGTH_SHORT).show();
            // The base package is queued first, followed by each saved id that matches a map entry
            // ignoring case.
            MapsItem base = mMapsjson.getBase().copy();
            MapDownloader.getInstance().add( base );

            String[] mms = maps.split(",");
            for( int i = 0; i < mms.length; i++ ){
                for( MapsItem item : mMapsjson.maps ){
                    if( item.id.compareToIgnoreCase( mms[i] ) == 0 ){
                        MapsItem newItem = item.copy();
                        MapDownloader.getInstance().add(newItem);
                    }
                }
            }

            if( !MapDownloader.getInstance().isStarted() )
                MapDownloader.getInstance().startDownload( getApplicationContext() );
            else {
                if( !MapDownloader.getInstance().isDownloading() )
                    MapDownloader.getInstance().resumeDownload();
            }

            // Opens the download screen so the user can follow the re-download.
            onDownload( null );
        }
    }

    public void onCancel( View v ){
        finish();
    }

    /**
     * 获取地图列表
     */
    public class GetMapJsonTask extends AsyncTask<Void, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (mPD != null) {
                mPD.cancel();
                mPD = null;
            }
            mPD = ProgressDialog.show(MapManagerActivity.this, "", "正在获取地图包信息..");
            mPD.setCancelable(true);
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            boolean oldExist = false;
            File f = new File( Start.RUNDIR + "/"+ "Mapinfo.json");
            oldExist = f.exists();
            if( oldExist ){
                mHandler.sendEmptyMessage(999);
            }
            if( Utils.isNetConnected(MapManagerActivity.this) ){
                doDownJson();
            }
            else {
                if( !oldExist ){
                    // Toast needs the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "无法获得地图信息,网络未连接" , Toast.LENGTH_SHORT).show();
                            onBack( null );
                        }
                    });
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer param)
        {
            super.onPostExecute(param);
        }
    }

    /**
     * 使用AsyncTask提交订单购买地图
     */
    public class BuyProductMap extends AsyncTask<Bundle, Integer, Integer>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (mPB != null ) {
                mPB.cancel();
                mPB = null;
            }
            mPB = ProgressDialog.show(MapManagerActivity.this, "正在准备购买", "准备中...");
            mPB.setCancelable(true);
            mPB.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Cancelling the dialog cancels the task, and AsyncTask then skips
                    // onPostExecute, so no payment page opens.
                    BuyProductMap.this.cancel(true);
                }

            });
        }

        @Override
        protected Integer doInBackground(Bundle... params) {

            Integer result = 0;
            Bundle bundle = params[0];

            String username = bundle.getString("username");
            String prodcode = bundle.getString("prodcode");
            String countryId = bundle.getString("countryId");

            //使用API创建订单，并生成交易号
            String orderno = HBApiClient.createAliOrder(username, prodcode, countryId);

            // An order number of 5 characters or fewer is treated as a failed order and gives
            // result -2.
            if( orderno.length() <= 5 ){
                result = -2;
            }
            else {
                //获得网页支付URL
                String payUrl = HBPayHelper.createPayUrl(orderno);
                mPayUrl = payUrl;
                result = 1;
            }

            return result;
        }

        @Override
        protected void onPostExecute( Integer result ) {
            if (mPB != null ) {
                // The listener is removed before cancel so that closing the dialog here does not
                // cancel the finished task.
                mPB.setOnCancelListener( null );
                mPB.cancel();
                mPB = null;
            }

            if ( result == -1 ) {
                alertErr("创建订单失败,请稍后再试!");
            } else if ( result == -2 ) {
                alertErr("购买失败,请稍后再试!");
            }
            else if ( result == 1 ) {
                // isFlagPay is set before the payment page opens so that the next onResume reloads
                // the orders.
                isFlagPay = true;
                //使用webview的方式打开网页
                PayWebActivity.launch( MapManagerActivity.this, mPayUrl );
            }
            super.onPostExecute(result);
        }
    }

    //从服务器中获取用户的订购信息列表
    public class GetMyOrderListTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            boolean bRefresh = params[0];

            ((AppContext)getApplication()).getAccountMapList( bRefresh );

            int ret = ((AppContext)getApplication()).searchMyOrder();
            return ret;
        }

        @Override
        protected void onPreExecute() {

            if (mPB != null) {
                mPB.cancel();
                mPB = null;
            }
            mPB = ProgressDialog.show(MapManagerActivity.this, "更新订购信息", "正在更新...");
            mPB.setCancelable(true);
            mPB.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Cancelling the update also leaves the screen through onBack rather than
                    // showing stale purchase state.
                    GetMyOrderListTask.this.cancel(true);
                    onBack( null );
                }
            });
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (mPB != null ) {
                mPB.setOnCancelListener( null );
                mPB.cancel();
                mPB = null;
            }

            // A negative search result only adds a toast; the list is still rebuilt from whatever
            // account data is now held.
            if (result < 0) {
                alertErr("更新失败，请到‘用户中心’中查看订购状态");
            }
            
            updateList();

            super.onPostExecute(result);
        }

    }

    /**
     * Deletes the whole Start.RUNDIR on a background thread, then finishes with result 100; the
     * dialog text tells the user the app will exit and must be restarted to install the new data.
     */
    public class deleteRundirTask extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {

            String path = Start.RUNDIR;
            Utils.delete( path );

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mPD != null) {
                mPD.dismiss();
                mPD = null;
            }

            mPD = ProgressDialog.show(
                    MapManagerActivity.this,
                    "",
                    "正在删除旧数据...\n" +
                            "完成后，软件将自动退出，请重启软件来安装新数据");

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (mPD != null) {
                mPD.dismiss();
                mPD = null;
            }

            setResult(100);
            finish();

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through onBack so the environment-less rules for results and background
        // downloads also apply here.
        onBack( null );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with result 1 leaves this screen only when there is no environment.
        // Request code 5478 just refreshes the list.
        if( requestCode == 1 ){
            if( resultCode == 1  ) {
                if( mNoEnv ) {
                    onBack( null );
                }
            }
        }
        else if ( requestCode == 5478 ) {
            updateList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
