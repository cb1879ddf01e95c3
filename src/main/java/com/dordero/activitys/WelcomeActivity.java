/*
 * Runs the launch splash, which prepares map data before the main screen opens. Work is done only
 * on the first creation in the process, since mInited is static; launch extras are read, API
 * parameters set up and the full-screen layout shown. A one-shot "restart_del" preference triggers
 * deletion of RUNDIR; otherwise a two-image guide shows on first install, or init runs after 150
 * ms. init loads caches and looks for map data: if found, startNavi initializes the engine on a
 * thread and opens THZActivity. With no data and no network the app exits; otherwise a default
 * RUNDIR is created and THZActivity opens. Background threads, timers and deleteRundirTask report
 * back through mHandler using MSG_DEL_MAPHOME and MSG_INIT_RUN.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dordero.hbapi.HBApiClient;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.TraceHandle;
import com.dordero.model.WenLuPtFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity
{

    private String location;
    private double lon = 0;
    private double lat = 0;
    private int mode = -1;
    /**
     * Set when deletion came from the "restart_del" flag. It picks the dialog text and decides
     * whether init continues after deletion or the process exits.
     */
    private boolean restartDel = false;

    /**
     * Static, so it persists across instances in the same process, and any later WelcomeActivity
     * skips the whole setup block in onCreate.
     */
    public static boolean mInited = false;
    /**
     * Counts guide taps: 0 shows the first image, 1 the second, and 2 means the guide is done.
     */
    int page =0;

    /**
     * Remains -1 unless extras exist; forwarded to THZActivity as "activity" only when greater
     * than 0.
     */
    private int umengBundlemode = -1;
    private String countryid = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MobclickAgent.updateOnlineConfig(this);
        if (!mInited)
        {
            mInited = true;

            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                location= extras.getString("location");
                lon = extras.getDouble("lon");
                lat = extras.getDouble("lat");
                mode = extras.getInt("mode");
            }

            Intent i_getvalue = getIntent();
            String action = i_getvalue.getAction();

            if (Intent.ACTION_VIEW.equals(action))
            {
                Uri uri = i_getvalue.getData();
                if (uri != null)
                {
                    String name = uri.getQueryParameter("name");
                    String lon = uri.getQueryParameter("lon");
                    String lat = uri.getQueryParameter("lat");
                    String url = uri.getQueryParameter("url");
                }
            }

            // read the launch mode and country id from the extras
            doUmengBundle();

            HBApiClient.initParam(this);
            // requestWindowFeature must come before setContentView, or Android throws once content
            // has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.welcome);

            String restart_del = PrefsHelper.get().loadString(
                    getApplicationContext(), "restart_del", "");
            // The flag is cleared at once so the next launch does not delete again. RUNDIR comes
            // from saved preferences so that the saved directory is the one deleted.
            if (restart_del.compareTo("Y") == 0)
            {
                restartDel = true;
                PrefsHelper.get().saveString(getApplicationContext(),
                        "restart_del", "");
                SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                Start.RUNDIR = sp.getString("RUNDIR", "");
                mHandler.sendEmptyMessage(MSG_DEL_MAPHOME);
            } else
            {
                checkFirstRun();
            }
        }
    }

    ImageView mIvFirst;
    /**
     * "haveruned" is false on first install and set at once, so the guide shows only once. The
     * country list loads on a thread while the guide is up; later launches schedule init after 150
     * ms instead.
     */
    void checkFirstRun()
    {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean("haveruned", false);
        if(!isFirstRun)
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("haveruned", true);
            editor.commit();

            mIvFirst = (ImageView)findViewById(R.id.iv_first);
            mIvFirst.setVisibility(View.VISIBLE);
            mIvFirst.setBackgroundResource(R.drawable.guide_a);

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ((AppContext)getApplication()).getCountryIdList(false);
                }
            }).start();
        }
        else
        {
            // The Timer thread cannot touch views, so it posts MSG_INIT_RUN and init runs on the
            // main thread.
            Timer processTimer = new Timer();
            processTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mHandler.sendEmptyMessage(MSG_INIT_RUN);
                }
            }, 150);
        }
    }
    /**
     * Tap handler for the guide: the first tap swaps to the second image, the second hides it and
     * schedules init. Later taps do nothing because page is 2.
     */
    public void onFirstChange(View v)
    {
        if(page==0)
        {
            page++;
            mIvFirst.setBackgroundResource(R.drawable.guide_b);
        }
        else if(page == 1)
        {
            page++;
            mIvFirst.setVisibility(View.GONE);

            Timer processTimer = new Timer();
            processTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mHandler.sendEmptyMessage(MSG_INIT_RUN);
                }
            }, 150);
        }
    }

    /**
     * Three outcomes: map data found starts navigation; no map data and no network exits the app;
     * otherwise a default RUNDIR is created and THZActivity opens.
     */
    private void init()
    {
        ((AppContext)getApplication()).initHBApi();
        ((AppContext)getApplication()).readAllLocalCache();

        if(seachRundir())
        {
            startNavi();
        }
        else if(!Utils.isNetConnected(this))
        {
            // Both OK and cancel finish the activity and end the process.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dlg_title))
                    .setMessage("网络未连接，软件无法使用!")
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    finish();
                                    System.exit(0);
                                }
                            }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                            System.exit(0);
                        }
                    })
                    .show();
        }
        else
        {
            // RUNDIR can still be empty here only if seachRundir left it so; the default
            // external-storage folder is created if absent.
            if(Start.RUNDIR.length()==0)
            {
                Start.RUNDIR = Environment.getExternalStorageDirectory() + "/igogo";
                File f = new File(Start.RUNDIR);
                if (!f.isDirectory() || !f.exists())
                    f.mkdirs();
            }
            Intent intent = new Intent(this, THZActivity.class);

            if(umengBundlemode>0)
            {
                intent.putExtra("activity", umengBundlemode);
            }
            Log.i("THZ", "umengBundlemode---"+umengBundlemode);
            startActivity(intent);
            finish();
        }
    }

    /**
     * "activity" is read as a string first and otherwise as an int. For example, "3" gives 3, and
     * a non-numeric string makes parseInt throw NumberFormatException. A missing key gives
     * getInt's 0, which also fails the > 0 check.
     */
    private void doUmengBundle() {
    	Bundle bun=getIntent().getExtras();
    	if(bun!=null){
    		String activity=bun.getString("activity");
        	if(activity!=null&&activity.length()>=1)
        		umengBundlemode=Integer.parseInt(activity);
        	else 
        		umengBundlemode=bun.getInt("activity");
        	
        	countryid=bun.getString("countryid");
        	

        	Log.i("THZ", "doUmengBundle = "+countryid);
        	Log.i("THZ", "doUmengBundle = "+umengBundlemode);
    	}
    	
	}

	/**
	 * Runs on a new thread. If no maps are installed or Start fails to initialize, it posts
	 * MSG_DEL_MAPHOME. If initialization succeeds, it loads data and starts THZActivity with the
	 * launch mode and country id.
	 */
	private void startNavi()
    {
        setProgressBarVisibility(true);

        new Thread()
        {
            public void run()
            {
                Start.setSCMBY();
                if (!MapInstaller.getInstance().hasInstallMaps())
                {
                    mHandler.sendEmptyMessage(MSG_DEL_MAPHOME);
                }
                else if (Start.getInstance().initialize(WelcomeActivity.this))
                {
                    WenLuPtFileHandle.G().load();
                    TraceHandle.getInstance();
                    ((AppContext)getApplication()).setNewestHotListfromCache(Start.getInstance().mSelectedCountryID);

                	Intent intent = new Intent(WelcomeActivity.this, THZActivity.class);

                    if(umengBundlemode>0)
                    {
                        intent.putExtra("activity", umengBundlemode);

                    }
                    if(countryid!=null)
                    	intent.putExtra("countryid", countryid);
                    Log.i("THZ", "umengBundlemode---"+umengBundlemode);
                    startActivity(intent);

                    finish();
                }
                else
                {
                    mHandler.sendEmptyMessage(MSG_DEL_MAPHOME);
                }
            }
        }.start();
    }

    /**
     * Resolves RUNDIR in order: saved preference, cleared when SD use is forbidden, then
     * Start.checkRundir if empty, then the default external folder. Map data counts as present
     * only when Roam_d.clr exists in it, and only then is RUNDIR saved.
     */
    private boolean seachRundir()
    {
        boolean bfind = false;

        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Start.RUNDIR = sp.getString("RUNDIR", "");

        if(Start.isSDForbidden())
            Start.RUNDIR = "";

        if (Start.RUNDIR.length()<1)
            Start.getInstance().checkRundir();

        if(Start.RUNDIR.length() <=0)
            Start.RUNDIR = Environment.getExternalStorageDirectory() + "/igogo";

        // Any non-empty path passes, since the default above always sets a path longer than one
        // character.
        if (Start.RUNDIR.length() > 1)
        {
            try
            {
                File file = new File(Start.RUNDIR + "/Roam_d.clr");
                if (file.exists())
                {
                    bfind = true;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("RUNDIR", Start.RUNDIR);
                    editor.commit();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return bfind;
    }

    private void AlertToExit(String text){

        // Dialog that cannot be cancelled; OK finishes the activity and ends the process.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dlg_title))
                .setMessage(text)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        // Once navigation has been launched, the splash closes on every return to the foreground.
        if(Start.getInstance().isLaunched())
        {
            finish();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result 100 ends the process; result 101 runs init again.
        if(resultCode == 100)
        {
            finish();
            System.exit(0);
        }

        if(resultCode == 101)
        {
            init();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Deletes the directory named by Start.RUNDIR off the UI thread, showing a dialog whose text
     * depends on restartDel.
     */
    public class deleteRundirTask extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            String path = Start.RUNDIR;

            Utils.delete(path);

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            // Removes any dialog left by an earlier run before showing a new one.
            if(mPD!=null)
            {
                mPD.dismiss();
                mPD = null;
            }
            if (restartDel)
                mPD = ProgressDialog.show(WelcomeActivity.this, "清除地图",
                        "正在清除地图...");
            else
                mPD = ProgressDialog.show(WelcomeActivity.this, "检测到无效数据",
                        "正在删除...\n完成后，软件将自动退出，请重启软件来安装新数据");

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if(mPD!=null)
            {
                mPD.dismiss();
                mPD = null;
            }

            // A requested deletion continues to init; deletion of data found to be invalid ends
            // the process so the user restarts.
            if (restartDel)
            {
                mHandler.sendEmptyMessage(MSG_INIT_RUN);
            } else
            {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Message ids only need to differ from each other inside mHandler.
     */
    private static final int MSG_DEL_MAPHOME = 1546;
    private static final int MSG_INIT_RUN = 457;
    ProgressDialog mPD = null;
    /**
     * Created on the main thread, so init and the deletion task always start from there, even when
     * triggered from worker threads.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            { case MSG_DEL_MAPHOME:
                {
                    // When Start.ISCMBY is set, this message does nothing, so no deletion happens
                    // and the splash stays up.
                    if(!Start.ISCMBY)
                    {
                        new deleteRundirTask().execute((Void) null);
                    }
                }
                break;
                case MSG_INIT_RUN:
                {
                    init();
                }
                break;

                default:
                    break;
            }
        }
    };

}
