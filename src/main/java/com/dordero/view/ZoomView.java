package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

/**
 * Zoom-in and zoom-out buttons over the map. The buttons name the host activity's public
 * onZoomIn(View) and onZoomOut(View) as their android:onClick (layout view_zoom); NaviActivity and
 * NewRouteInfoActivity both have them. updateState greys out the button at the end of the scale
 * range.
 */
public class ZoomView extends LinearLayout {

	/** updateState(int) states: 0 both usable, 1 fully zoomed in, 2 fully zoomed out. */
	private static final int STATE_NORMAL = 0;
	/**
	 * STATE_MAX disables zoom-in, and STATE_MIN disables zoom-out.
	 */
	private static final int STATE_MAX = 1;
	private static final int STATE_MIN = 2;

	/** Ratio probed around the current scale: when even this step leaves the range, the end is reached. */
	private static final float PROBE_RATIO = 1.01f;

	private View mZoomIn;
	private View mZoomOut;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_zoom, this, true);
		mZoomIn = findViewById(R.id.zoomview_in);
		mZoomOut = findViewById(R.id.zoomview_out);
	}

	/**
	 * Reads the current scale from the engine: a larger scale is more zoomed in, and
	 * checkZoomScale(ratio) is true when scale*ratio would leave the allowed range.
	 */
	public void updateState() {
		int state = STATE_NORMAL;
		// Zoom-in is probed first. If both probes leave the range, STATE_MAX wins and zoom-out
		// stays usable.
		if (Start.getInstance().checkZoomScale(PROBE_RATIO)) {
			state = STATE_MAX;
		} else if (Start.getInstance().checkZoomScale(1 / PROBE_RATIO)) {
			state = STATE_MIN;
		}
		updateState(state);
	}

	public void updateState(int state) {
		// Any other value, 0 included, enables both buttons.
		mZoomIn.setEnabled(state != STATE_MAX);
		mZoomOut.setEnabled(state != STATE_MIN);
	}
}
