/*
 * Inflates a name button and two image buttons into this layout, and lets callers set the name or
 * hide the image buttons.
 */
package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.besttone.igogo.R;

public class TipInfoView extends LinearLayout {

	private ImageButton		mTipcar 		= null;
	private Button			mTipname		= null;
	private ImageButton		mTipman 		= null;
	
	public TipInfoView(Context context) {
		super(context);
		init();
	}
	
	public TipInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}
	
	private void init() {
		LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.view_tipinfoview, this, true);
		
		mTipcar = (ImageButton) findViewById(R.id.btnTipcar);
		mTipname = (Button) findViewById(R.id.btnTipname);
		mTipman = (ImageButton) findViewById(R.id.btnTipman);
		mTipname.setText("sdfeefe");
		
	}
	
	/**
	 * A name under two characters hides the whole view, and a later longer name shows it again.
	 * The name must not be null, since its length is read without a check.
	 */
	public void setText(String name){
		
		if(name.length() < 2){
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE);
			mTipname.setText(name);
		}
	}
	
	/**
	 * Only the two image buttons are hidden; the name button stays visible.
	 */
	public void hideBtn(){
		mTipcar.setVisibility(View.GONE);
		mTipman.setVisibility(View.GONE);
	}

}
