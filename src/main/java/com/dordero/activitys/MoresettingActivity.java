/*
 * Settings screen that turns push notifications on or off by saving a preference and registering
 * or removing a push tag, and whose click handlers start sharing, the about and feedback screens,
 * and an update check. The push switch reads the stored "push_on" value in onCreate before its
 * listener is attached, so restoring the saved state does not change any tags. Clearing maps is
 * not done directly here: doRestart stores a "restart_del" flag and returns result 119 to the
 * caller. Exit first asks the shared map downloader whether a download is active, so the user can
 * keep it running in the background or stop and save it before leaving.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.mappackage.MapDownloader;
import com.dordero.naviframe.Start;
import com.dordero.push.PushUtils;
import com.dordero.util.PrefsHelper;
import com.dordero.util.UMengShare;
import com.dordero.util.Utils;
import com.dordero.version.UpdateManagerIgogo;
import com.baidu.android.pushservice.PushManager;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class MoresettingActivity extends BaseActivity {
	private CheckBox mCBOpenClose;
	/**
	 * Static list shared by every instance and filled by add(); each call appends three more
	 * entries without clearing, so repeated calls leave duplicates.
	 */
	public static List<Intentneed> intentneed = new ArrayList<Intentneed>();
    Intentneed in;
    /**
     * Package and activity class names of external share targets; add() pairs them, and the second
     * package is used for two targets with different activity classes.
     */
    final String sinapackage = "com.sina.weibo";
    final String sinaclassname = "com.sina.weibo.EditActivity";
    final String weixinpackage = "com.tencent.mm";
    final String weixinclassname = "com.tencent.mm.ui.tools.ShareImgUI";
    final String pengyouquanclassname = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more);
		((TextView)this.findViewById(R.id.title)).setText(R.string.more_title_text);
		mCBOpenClose=(CheckBox)this.findViewById(R.id.cb_open_close);
		// The box is checked only when the stored value is exactly "on"; any other or missing
		// value leaves it unchecked. It is set before the listener below is attached, so restoring
		// it does not call onOpenCloseMsg.
		if(PrefsHelper.get().loadString(this, "push_on", "").compareTo("on")==0){
			mCBOpenClose.setChecked(true);
		}else{
			mCBOpenClose.setChecked(false);
		}
		// 绑定监听者
				mCBOpenClose
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								onOpenCloseMsg(isChecked);
							}
						});
	}
	
	/**
	 * Both branches use the same "android" tag, so the stored preference and the push service
	 * registration change together: on saves "on" and the tag, then adds the tag; off saves "off",
	 * blanks the stored tag, then deletes the same tag.
	 */
	public void onOpenCloseMsg(boolean isChecked){
		if(isChecked){
			PrefsHelper.get().saveString(this, "push_on", "on");
			PrefsHelper.get().saveString(this, "push_tag", "android");
           String pushtag="android";
           PushManager.setTags(this, PushUtils.getTagsList(pushtag));
	        
		}else{
			PrefsHelper.get().saveString(this, "push_on", "off");
			PrefsHelper.get().saveString(this, "push_tag", "");
			String pushtag="android";
	        PushManager.delTags(this, PushUtils.getTagsList(pushtag));
		}
	}

	public void onBack(View v){
		this.finish();
	}
	
	/**
	 * Share controller fetched once per activity instance under a fixed descriptor and handed to
	 * each UMengShare created in onClickItem1.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	public void onClickItem1(View v){
		boolean bUMengShare = true;
		
		if(bUMengShare){
			//使用友盟的分享
			UMengShare share = new UMengShare(this, mController);
			final String title = "有远游，享自由";
			final String targetUrl = "http://download.example";
			// The download link appears both as the target URL and at the end of the text content.
			final String content = "来一场说走就走的“远游”吧！背包客、自由行的好帮手，异国他乡的私人导游！下载链接：" + targetUrl;
			share.share(title, targetUrl, content);
		}else{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "来一场说走就走的“远游”吧！背包客、自由行的好帮手，异国他乡的私人导游！下载链接：http://download.example");
			startActivity(Intent.createChooser(intent, getTitle()));
		}
		
	}
	/**
	 * Appends three targets to the static list: the first package with its class, then the second
	 * package twice with two different classes. The field in is reused as a scratch reference, so
	 * afterwards it points to the last entry.
	 */
	public void add(){
		in = new Intentneed();
		in.setpackagename(sinapackage);
		in.setclassname(sinaclassname);
		intentneed.add(in);
		in = new Intentneed();
		in.setpackagename(weixinpackage);
		in.setclassname(weixinclassname);
		intentneed.add(in);
		in = new Intentneed();
		in.setpackagename(weixinpackage);
		in.setclassname(pengyouquanclassname);
		intentneed.add(in);
		
	}
	
	public void onClickItem2(View v){
		Intent intent = new Intent(this, AboutActivity.class);
		// Request code 0 is used here and for the feedback screen.
		startActivityForResult(intent, 0);		
	}
	
	public void onClickItem3(View v){
		
	}
	
	public void onClickItem4(View v){
		
	}
	
	public void onClickItem5(View v){
		//检查网络
		boolean isNetConnect = Utils.isNetConnected(this);
		// Without a connection, a short toast is shown and no update check starts.
		if(!isNetConnect){
			Toast.makeText(this, "您的网络未开启，请先开启网络", Toast.LENGTH_SHORT).show();
			return;
		}
		//check update
		UpdateManagerIgogo.getUpdateManager().checkAppUpdate(this, true);
		
	}
	
	/**
	 * Only the positive button acts, through doRestart; the negative handler is empty, so that
	 * button just closes the dialog.
	 */
	private void alertRemoveMap(){
		new AlertDialog.Builder(this)
		.setTitle("警告")
		.setMessage("清除地图将删除所有地图数据，\n除非您想要重新安装地图，否则不要执行此操作")
		.setPositiveButton("重启清除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doRestart();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
	
	protected void doRestart(){
		//标记重启时删除地图，并返回
		PrefsHelper.get().saveString(getApplicationContext(), "restart_del", "Y");
		setResult(119);
		finish();
	}
	
	/**
	 * Progress dialog shared by deleteRundirTask's hooks; any earlier dialog is dismissed before a
	 * new one is shown, so only one is tracked at a time.
	 */
	private ProgressDialog mPD;

	/**
	 * Deletes the run directory given by Start.RUNDIR on a background thread behind a progress
	 * dialog, then finishes with the same result code as doRestart.
	 */
	public class deleteRundirTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String runDir = Start.RUNDIR;
			Utils.delete(runDir);
			return null;
		}

		@Override
		protected void onPreExecute() {
			if( mPD != null ){
				mPD.dismiss();
				mPD = null;
			}
			mPD = ProgressDialog.show(MoresettingActivity.this, "", "正在删除地图...\n完成后，软件将自动重启");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if( mPD != null ){
				mPD.dismiss();
				mPD = null;
			}
			
			// Same code as doRestart, so the caller gets 119 whether the deletion happened here or
			// was deferred to a restart.
			setResult(119);
			finish();
		}
	}
	
	public void onClickItem6(View v){
		alertRemoveMap();
	}
	
	public void onClickItem7(View v){
		Intent intent = new Intent(this, YJFKActivity.class);
		startActivityForResult(intent, 0);		
	}

	//onExit
	public void onClickExit(View v){

		//检查是否正在下载地图
		if( MapDownloader.getInstance().isDownloading() ){
			// With a download active, the positive choice only brings up the home screen and
			// leaves this activity and the download running; the negative choice stops the
			// download, saves it and exits.
			new AlertDialog.Builder(MoresettingActivity.this).setTitle(getString(R.string.dlg_title)).setMessage("您尚有地图正在下载！")
			.setPositiveButton("后台下载", new DialogInterface.OnClickListener() { //确定
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}).setNegativeButton("退出软件", new DialogInterface.OnClickListener(){ //取消
				public void onClick(DialogInterface dialog, int whichButton) {

					// Stopping before saving means the saved state reflects the halted download.
					MapDownloader.getInstance().stopDownload(getApplicationContext());
					MapDownloader.getInstance().save();
					doExit();
				}
			}).show();
		}else{
			// With no download active, a plain confirm dialog is shown; cancel has a null
			// listener, so it only closes the dialog.
			new AlertDialog.Builder(MoresettingActivity.this).setTitle(getString(R.string.dlg_title)).setMessage(getString(R.string.exit_content_string)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { //确定
				public void onClick(DialogInterface dialog, int whichButton) {
					doExit();
				}
			}).setNegativeButton(getString(R.string.cancel), null).show(); //取消

		}
	}

    private void doExit(){
    	// Result 100 differs from the 119 used for map clearing, so the caller can tell exit apart
    	// from a map reset.
    	setResult(100);
    	finish();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    /**
     * Mutable holder for one share target's package and activity class names; the setters and
     * getters only write and read the public fields.
     */
    class Intentneed {

        public String classname;

        public String packagename;



        public void setpackagename(String packagename) {

            this.packagename = packagename;
        }

        public String getpackagename() {

            return this.packagename;
        }

        public void setclassname(String classname) {

            this.classname = classname;
        }

        public String getclassname() {

            return this.classname;
        }

    }
}
