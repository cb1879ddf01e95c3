/*
 * Shows the place from the "favdata" extra as a card and, on save, renders that on-screen card
 * into a JPEG and records it as a WenLuPt. onCreate fills the name, address and phone views and
 * hides the address or phone row when it is blank. onSave reads mData and the card view that
 * onCreate filled. onSave only records the card once the picture is confirmed on disk. onResume
 * and onPause report the screen's sessions to Umeng analytics.
 */
package com.dordero.activitys;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.model.FavoriteData;
import com.dordero.model.WenLuPt;
import com.dordero.model.WenLuPtFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Ask-the-way card for the place in the "favdata" extra: its name, address and phone in large
 * text. Saving writes the card as a picture under RUNDIR/wenlu and adds a WenLuPt for it.
 */
public class ShowWenluActivity extends BaseActivity {

	FavoriteData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showwenlu);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mData = (FavoriteData) bundle.getSerializable("favdata");
		}
		// An empty FavoriteData stands in when the extra is missing, so the field reads below and
		// the WenLuPt in onSave never see a null mData.
		if (mData == null) {
			mData = new FavoriteData();
		}

		TextView name = (TextView) findViewById(R.id.showwenlu_name);
		TextView addr = (TextView) findViewById(R.id.showwenlu_addr);
		TextView phone = (TextView) findViewById(R.id.showwenlu_phone);
		// A star in a POI name stands for a line break, as elsewhere in the app.
		name.setText(mData.name == null ? "" : mData.name.replace("*", "\n"));
		setOrVanish(addr, mData.address);
		setOrVanish(phone, mData.phoneNum);
	}

	void setOrVanish(TextView tv, String text) {
		// Whitespace-only text counts as empty, so the row is hidden through vanishViews rather
		// than shown blank.
		if (text == null || text.trim().length() == 0) {
			vanishViews(tv);
		} else {
			tv.setText(text);
		}
	}

	public void onSave(View v) {
		// Ignores a quick second tap so one press does not write two cards.
		if (Utils.isFastDoubleClick())
			return;

		View card = findViewById(R.id.showwenlu_card);
		boolean saved = false;
		// The millisecond timestamp gives each save its own file name, and the same path becomes
		// the WenLuPt's notepath.
		String path = Start.RUNDIR + "/wenlu/wenlu_" + System.currentTimeMillis() + ".jpg";
		// Before layout the card measures 0 by 0 and createBitmap would throw, so that case falls
		// through to the failure toast.
		if (card.getWidth() > 0 && card.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			card.draw(canvas);
			// Success needs both the save call's result and the file actually existing.
			saved = Start.saveBitmap2jpg(path, bitmap) && new File(path).exists();
			// The bitmap is freed at once because only the JPEG on disk is kept.
			bitmap.recycle();
		}

		if (saved) {
			WenLuPt pt = new WenLuPt();
			pt.data = mData;
			pt.notepath = path;
			WenLuPtFileHandle.G().add(pt);
			Toast.makeText(this, "问路卡已保存", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "问路卡保存失败", Toast.LENGTH_SHORT).show();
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
