/*
 * Shows one list through FavwenluAdapter, either saved favorites (type 0) or wenlu picture points
 * (type 1), switched by a radio group. A tap is posted to mHandler with an offset of 5000. It then
 * either opens the entry or, when the screen was started with a TypeFlag extra, writes the chosen
 * favorite into the route plan and finishes with result 107. The adapter's edit and delete
 * callbacks set mSelectLvIndex and FavoriteFileHandle.editFav; onActivityResult and delItem later
 * act on these two values. All flows therefore depend on mSelectLvIndex pointing at the intended
 * row.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.FavwenluAdapter;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.WenLuPt;
import com.dordero.model.WenLuPtFileHandle;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class NewFavActivity extends BaseActivity implements FavwenluAdapter.PoiItemListener {

	private RadioGroup mRadiogroup;
	private ListView mListView;
	private FavwenluAdapter mFavAdapter;
	/**
	 * Row last acted on, or -1 for none; also restores the scroll position in updateList.
	 */
	private int mSelectLvIndex = -1;

	private int mSelectType;
	private RadioButton mRbFav;
	private RadioButton mRbWenlu;
	/**
	 * TypeFlag from the caller: 1 sets the start, 2 replaces the destination at DestIndex, 3 adds
	 * a destination; -1 means plain browsing.
	 */
	private int mFromRouteMgrType = -1;
	private int mFromRouteMgrDestIndex = -1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removes the offset added by the click listener, e.g. position 2 arrives as 5002 and
			// becomes 2.
			onClickedListViewItem(msg.what - 5000);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfav);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.favhistroy_title_text);

		mRadiogroup = (RadioGroup) findViewById(R.id.radiogroup_types);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeDataType(checkedId);
			}
		});
		mRbFav = (RadioButton) findViewById(R.id.btn_fav);
		mRbWenlu = (RadioButton) findViewById(R.id.btn_wenlu);
		// Type is set before checking the button, so if checking calls changeDataType it sees no
		// change and returns; updateList below does the single load.
		mSelectType = 0;
		mRbFav.setChecked(true);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mFromRouteMgrType = bundle.getInt("TypeFlag", -1);
			mFromRouteMgrDestIndex = bundle.getInt("DestIndex", -1);
		}

		if (mFromRouteMgrType != -1) {
			// In route-picking mode the type switch is hidden, so mSelectType stays 0 and only
			// favorites can be picked.
			mRadiogroup.setVisibility(View.GONE);
		}
		updateList();
	}

	private void changeDataType(int checkedId) {
		int nType = mSelectType;
		if (R.id.btn_fav == checkedId) {
			mSelectType = 0;
		} else if (R.id.btn_wenlu == checkedId) {
			mSelectType = 1;
		}

		// Re-selecting the current type does not reload.
		if (nType == mSelectType) {
			return;
		}
		updateList();
	}

	private void onClickedListViewItem(int nIndex) {
		if (nIndex < 0) {
			return;
		}

		mSelectLvIndex = nIndex;

		if (mFromRouteMgrType != -1) {
			ChangeRouteMgrData();
		} else {
			showonmap();
		}

	}

	private void updateList() {
		// The first call only builds the adapter; later calls pass true to load favorites and
		// false to load wenlu points.
		if (mFavAdapter == null) {
			mFavAdapter = new FavwenluAdapter(this);
			mFavAdapter.setListener(this);
		} else {
			if (mSelectType == 0) {
				mFavAdapter.updataDatas(true);
			} else {
				mFavAdapter.updataDatas(false);
			}
		}
		mListView.setAdapter(mFavAdapter);
		mFavAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap soon after another is dropped, so one row does not open two screens.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				mHandler.sendEmptyMessage(position + 5000);
			}
		});
		if (mSelectLvIndex >= 0) {
			mListView.setSelection(mSelectLvIndex);
		}

	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 显示数据
	 */
	private void showonmap() {
		if (mSelectType == 0) {
			// Kept as editFav so that a 103 result from the screen started here is written back
			// into this entry.
			FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(mSelectLvIndex);
			// 收藏fav
			FavoriteData data = mFavAdapter.getData(mSelectLvIndex);
			double dlon = data.lon;
			double dlat = data.lat;
			String name = data.name;
			// Icon 8 marks a picture favorite whose image path is in getExInfo. If the file
			// exists, the picture viewer opens instead of the map; if not, a toast is shown and
			// the map is opened.
			if (data.icon == 8) {
				File file0 = new File(data.getExInfo());
				if (file0.exists()) {
					Intent setIntent0 = new Intent(this, ShowFavPicActivity.class);
					startActivityForResult(setIntent0, 1);
					return;
				} else {
					Toast.makeText(this, "收藏的图片已被删除。", Toast.LENGTH_SHORT).show();
				}
			}

			// 地图导航
			Intent setIntent = new Intent(this,NaviActivity.class);
			setIntent.putExtra("mapcenterlon", dlon);
			setIntent.putExtra("mapcenterlat", dlat);
			setIntent.putExtra("poiname", name);
			setIntent.putExtra("showOnmap", true);
			setIntent.putExtra("fromfav", true);
			// Request code 3 makes onActivityResult reload the list after the map closes.
			startActivityForResult(setIntent, 3);

		} else {

			// Wenlu rows are read straight from WenLuPtFileHandle by row index, so the adapter
			// must list them in that list's order.
			String notepath = ((WenLuPt) WenLuPtFileHandle.G().getList()
					.get(mSelectLvIndex)).notepath;
			File file0 = new File(notepath);
			if (file0.exists()) {
				Intent setIntent0 = new Intent(this, ShowPicActivity.class);
				setIntent0.putExtra("notepath", ((WenLuPt) WenLuPtFileHandle.G().getList()
						.get(mSelectLvIndex)).notepath);
				startActivityForResult(setIntent0, 1);

			} else {
				Toast.makeText(this, "此问路图片已被删除。", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) {
			updateList();
		}
		// 保存编辑后的名称 (request 2 is the note edit of onEditinfo)
		if (resultCode == 103) {
			// Request 2 writes the edit into note. Any other request returning 103, e.g. 0 from
			// onShowFavPic, writes it into name; the favorites are saved after either.
			if (requestCode == 2)
				FavoriteFileHandle.getInstance().editFav.note = EditImeActivity.getEditResult();
			else
				FavoriteFileHandle.getInstance().editFav.name = EditImeActivity
						.getEditResult();
			FavoriteFileHandle.getInstance().save();
		}
		// Runs for every result, so request 3 reloads twice.
		updateList();
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onEditinfo(int pos) {
		mSelectLvIndex = pos;
		FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(mSelectLvIndex);
		String strEdit = mFavAdapter.getData(mSelectLvIndex).note;
		Intent intent = new Intent(this, EditImeActivity.class);
		intent.putExtra("editstring", strEdit);
		intent.putExtra("title", getString(R.string.edit_exinfo_title_text));
		startActivityForResult(intent, 2);
	}

	@Override
	public void onShowFavPic(int pos) {
		mSelectLvIndex = pos;
		FavoriteFileHandle.getInstance().editFav = mFavAdapter.getData(mSelectLvIndex);
		String strEditName = mFavAdapter.getData(mSelectLvIndex).name;
		Intent intent = new Intent(this, EditImeActivity.class);
		intent.putExtra("editstring", strEditName);
		intent.putExtra("title", "修改名称");
		startActivityForResult(intent, 0);
	}

	@Override
	public void onDelete(int pos) {
		mSelectLvIndex = pos;
		// Nothing is deleted until the user confirms; delItem then uses the mSelectLvIndex set
		// here.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("确定删除？")
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								delItem();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	public void delItem() {
		// Favorites are deleted by object and wenlu points by index; each store is saved, then the
		// list reloads.
		if (mSelectType == 0)

		{
			FavoriteFileHandle.getInstance().delete(
					mFavAdapter.getData(mSelectLvIndex));
			FavoriteFileHandle.getInstance().save();
		} else {
			WenLuPtFileHandle.G().delete(mSelectLvIndex);
			WenLuPtFileHandle.G().save();
		}
		updateList();
	}

	private void ChangeRouteMgrData() {

		HistoryData newdata = new HistoryData();
		// Only favorites are copied, so for type 1 an empty HistoryData would be passed on.
		if (mSelectType == 0) {
			FavoriteData data = mFavAdapter.getData(mSelectLvIndex);
			newdata.lon = data.lon;
			newdata.lat = data.lat;
			newdata.name = data.name;
			newdata.address = data.address;
		}

		if (1 == mFromRouteMgrType) {
			RoutePlanDataHandle.getInstance().setStart(newdata);
		} else if (2 == mFromRouteMgrType) {
			// Type 2 changes a destination only when the caller passed a non-negative DestIndex.
			if (mFromRouteMgrDestIndex >= 0) {
				RoutePlanDataHandle.getInstance().changeDest(newdata,
						mFromRouteMgrDestIndex);
			}
		} else if (3 == mFromRouteMgrType) {
			RoutePlanDataHandle.getInstance().addDest(newdata);
		}
		// Result 107 is returned for every TypeFlag, even when no route change was made.
		setResult(107);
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
