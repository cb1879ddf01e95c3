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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.activitys.YJdetailActivity;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One travel note of the user's list, read from YJFileHandle at index_: cover picture, title,
 * creation date and upload state. A tap opens the note read-only in YJdetailActivity; the delete
 * button asks first, then sends message 1 with arg1 = index to mHandler, which does the deleting.
 */
public class YJOneView extends LinearLayout {

	private ImageView photo_ = null;
	private TextView title_ = null;
	private TextView date_ = null;
	private TextView state_ = null;
	private Button delete_ = null;
	/**
	 * A position in YJFileHandle.getListYJ(). It is range-checked against the list as read on each
	 * use.
	 */
	int index_ = 0;
	/** Upload state last shown; null until the first check. */
	private Boolean finished_ = null;
	/**
	 * While this is null, a confirmed delete does nothing.
	 */
	public Handler mHandler;

	Context context_;

	public YJOneView(Context context, int index) {
		super(context);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_yjone, this, true);
		context_ = context;
		index_ = index;
		photo_ = (ImageView) findViewById(R.id.yjone_pic);
		title_ = (TextView) findViewById(R.id.yjone_title);
		date_ = (TextView) findViewById(R.id.yjone_date);
		state_ = (TextView) findViewById(R.id.yjone_state);
		delete_ = (Button) findViewById(R.id.yjone_del);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A quick repeat tap is dropped, so one tap opens one screen or one dialog.
				if (!Utils.isFastDoubleClick()) {
					onOpenYJ(view);
				}
			}
		});
		delete_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Utils.isFastDoubleClick()) {
					onDelYJ(view);
				}
			}
		});
		// Title, date and picture are filled once here. checkFinishupload can be called again
		// later for the state.
		updateinfo();
	}

	void updateinfo() {
		ArrayList<YJData> listYJ = YJFileHandle.getInstance().getListYJ();
		// An index outside the list leaves title, date and picture as the layout has them, but the
		// upload state is still checked.
		if (index_ >= 0 && index_ < listYJ.size()) {
			YJData data = listYJ.get(index_);
			title_.setText(data.title);
			// data.id is read as milliseconds since the epoch and shown in the device's default
			// time zone.
			date_.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(data.id)));
			String strPic = YJFileHandle.getInstance().getImag2(index_);
			// An empty path means the note has no cover, and the layout's picture stays.
			if (strPic.length() > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// One-quarter size on each side, as for the day pictures of a note.
				opts.inSampleSize = 4;
				Bitmap bmp = BitmapFactory.decodeFile(strPic, opts);
				// A failed decode returns null and leaves the current picture.
				if (bmp != null) {
					photo_.setImageBitmap(bmp);
				}
			}
		}
		checkFinishupload();
	}

	/** Shows whether the note has reached the server (it then has a url); MyYJActivity polls it. */
	public void checkFinishupload() {
		boolean finished = YJFileHandle.getInstance().isfinishupload(index_);
		// The text is set only when the state changes, so polling does not redo it each time.
		// Because finished_ starts null, the first call always sets it.
		if (finished_ == null || finished_.booleanValue() != finished) {
			finished_ = Boolean.valueOf(finished);
			state_.setText(finished ? R.string.yjone_uploaded : R.string.yjone_uploading);
		}
	}

	// 删除游记
	public void onDelYJ(View v) {
		// Nothing is deleted here. Only the owner's handler acts on the message.
		new AlertDialog.Builder(context_).setTitle(context_.getString(R.string.dlg_title)).setMessage(
				context_.getString(R.string.isdelete_string)).setPositiveButton(
				context_.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mHandler != null) {
							// Message 1 with arg1 = note index asks the owner to delete the note.
							Message message = new Message();
							message.what = 1;
							message.arg1 = index_;
							mHandler.sendMessage(message);
						}
					}
				}).setNegativeButton(context_.getString(R.string.cancel), null).show();
	}

	// 查看游记
	public void onOpenYJ(View v) {
		ArrayList<YJData> listYJ = YJFileHandle.getInstance().getListYJ();
		if (index_ >= 0 && index_ < listYJ.size()) {
			// YJdetailActivity reads the note from this static field, so it is set before the
			// start.
			Start.editYJ = listYJ.get(index_);
			Intent intent = new Intent(context_, YJdetailActivity.class);
			// true opens the note read-only. context_ is cast to Activity below, so this view must
			// be built with an Activity.
			intent.putExtra("isnotedit", true);
			((Activity) context_).startActivityForResult(intent, 0);
		}
	}
}
