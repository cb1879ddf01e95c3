/*
 * Runs a countdown on a TextView. Each tick greys the text, blocks clicks and shows the whole
 * seconds left, and the finish restores the text and color captured by init and allows clicks
 * again; without init both callbacks do nothing. The no-argument form counts 90 seconds in
 * 1-second ticks.
 */
package com.dordero.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 文本倒计时, 计时期间文本不可点击.
 */
public class CountDownText extends CountDownTimer {

	public final static int TIME_COUNT_FUTURE = 90000;
	public final static int TIME_COUNT_INTERVAL = 1000;

	private Context mContext;
	private TextView mText;
	private String mOriginalText;
	private int mOriginalTextColor;

	public CountDownText() {
		super(TIME_COUNT_FUTURE, TIME_COUNT_INTERVAL);
	}

	public CountDownText(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void init(Context context, TextView text) {
		mContext = context;
		mText = text;
		// The text and color are captured at init time, so onFinish restores whatever was shown
		// when init ran.
		mOriginalText = text.getText().toString();
		mOriginalTextColor = text.getCurrentTextColor();
	}

	@Override
	public void onFinish() {
		if (mContext != null && mText != null) {
			mText.setText(mOriginalText);
			mText.setTextColor(mOriginalTextColor);
			mText.setClickable(true);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mContext != null && mText != null) {
			mText.setClickable(false);
			mText.setTextColor(mContext.getResources().getColor(
					android.R.color.darker_gray));
			// Integer division truncates, so 89500 ms left shows as 89.
			mText.setText("等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}
