package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used in layouts for the avatar, map tools and spot actions; callers only set its text,
 * background and visibility.
 */
public class LButton extends Button {

	/**
	 * These three constructors match Button's, so the view can be built in code and inflated from
	 * XML.
	 */
	public LButton(Context context) {
		super(context);
	}

	public LButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
