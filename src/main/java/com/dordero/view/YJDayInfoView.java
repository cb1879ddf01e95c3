/*
 * Shows one entry of Start.editYJ.piclist, chosen by the day index, as a numbered day with its
 * photo, date, time and description. The layout is inflated and filled once in the constructor.
 * setIsnotedit switches between a viewing mode and an editing mode. In viewing mode a photo tap
 * opens ShowPicActivity and the delete button is hidden. In editing mode a photo tap reveals the
 * description editor, whose text getDetail returns. Deleting only posts a message to mHandler,
 * which the owner must set.
 */
package com.dordero.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.activitys.ShowPicActivity;
import com.dordero.model.YJPicData;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class YJDayInfoView extends LinearLayout {

	private TextView day_=null;
	private ImageView photo_=null;
	private Button deleteDay_=null;
	private TextView time_=null,date_=null;
	private EditText	detail_=null;
	private TextView content_=null;
	int dayIndex_=0;
	boolean isnotedit_=false;
	public Handler mHandler;

	Context context_;
	public YJDayInfoView(Context context, int day) {
		super(context);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_yjdetail_day, this, true);
		context_=context;
		day_=(TextView) findViewById(R.id.yjday__tv);
		photo_=(ImageView) findViewById(R.id.yjday_pic);
		deleteDay_=(Button) findViewById(R.id.yjday_del);
		time_=(TextView) findViewById(R.id.yjday_time);
		date_=(TextView) findViewById(R.id.yjday_date);
		detail_=(EditText) findViewById(R.id.editpicdetail_id);
		content_=(TextView) findViewById(R.id.picdetail_id);
		// 点击图片编辑描述或查看图片
		photo_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utils.isFastDoubleClick()) {
					onEditdetailday(view);
				}
			}
		});
		// 点击删除一天
		deleteDay_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utils.isFastDoubleClick()) {
					onDelday(view);

				}
			}
		});
		dayIndex_ = day;
		updatedayinfo();

	}
	// 更新某天信息
	void updatedayinfo(){
		// The label is 1-based, and an out-of-range index leaves only this label filled.
		day_.setText("第 " + (dayIndex_ + 1)+ " 天");
		if (dayIndex_ >= 0 && dayIndex_ < Start.editYJ.piclist.size()) {
			YJPicData pic = Start.editYJ.piclist.get(dayIndex_);
			String strPic = pic.uploadLocalphoto;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height; if decodeFile
			// returns null, the image view is left empty.
			opts.inSampleSize = 4;     //缩放大小
			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(strPic, opts);
			photo_.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo_.setImageBitmap(bmp);
			String strDateTime = pic.datetime;
			// When longer than one character, datetime must hold a date and a time separated by a
			// space; colons in the date part are shown as dashes.
			if (strDateTime.length() > 1) {
				String strDate = strDateTime.substring(0, strDateTime.indexOf(" "));
				String strTime = strDateTime.substring(strDateTime.indexOf(" ") + 1, strDateTime
						.length());
				strDate = strDate.replace(":", "-");
				time_.setText(strTime);
				date_.setText(strDate);
			}
			detail_.setText(pic.photoDetail);
			content_.setText(pic.photoDetail);
			// The read-only text is hidden when empty; setIsnotedit shows it again only for text
			// longer than one character.
			if(pic.photoDetail.length()<1){
				content_.setVisibility(View.GONE);
			}

		}
	}
	// 获取某天的描述信息
	public String getDetail(){
		String strDetail= detail_.getText().toString();
		return strDetail;
	}
	// 删除整天
	public void onDelday(View v) {
		new AlertDialog.Builder(context_).setTitle(context_.getString(R.string.dlg_title)).setMessage(
				context_.getString(R.string.isdelete_string)).setPositiveButton(
				context_.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除当前第几天
						if (mHandler != null) {
							// The message carries what = 2 and the day index in arg1; removing the
							// entry is left to the handler, and nothing is sent if none is set.
							Message message=new Message();
							message.what =2;
							message.arg1 = dayIndex_;
							mHandler.sendMessage(message);
						}
					}
				}).setNegativeButton(context_.getString(R.string.cancel),null).show();


	}
	// 编辑第几天的描述信息
	public void onEditdetailday(View v) {

		// In viewing mode the photo path is passed as "notepath", with request code 1; editing
		// mode only reveals the editor.
		if(isnotedit_){
			if (dayIndex_ >= 0 && dayIndex_ < Start.editYJ.piclist.size()) {
				YJPicData pic = Start.editYJ.piclist.get(dayIndex_);
				String strPic = pic.uploadLocalphoto;
				Intent intent = new Intent(context_, ShowPicActivity.class);
				intent.putExtra("notepath", strPic);
				((Activity) context_).startActivityForResult(intent, 1);
			}

		}else{
			detail_.setVisibility(View.VISIBLE);
		}
	}
	public void setIsnotedit(boolean isnotedit){
		isnotedit_ = isnotedit;
		// Viewing mode hides the delete button; editing mode hides the read-only text in favour of
		// the editor.
		if(isnotedit_){
			deleteDay_.setVisibility(View.GONE);
			if(content_.getText().toString().length()>1){
				content_.setVisibility(View.VISIBLE);
			}
		}else{
			content_.setVisibility(View.GONE);
			deleteDay_.setVisibility(View.VISIBLE);
		}
	}
}
