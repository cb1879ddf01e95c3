/*
 * Edits or shows the shared record Start.editYJ. In edit mode it fills title and content fields
 * and lets the user choose a country and per-picture details. In view mode, selected by the
 * "isnotedit" extra, it shows the text read-only and the OK button shares the record's url. On
 * create, a worker thread converts each picture for upload, reads its EXIF time, sorts the
 * pictures by that time, and then sends message 1 to handler0, which builds one YJDayInfoView per
 * picture. Views send message 2 with an index to delete a picture. The global country chosen when
 * the screen opened is written back in finish.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.model.CountryIdList;
import com.dordero.model.YJPicData;
import com.dordero.naviframe.Start;
import com.dordero.util.UMengShare;
import com.dordero.view.YJDayInfoView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YJdetailActivity extends BaseActivity{
	EditText mEditTitle;
	Button mCountry;
	EditText mEditC;
	LinearLayout yjdetail_;
	boolean isnotedit_ = false;
	
	 /**
	  * Holds a copy of the global country id and name taken in onCreate, which finish writes back.
	  */
	 private CountryIdList.CountryId filterCountry = new CountryIdList.CountryId() ; 
	 final static private int REQUEST_CODE = 1;
	 ProgressDialog dialog = null;
	 /**
	  * Orders pictures by their datetime strings in ascending order. createUploadpic sets datetime
	  * on every picture just before it sorts.
	  */
	 static private final Comparator<YJPicData>  picyjFunc = new Comparator<YJPicData>() {  
	        public int compare(YJPicData o1, YJPicData o2) {  
	        	return  o1.datetime.compareTo(o2.datetime);  
	        }
	  }; 
	  
	  /**
	   * Created while the activity is built, so messages are handled on the UI thread: what 1 ends
	   * picture processing, and what 2 deletes the picture whose index is in arg1.
	   */
	  private Handler handler0 = new Handler()
	  {
		  @Override
		  public void handleMessage(Message msg)
		  {
			  switch (msg.what) {
			  case 1:
			  	if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				updateDay();
				break;
			  case 2:
				  deleteYJDay(msg.arg1);
			  }
		  }
	  };
	  
	    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mEditTitle = (EditText) findViewById(R.id.yj_title);
		mCountry = (Button)findViewById(R.id.yj_country);
		mEditC =(EditText) findViewById(R.id.editcontent_id);
		
		filterCountry.id = Start.getInstance().gNetCountryID;
		filterCountry.name = Start.getInstance().gNetCountryName;
		
		yjdetail_ = (LinearLayout) findViewById(R.id.id_yjdetail);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			// Without extras, or without this key, the screen stays in edit mode.
			isnotedit_ = extras.getBoolean("isnotedit", false);
		}
		
		if(isnotedit_)
		{
			TextView content = (TextView)findViewById(R.id.content_id);
			String ct = Start.editYJ.title+"\n\n"+Start.editYJ.content;
			content.setText(ct);
			content.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ok_btn)).setText("分享");
			// The upload row is hidden when the url has fewer than 5 characters.
			if(Start.editYJ.url.length()<5)
				findViewById(R.id.upload_id).setVisibility(View.GONE);
			mEditTitle.setVisibility(View.GONE);
			mEditC.setVisibility(View.GONE);
			((TextView) findViewById(R.id.title)).setText("游记详情");
			mCountry.setVisibility(View.GONE);
		}
		else
		{
			mEditTitle.setText(Start.editYJ.title);
			mEditC.setText(Start.editYJ.content);
		}
		createUploadpic();
		updateCountry();
	}
	
	void updateCountry() {
		// Reads the global name rather than filterCountry, so after the filter screen returns the
		// label shows the new choice; an empty name or "全部" (any case) shows a placeholder.
		String strCountry = Start.getInstance().gNetCountryName;
		
		if (strCountry.length() < 1 || (strCountry.compareToIgnoreCase("全部")==0)) {
			strCountry = "无指定";
		} 
		mCountry.setText("分享游记在：" + strCountry);
	}
	
	public void finish() {
		// Restores the country that was global when the screen opened, undoing choices made here.
		Start.getInstance().gNetCountryID = filterCountry.id;
		Start.getInstance().gNetCountryName = filterCountry.name;
		super.finish();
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
	
	public void onSelectedCountry(View v) {
		Intent intent = new Intent(this, CountryFilterActivity.class);
		// The filter screen's result code 110 is handled in onActivityResult.
		intent.putExtra("isfromeYJ", true);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	//图片处理
	private void createUploadpic(){
		  // handler0 dismisses this dialog when it receives message 1.
		  dialog = ProgressDialog.show(this, "", "图片处理中...");
		  new Thread(){
			  @Override
			 public void run () {
				  for(YJPicData pic:Start.editYJ.piclist){
					  pic.uploadLocalphoto = Start.changeUploadImage(pic.realPhoto);
					  pic.datetime = Start.getExifDatetime(pic.realPhoto);
				  }
				  // Sorting is done before the message is posted, so updateDay builds views in
				  // time order.
				  Collections.sort(Start.editYJ.piclist, picyjFunc);
				Message message = new Message();
				message.what = 1;
				handler0.sendMessage(message);
			  }
		  }.start();
	}
	
	public List<YJDayInfoView> yjdaylist = new ArrayList<YJDayInfoView>();
	void updateDay(){
		// Clears both the list and the layout before rebuilding, so view i always matches piclist
		// position i, even after deletions.
		yjdaylist.clear();
		yjdetail_.removeAllViews();
		int num = Start.editYJ.piclist.size();
		for(int i = 0; i < num;i++){
			YJDayInfoView dayView = new YJDayInfoView(this, i);
			dayView.setIsnotedit(isnotedit_);
			dayView.mHandler = handler0;
			yjdaylist.add(dayView);
			yjdetail_.addView(dayView);
		}
	}
	
	protected void deleteYJDay(int arg1) {
		// The index comes from message 2; rebuilding gives every remaining picture a fresh
		// position.
		Start.editYJ.remove(arg1);
		updateDay();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onOK(View v) {
		// This check applies in both modes, since each mode uses piclist.
		if(Start.editYJ.piclist.size()<1){
			Toast.makeText(YJdetailActivity.this, "请先选择要分享的照片", Toast.LENGTH_SHORT).show();
			return ;
		}
		YJPicData data = Start.editYJ.piclist.get(0);
		if(isnotedit_){
			UMengShare share = new UMengShare(this, mController);
			String content = "我从远游分享了个游记给你，赶快看看吧! "+Start.editYJ.url;
			share.share("我从远游分享了个游记给你，赶快看看吧!",Start.editYJ.url, content);
			
		}
		else{
			Start.editYJ.title = mEditTitle.getText().toString();
			if(Start.editYJ.title.length()<1){
				Toast.makeText(YJdetailActivity.this, "请输入游记标题！", Toast.LENGTH_SHORT).show();
				return ;
			}
			Start.editYJ.content = mEditC.getText().toString();
			Start.editYJ.country = Start.getInstance().gNetCountryID;
			int i = 0;
			// Copies each view's detail into the picture at the same position and stops when the
			// views run out; for example, 3 pictures and 2 views fill only the first two pictures.
			for(YJPicData pic:Start.editYJ.piclist){
				pic.photoDetail = yjdaylist.get(i).getDetail();
				i++;
				if(i>=yjdaylist.size())
					break;
			}
			
			// Result code 116 goes back to the caller; editYJ.country was set just above, before
			// finish restores the global country.
			setResult(116);
			finish();
		}
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
	        // The switch uses resultCode, not requestCode; only 110 refreshes the country label.
	        switch (resultCode) {  
	        
	        case 110:
	        	updateCountry();
	                break;
	        default:  
	                break;  
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
	 }  
}
