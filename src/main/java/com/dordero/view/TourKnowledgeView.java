/*
 * Shows one knowledge entry as a title and a collapsible detail text. The checkbox and a tap on
 * the title both toggle the detail, and mIsOpen records the current state so the two controls stay
 * consistent. setData fills the texts, or hides the whole entry when there is no detail.
 */
package com.dordero.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.TourCommonKnowledgeData;
import com.besttone.igogo.R;

public class TourKnowledgeView extends LinearLayout {

    private TextView tvTypeName = null;
    private TextView tvDetail = null;

    private CheckBox mCBOpenClose = null;
    /**
     * Starts false, so the first tap on the title opens the detail.
     */
    private boolean mIsOpen = false;

    private Context mContext = null;

    public TourKnowledgeView(Context context) {
        super(context);

        mContext = context;

        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflator.inflate(R.layout.view_tour_knowledge_item, this, true);

        tvTypeName = (TextView) findViewById(R.id.knowledge_item_name_tv);
        tvDetail = (TextView) findViewById(R.id.tour_knowledge_detail_tv);
        mCBOpenClose = (CheckBox) findViewById(R.id.cb_open_close);

        mCBOpenClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onOpenClose(isChecked);
            }
        });

        tvTypeName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doOpenClose();
            }
        });

        if (tvTypeName == null || tvDetail == null) {
            Log.d("THZ", "textview is null");
        }
    }

    public void setData(TourCommonKnowledgeData info) {
        // A null or empty detail hides the entry and leaves both texts as they were. The info
        // object itself must not be null.
        if (info.strDetail == null || info.strDetail.length() < 1) {
            this.setVisibility(GONE);
            return;
        }

        tvTypeName.setText(info.strSmallType);
        tvDetail.setText(info.strDetail);
    }

    public void onOpenClose(boolean bChecked) {
        if (bChecked) {
            tvDetail.setVisibility(VISIBLE);
        } else {
            tvDetail.setVisibility(GONE);
        }

        mIsOpen = bChecked;
    }

    public void doOpenClose() {
        onOpenClose(!mIsOpen);

        // setChecked fires the checkbox listener when the checked state changes. That calls
        // onOpenClose again with the same value, so the repeat does no harm.
        mCBOpenClose.setChecked(mIsOpen);
    }

}
