/*
 * Builds one row of a spot list by inflating the item layout into itself and filling the image,
 * name and introduction from the given data. The row index picks the number badge. It is also sent
 * as arg1 when the image, name, introduction or go button is tapped, so the handler can tell which
 * row was chosen; with a null handler, taps do nothing. The last row hides its divider.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.naviframe.Start;
import com.dordero.util.ImgFileToBitmap;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class DayInfoView extends LinearLayout {
	private int mIndex = 0;
	private ImageView iv_image;
	private TextView tv_name;
	private ImageButton ib_togo;
	private TextView tv_content;
	private ImageView iv_number;
	private CommendFeatureSpotData mData;

	private Handler mHandler = null;

	public DayInfoView(Context context, int index, CommendFeatureSpotData data, Handler handler,
			boolean isTheLast) {
		super(context);

		(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
				R.layout.adapter_dd_listview_item, this, true);

		mData = data;
		mHandler = handler;
		mIndex = index;

		iv_image = (ImageView) findViewById(R.id.item_image);
		iv_number = (ImageView) findViewById(R.id.iv_number);

		tv_name = (TextView) findViewById(R.id.item_name);
		ib_togo = (ImageButton) findViewById(R.id.btn_togo);
		tv_content = (TextView) findViewById(R.id.item_content);

		// Relies on the ct_n01 badges having consecutive resource ids, so index 0 shows the first
		// badge; a stop past the last badge (ct_n08) gets none.
		if (mIndex <= R.drawable.ct_n08 - R.drawable.ct_n01)
			iv_number.setBackgroundResource(R.drawable.ct_n01 + mIndex);

		// When the image file yields no bitmap, the image is cleared and a background picked by
		// the spot type is shown instead.
		Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(mData.strImgFile);
		if (bitmap != null) {
			iv_image.setImageBitmap(bitmap);
		} else {
			iv_image.setImageBitmap(null);
			iv_image.setBackgroundResource(Start.getInstance().getSpotbmp(mData.strType));
		}

		iv_image.setScaleType(ImageView.ScaleType.FIT_XY);

		// strZName is shown whenever it is non-empty, and strName is only the fallback.
		if (mData.strZName.length() > 0) {
			tv_name.setText(mData.strZName);
		} else {
			tv_name.setText(mData.strName);
		}

		// Surrounding whitespace is trimmed from the introduction before it is shown.
		tv_content.setText(mData.strIntro.trim());

		ib_togo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeat taps so one tap posts one message. All
				// four listeners post the same message with this row's index, so tapping any part
				// of the row has the same effect.
				if (!Utils.isFastDoubleClick() && mHandler != null) {
					// Message.obtain takes a message from the shared pool rather than allocating a
					// new one.
					Message msg = Message.obtain();
					msg.what = 27899;
					msg.arg1 = mIndex;

					mHandler.sendMessage(msg);
				}
			}
		});

		iv_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 27899;
					msg.arg1 = mIndex;

					mHandler.sendMessage(msg);
				}
			}
		});

		tv_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 27899;
					msg.arg1 = mIndex;

					mHandler.sendMessage(msg);
				}
			}
		});

		tv_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mHandler != null) {
					Message msg = Message.obtain();
					msg.what = 27899;
					msg.arg1 = mIndex;

					mHandler.sendMessage(msg);
				}
			}
		});

		// Only the last row drops its trailing divider, so no separator follows the final item.
		if (isTheLast) {
			findViewById(R.id.null_div).setVisibility(View.GONE);
		}
	}
}
