/*
 * Lets the user pick up to ten JPEG photos from storage and puts them on a new YJData in
 * Start.editYJ. onCreate shows a progress dialog and starts a thread that loads the on-disk
 * thumbnail index into listCache_, walks DCIM folders to fill list_ with .jpg/.jpeg paths, then
 * posts message 1 to handler0. On the UI thread, handler0 builds the grid adapter and starts
 * AsyncLoadedImage, which makes or reuses a 96x96 thumbnail per path and hands each one to
 * addImage. addImage caches it to disk and appends it to the grid. Taps toggle grid positions in
 * listtemp, onOK turns them into YJPicData, and onDestroy writes the index back.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.ThumbnailData;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.model.YJData;
import com.dordero.model.YJPicData;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * Created in handler0 once the scan ends; onDestroy cancels it if it has not finished.
	 */
	AsyncLoadedImage al_;
	private GridView photoalbum;
	private ImageList adapter;
	/**
	 * Reused on each tap: it stays true only when the tapped position was not already selected.
	 */
	boolean falg = true;
	/**
	 * Image paths in scan order, filled by searchJpg on the scan thread and read by
	 * AsyncLoadedImage.
	 */
	List<String> list_ = new ArrayList<String>();
	/**
	 * Selected grid positions, each a map whose "id" key holds the position as a decimal string,
	 * kept in tap order and capped at 10.
	 */
	List<Map<String, String>> listtemp = new ArrayList<Map<String, String>>() ;
	private ProgressDialog dialog = null;// 搜索图片时，显示进度对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photoalbum);
		photoalbum = (GridView) findViewById(R.id.album_gridview);

		photoalbum.setNumColumns(4);
		photoalbum.setGravity(Gravity.CENTER);
		photoalbum.setVerticalSpacing(10);
		photoalbum.setHorizontalSpacing(10);

		photoalbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A tapped position already in the list is removed. Otherwise it is added unless
				// 10 are already selected: with 10 chosen, tapping a chosen cell drops to 9, while
				// tapping another shows the toast.
				if (listtemp.size() > 0) {
					falg = true;
					for (int i = 0; i < listtemp.size(); i++) {
						if (Integer.valueOf(listtemp.get(i).get("id")).intValue() == position) {
							listtemp.remove(i);
							falg = false;
							break;
						}
					}
					if (falg) {
						if(listtemp.size() >= 10)
						{
							Toast.makeText(PhotoAlbumActivity.this,"最多选取10张照片。", Toast.LENGTH_SHORT).show();
							return;
						}
						// 不包含
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", String.valueOf(position));
						listtemp.add(map);
						falg = true;

					}
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(position));
					listtemp.add(map);
				}
				
				// Redraws the cells so getView shows or hides each check mark.
				adapter.notifyDataSetChanged();
			}
		});
		
		// Until handler0 sets an adapter the grid has no items, so no tap can reach the listener
		// while adapter is still null.
		scanAlljpg();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// cancel(true) stops the task; doInBackground checks isCancelled after each image.
		if (al_ != null) {
			if (al_.getStatus() != AsyncTask.Status.FINISHED) {
				al_.cancel(true);
			}
		}
		
		// The index is written on every destroy, whether or not it changed.
		savelistCache();
		super.onDestroy();
	}

	private void savelistCache(){
		WriteObjectsToFile<ThumbnailData> writeFile = new WriteObjectsToFile<ThumbnailData>();
		writeFile.onWriteObjects(Start.RUNDIR + "/.cache/catalog.dat", listCache_);
	}
	
	/**
	 * Static, so it outlives one activity instance: it maps each source JPEG path to its cached
	 * thumbnail path for the whole process.
	 */
	private static ArrayList<ThumbnailData> listCache_ = new ArrayList<ThumbnailData>();
	public void loadlistCache(){
		
		// The file is read only while the in-memory index is empty.
		if(listCache_.size() > 0)
			return;
		
	      // mkdir makes one level at a time, so RUNDIR is created before its .cache folder; both
	      // must exist before thumbnails or catalog.dat are written.
	      File f0 = new File(Start.RUNDIR);
	      if(!f0.exists()){
		       f0.mkdir();
	      }
	      File f = new File(Start.RUNDIR+"/.cache");
	      if(!f.exists()){
		       f.mkdir();
	     }
		listCache_.clear();
		ReadObjectsFromFile<ThumbnailData> readFile = new ReadObjectsFromFile<ThumbnailData>();
		readFile.onReadObjectsList(Start.RUNDIR + "/.cache/catalog.dat",listCache_);
	}
	
	private void addImage(LoadedImage... value) {
		
		for (LoadedImage image : value) {
			
			// Runs on the UI thread through onProgressUpdate, so the thumbnail JPEG is written
			// there, one image at a time.
			image.mThumbnailpath = save2cache(image);
			adapter.addPhoto(image);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns "" for a null image, an empty source path or a null bitmap; otherwise it returns the
	 * cache path, writing the file when needed.
	 */
	private String save2cache(LoadedImage image){
		
		String strThumbnail = "";
		
		if(image == null)
			return "";
		
		if(image.getRealjpgpath().length() < 1)
			return "";
		
		if(image.getBitmap() == null)
			return "";
		
		String strJpgname = image.getRealjpgpath();
		strJpgname = strJpgname.substring(strJpgname.lastIndexOf("/") + 1,
				strJpgname.length());
		// For "/sdcard/DCIM/a.jpg" the name is "a.jpg" and the prefix is the hex String.hashCode
		// of the full path, giving "<RUNDIR>/.cache/<hex>_a.jpg", so equal names in different
		// folders get different cache files.
		strThumbnail = Start.RUNDIR+"/.cache/"+Integer.toHexString(image.getRealjpgpath().hashCode())+"_"+strJpgname;
		
		ThumbnailData data = new ThumbnailData();
		data.strRealjpg = image.getRealjpgpath();
		data.strThumbnail = strThumbnail;
		
		// The JPEG is written only for a new index entry or a missing cache file, so a cached
		// thumbnail is not re-encoded. The cache name carries a hash of the full source path.
		if(!listCache_.contains(data)){
			listCache_.add(data);
			Start.saveBitmap2jpg(strThumbnail, image.getBitmap());
		}
		else if(!new File(strThumbnail).exists()){
			// The matched entry is replaced by the newly built one before the missing file is
			// rewritten.
			listCache_.set(listCache_.indexOf(data), data);
			Start.saveBitmap2jpg(strThumbnail, image.getBitmap());
		}

		return strThumbnail;
	}

	/**
	 * For each path in list_ it looks up the index by a case-insensitive path match. It decodes
	 * the cached thumbnail when that file exists; otherwise it subsamples the source, centre-crops
	 * it to 96x96 and rotates it by its EXIF angle.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			
			for (int i = 0; i < list_.size(); i++) {
				
				String strRealjpg = list_.get(i);
				String strThumbnail = "";
				
				for(int j = 0 ; j < listCache_.size() ; j++){
					if(listCache_.get(j).strRealjpg.compareToIgnoreCase(strRealjpg) == 0){
						strThumbnail = listCache_.get(j).strThumbnail;
						break;
					}
				}
				// An index entry whose file is gone counts as absent, so the thumbnail is rebuilt
				// and save2cache takes its missing-file branch.
				if(strThumbnail.length() > 0 && !new File(strThumbnail).exists())
					strThumbnail = "";
				
				if(strThumbnail.length() < 1){
					// 判断图片的角度
					try {
						int degree = Start.getExifOrientation(list_.get(i));
						// 加载图片
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// A sample size above 1 makes the decoder return a reduced bitmap, keeping
						// memory low before extractThumbnail crops it.
						opts.inSampleSize = 12;
						opts.inJustDecodeBounds = false;
						Bitmap bmp = BitmapFactory.decodeFile(list_.get(i), opts);
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bmp, 96, 96);
						// 如果图片的属性是竖直的，则以设置该属性来显示
						
						if (degree > 0) {
							bmp.recycle();
							bmp = Start.rotateBitmap(newBitmap, degree);
							publishProgress(new LoadedImage(bmp,list_.get(i)));
						}
						else
							publishProgress(new LoadedImage(newBitmap,list_.get(i)));
						
					} catch (Exception e) {
						// A decode failure skips this path, so it gets no grid cell.
						e.printStackTrace();
						// 如果图片已经被删除,则不取该图片
					}
				}
				else{
					try {
						// A cached thumbnail is already small and is decoded without sampling.
						Bitmap bmp = BitmapFactory.decodeFile(strThumbnail);
						publishProgress(new LoadedImage(bmp,list_.get(i)));
					} catch (Exception e) {
						e.printStackTrace();
						// 如果图片已经被删除,则不取该图片
					}
				}
				
				if (isCancelled()) {
					return null;
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			addImage(value);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Hides the title-bar spinner that handler0 turned on.
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Pairs a grid bitmap with its source path; addImage sets mThumbnailpath once the cache file
	 * is known.
	 */
	private static class LoadedImage {
		String mRealjpgpath = "";
		public String mThumbnailpath = "";
		
		Bitmap mBitmap;
		LoadedImage(Bitmap bitmap, String realjpgpath) {
			mBitmap = bitmap;
			mRealjpgpath = realjpgpath;
		}
		
		public Bitmap getBitmap() {
			return mBitmap;
		}

		public String getRealjpgpath() {
			return mRealjpgpath;
		}		
	}

	public void onBack(View v) {
		finish();
	}

	public void onOK(View v) {
	
		// A fresh YJData replaces any earlier one on each press.
		Start.editYJ = new YJData();
		Start.editYJ.country = Start.getInstance().gNetCountryID;
		// only a draft (ShareYJActivity) hands on a title and content
		if (getIntent().hasExtra("title")) {
			Start.editYJ.title = getIntent().getStringExtra("title");
			Start.editYJ.content = getIntent().getStringExtra("content");
		}
		
		if (listtemp.size() > 0) {
			
			// Pictures are added in listtemp order, which is the order the photos were tapped.
			for (int i = 0; i < listtemp.size(); i++) {
				
				int index = Integer.valueOf(listtemp.get(i).get("id"));
				LoadedImage data = (LoadedImage) adapter.getItem(index);
				
				String s = list_.get(index);
				String path = data.mRealjpgpath; // 图片路径
				
				YJPicData pic = new YJPicData();
				pic.realPhoto = path;
				pic.thumbnail = data.mThumbnailpath;
				Start.editYJ.piclist.add(pic);
				
			}
			Intent intent = new Intent(PhotoAlbumActivity.this,YJdetailActivity.class);
			// The detail screen answers through onActivityResult; result 116 closes this picker
			// too.
			startActivityForResult(intent, 0);
		}
		else{
			Toast.makeText(PhotoAlbumActivity.this, "请选取照片。", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==116){
        	
            // Passes 117 back to this picker's caller and closes; any other result leaves the
            // picker open.
            setResult(117); 
            finish();
            
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Folders, each with a trailing slash, that held at least one JPEG, each recorded once.
	 */
	public List<String> dcimlist = new ArrayList<String>();//存储含有DCIM的文件绝对路径(不包含文件名)
	private void searchJpg(File fileold) {

		// Any path with a dot anywhere is not descended, which skips hidden folders such as
		// ".thumbnails" and also any folder below a dotted name.
		if (fileold.getPath().indexOf('.') < 0) {
			try {
				// 获取根目录下的所有文件
				File files[] = fileold.listFiles();
				// listFiles gives null for a folder it cannot read; the resulting exception is
				// swallowed below and that folder is skipped.
				if (files.length > 0) {// 如果根目录的长度大于零
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							searchJpg(files[i]);
						} else {
							if (getImageFile(files[i].getPath())) {
								list_.add(files[i].getPath());
							}
						}
					}

				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断是否为以.jpg或.jpeg为后缀名的文件，并记录其所在目录
	 */
	private boolean getImageFile(String fName) {
		boolean re = false;
		// The extension is the lowercased text after the last dot, so "IMG_1.JPG" gives "jpg";
		// with no dot the whole path is compared and fails.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("jpg") || end.equals("jpeg")) {
			re = true;
			
			// Records the parent folder once; the file counts as an image either way.
			String dcim = fName.substring(0, fName.lastIndexOf("/") + 1);
			if(dcimlist.contains(dcim))
				re = true;
			else
				dcimlist.add(dcim);
		}
		return re;
	}
	
	private void scanAlljpg() {

		// Dismissed by handler0 when the scan ends, or by onDestroy.
		dialog = ProgressDialog.show(this, "", "搜索图片...");

		new Thread() {
			public void run() {
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// The index must be loaded before AsyncLoadedImage starts, because the task reads
				// listCache_.
				loadlistCache();
				// Clearing the list keeps a rescan from adding paths twice.
				list_.clear();
				
				int total = list_.size();
				
				if(dcimlist.size() < 1){
					ArrayList<String> allSD = Utils.scanAllMaybeSD(true);
					// where no storage root has "sd" in its name, the primary external storage
					if (allSD.size() < 1)
						allSD.add(Environment.getExternalStorageDirectory().getPath());
					for (String sdpath : allSD) {
						// Only the DCIM folder under each storage root is searched.
						File f = new File(sdpath + "/DCIM/");
						searchJpg(f);
					}
				}
				else{
					for (String sdpath : dcimlist) {
						File f = new File(sdpath);
						searchJpg(f);
					}
				}
				
				total = list_.size();
				Message message = new Message();
				message.what = 1;
				// Views and the adapter must be touched on the UI thread, so the scan result is
				// passed on through handler0.
				handler0.sendMessage(message);
			}
		}.start();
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

	public class ImageList extends BaseAdapter {

		/**
		 * Grid cells in publish order; the positions stored in listtemp index this list.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<PhotoAlbumActivity.LoadedImage>();
		private Context context;
		public ImageList(Context a) {
			context = a;
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.adapter_album_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.item_photo);
				viewHolder.ivSelected = (ImageView) convertView
						.findViewById(R.id.item_selected);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

			viewHolder.ivPhoto.setImageBitmap(photos.get(position).getBitmap());
			viewHolder.ivSelected.setImageResource(R.drawable.btn_ok_d);
			
			// Recycled views may still show a mark from another position, so the mark is hidden
			// first and shown only for a selected position.
			viewHolder.ivSelected.setVisibility(View.GONE);
			if (listtemp.size() > 0) {
				for (int i = 0; i < listtemp.size(); i++) {
					if (Integer.valueOf(listtemp.get(i).get("id")).intValue() == position) {
						viewHolder.ivSelected.setVisibility(View.VISIBLE);
					}
				}
			}

			return convertView;
		}

		public Bitmap getcheckedImageIDPostion(int i) {
			return photos.get(i).getBitmap();
		}
	}

	/**
	 * Held in the row's tag so getView looks up the two child views once per inflated row.
	 */
	static class ViewHolder {
		ImageView ivPhoto;
		ImageView ivSelected;
	}

	private Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If the activity was destroyed before the scan ended, no adapter or task is
				// created.
				if (isDestroyed())
					break;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				adapter = new ImageList(getApplicationContext());
				photoalbum.setAdapter(adapter);
				
				setProgressBarIndeterminateVisibility(true);
				al_ = new AsyncLoadedImage();
				al_.execute();
				
				break;
			}
		}
	};


	
}
