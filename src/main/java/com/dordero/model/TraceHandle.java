/*
 * Keeps the list of recorded tracks and their point files in the run directory's trace folder,
 * through one instance built at class load. The index of TraceData records is read at construction
 * and written back whole by save() after each change, and each record names a file of TracePostion
 * objects. show and showSelected load one track into showData, and saveEdit writes it back.
 * saveThis and add store a new track from a list of points. Distance helpers and a list of
 * on-screen picture positions support drawing and tapping.
 */
package com.dordero.model;

import android.graphics.Point;

import com.dordero.adapters.TracePhotoAdapter;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TraceHandle {
	
	/**
	 * Built when the class loads, so the constructor's disk work runs on first access.
	 */
	private static TraceHandle instance = new TraceHandle();

	public static TraceHandle getInstance() {
		return instance;
	}

	private ArrayList<TraceData> mListTraceData;
	
	private String TraceDataPATH;	//记录数据目录索引
	private String	TraceDataDir;	//数据目录
	
	public ArrayList<TracePostion> showData;
	public ArrayList<TracePostion> thisData;
	
	public int editIndex;			//正在编辑的
	public long showdataId	;			//被选中的 使用id
	public boolean isTracelog;    //UI标识。 不保存状态
	
	private TraceHandle()
	{
		isTracelog = false;
		
		showdataId 	= 0;
		editIndex 	= -1;
		
		mListTraceData = new ArrayList<TraceData>();
		// RUNDIR must be set before the paths are built; an empty RUNDIR would root them at
		// "/trace".
		if(Start.RUNDIR.length()<=0)
			Start.getInstance().checkRundir();
		
		TraceDataDir = Start.RUNDIR + "/trace";
		File f = new File(TraceDataDir) ;
		if(!f.exists())
			f.mkdir();
		
		TraceDataPATH = TraceDataDir + "/TraceData.dat";
		
		load();
	}
	
	/**
	 * Rebuilds mListTraceData from the index file and drops every record whose point file no
	 * longer exists.
	 */
	private void load()		//获取存储记录
	{
		mListTraceData.clear();
		
		ReadObjectsFromFile<TraceData> readFile = new ReadObjectsFromFile<TraceData>();
		ArrayList<TraceData> dataListTmp = new ArrayList<TraceData>();
		readFile.onReadObjectsList(TraceDataPATH, dataListTmp);
		
		File f ;
		for (TraceData data : dataListTmp) {
			//判断文件是否存在
			f = new File(data.filePath) ;
			if(f.exists()){
				mListTraceData.add(data);
			}
		}
		
		// With no usable records left, the folder is passed to Utils.delete and then recreated if
		// it no longer exists.
		if(mListTraceData.size()<1)
		{
			Utils.delete(TraceDataDir);
			f = new File(TraceDataDir) ;
			if(!f.exists())
				f.mkdir();
		}
	}
	
	/**
	 * Copies each picture into the trace folder under a ".tpic" name and points the item at the
	 * copy; returns false only for a null list.
	 */
	public boolean copyPic2Trace(ArrayList<TracePhotoAdapter.TracePhotoItem> picListA)
	{
		File sourceFile;
		//UI拷贝
		if(picListA != null)
			for (TracePhotoAdapter.TracePhotoItem data : picListA) {
				sourceFile = new File(data.picPath);
				if(sourceFile.exists()){
					// Example: "/sdcard/DCIM/a.jpg" becomes "a.tpic". replace acts on every
					// occurrence, so "x.jpg.jpg" becomes "x.tpic.tpic".
					String tpB = data.picPath.substring(data.picPath.lastIndexOf("/")+1);
					tpB = tpB.replace(".jpg", ".tpic") ;
					tpB = tpB.replace(".jpeg", ".tpic") ;
					
					String filepathB = TraceDataDir+"/" + tpB;
					File targetFile = new File(filepathB);
					if(sourceFile.exists()){
						// An existing copy is reused without copying again; only its modification
						// time is synced to the source.
						if(targetFile.exists()){
							data.picPath = filepathB;
							targetFile.setLastModified(sourceFile.lastModified());
						}
						else{
							try {
								targetFile.createNewFile();
								FileInputStream inputStream = new FileInputStream(sourceFile);
								FileOutputStream outputStream = new FileOutputStream(targetFile);
								byte temp[] = new byte[1024];
								int i = 0;
								// Copies in 1 KB chunks until read signals end of file.
								while((i = inputStream.read(temp)) > 0){
									outputStream.write(temp, 0, i);
								}
								inputStream.close();
								outputStream.close();
								
								targetFile.setLastModified(sourceFile.lastModified());
								data.picPath = filepathB;
							} catch (IOException e) {
								// On an IOException the item keeps its original picPath.
								e.printStackTrace();
							}
						}
					}
				}
			}
		else
			return false;
		return true;
	}

	/**
	 * Rewrites the whole index file from the in-memory list.
	 */
	public void save() {
		WriteObjectsToFile writeFile = new WriteObjectsToFile<TraceData>();
		writeFile.onWriteObjects(TraceDataPATH, mListTraceData);
	}

	
	/**
	 * Loads the track at index into showData and marks it as the one being edited. A repeat call
	 * for the index already loaded returns true at once without reading the file again.
	 */
	public boolean show(int index)
	{
		if(showData != null && editIndex == index)
			return true;
		
		// Clearing first means any failure below leaves nothing shown and editIndex at -1.
		showData = null;
		editIndex = -1 ;
		
		if(index < 0 || index >= mListTraceData.size())
			return false;
		
		String filepath =  mListTraceData.get(index).filePath ;
		File f = new File(filepath);
		if (f.exists())
		{
			showData = new ArrayList<TracePostion>();
            
			ReadObjectsFromFile<TracePostion> readFile = new ReadObjectsFromFile<TracePostion>();
			readFile.onReadObjectsList(filepath, showData);
			editIndex = index ;
			return true ;
		}
		
		return false;
	}

	/**
	 * Loads the track whose start time equals showdataId into showData without touching editIndex;
	 * a value of 0 means nothing is selected.
	 */
	public boolean showSelected()
	{
		if(showdataId != 0l)
		{
			int size = mListTraceData.size();
			for(int i = 0; i < size; i ++)
			{
				if(mListTraceData.get(i).datatime == showdataId)
				{
					String filepath =  mListTraceData.get(i).filePath ;
					File f = new File(filepath);
					if (f.exists())
					{
						showData = new ArrayList<TracePostion>();
			            
						ReadObjectsFromFile<TracePostion> readFile = new ReadObjectsFromFile<TracePostion>();
						readFile.onReadObjectsList(filepath, showData);
						return true ;
					}
				}
			}
			// Reached when no record has both a matching time and an existing file, so the
			// selection is dropped.
			showdataId = 0l;
			showData = null;
		}
		else
			showData = null;
		return false; 
	}
	
	/**
	 * Stores the live track thisData as a record keyed by its first point's time, and needs at
	 * least two points.
	 */
	public boolean saveThis(boolean isDelthis)		//保存实时轨迹
	{
		if(thisData == null || thisData.size() <= 1 )
			return false;		//当前数据
		
		TraceData data = new TraceData();
	    // Example: points at times 1000 and 61000 give datatime 1000, the file "trace1000" in the
	    // trace folder, and zTime 60000.
	    data.datatime = thisData.get(0).time;
	    data.filePath = TraceDataDir + "/trace"+data.datatime ;
		
		int	size = thisData.size();
		data.zDistance = thisData.get(size -1).distance;
		data.zTime	= thisData.get(size -1).time - thisData.get(0).time;
		
		
		// indexOf uses TraceData.equals (time and path), so saving the same live track again
		// replaces its record instead of adding a second one; a new record goes to the front.
		int index = mListTraceData.indexOf(data);
		if(index >= 0)
			mListTraceData.set(index, data);
		else
			mListTraceData.add(0,data);
		
		saveItem(thisData, data.filePath);
		save();
		// isDelthis drops the live list once it has been written.
		if(isDelthis)	
			thisData = null;
		
		return true;			//保存完毕
	}
	
	/**
	 * Writes the points to filePath; a null or empty list writes nothing and returns false.
	 */
	public boolean saveItem(ArrayList<TracePostion> data,String filePath)
	{
		if(data == null || data.size()<1)
			return false;
		
		WriteObjectsToFile writeFile = new WriteObjectsToFile<TracePostion>();
		writeFile.onWriteObjects(filePath, data);
		
		return true;
	}
	
	/**
	 * Writes the edited showData back to the file of the record at editIndex and stores addpicNum
	 * as its picture count, with negative values stored as 0. Needs a successful show() first.
	 */
	public boolean saveEdit(int addpicNum)
	{
	    if(editIndex < 0 || editIndex >= mListTraceData.size() || showData == null)
			return false;
		
		TraceData data = mListTraceData.get(editIndex);
		
		if(addpicNum<0)
			addpicNum = 0 ;
		
		saveItem(showData,data.filePath);
		
		data.picNum = addpicNum ;
		
		mListTraceData.set(editIndex, data);
		save();
		
		return true;
	}
	
	/**
	 * Unlike saveThis, this always appends a new record at the end, names the file "<time>.tra"
	 * and saves the index before the points.
	 */
	public boolean add(ArrayList<TracePostion> pdata)
	{
		if(pdata == null || pdata.size() <= 1 )
			return false;		//当前数据
		
		TraceData data = new TraceData();
	    data.datatime = pdata.get(0).time;
	    data.filePath = TraceDataDir + "/"+ data.datatime + ".tra" ;
		
		int	size = pdata.size();
		data.zDistance = pdata.get(size -1).distance;
		data.zTime = pdata.get(size -1).time - pdata.get(0).time;
		
		mListTraceData.add(data);
		
		save();
		saveItem(pdata, data.filePath);
		
		return true;			//保存完毕
	}
	
	/**
	 * Removes the first record with this start time, saves the index, then deletes its point file.
	 * An unknown time does nothing.
	 */
	public void delete(long datatime)
	{
		int size = mListTraceData.size();
		for (int i = 0; i < size; i++) {
			if(mListTraceData.get(i).datatime == datatime)
			{
				String filePath = mListTraceData.get(i).filePath ;
				mListTraceData.remove(i);
				
				save();
				
				File f = new File(filePath);
				if(f.exists())
					f.delete();
				// The break is needed because after remove the indexes shift and size is stale.
				break;
			}
		}
	}
	
	public ArrayList<TraceData> getTraceDatas()
	{
		return mListTraceData;
	}
	
	/**
	 * Deletes every point file, then empties the index and saves it.
	 */
	public void clear()
	{
		File f ;
		for (TraceData data : mListTraceData) {
			//判断文件是否存在
			f = new File(data.filePath) ;
			if(f.exists())	
				f.delete();
		}
		
		mListTraceData.clear();
		save();
	}
	
	/**
	 * Index-based variant: deletes the file before removing the record, and ignores an
	 * out-of-range index.
	 */
	public void delete(int index)
	{
		if(index < 0 || index >= mListTraceData.size())
			return ;
		

		File f = new File(mListTraceData.get(index).filePath);
		if(f.exists())
			f.delete();
		
		mListTraceData.remove(index) ;
		save();
	}
	
	
	/**
	 * Returns null when the file is missing, otherwise the points read from it.
	 */
	ArrayList<TracePostion>	getData(String filename)	//获取 Store 的数据 不加入任何索引 全部从数据文件获取
	{
		File f = new File(filename);
		if(!f.exists())
			return null;
		
		ArrayList<TracePostion> listTmp = new ArrayList<TracePostion>();
		
		ReadObjectsFromFile<TracePostion> readFile = new ReadObjectsFromFile<TracePostion>();
		readFile.onReadObjectsList(filename, listTmp);
		
		return listTmp;
	}

	//计算数据距离 行程
	public void recalAlldistance()
	{
		
		// Fills in distance and duration for records whose zDistance is not positive, working from
		// the points on disk. A track whose last point already has a distance above 10 is skipped,
		// so tracks that already carry running distances are not recomputed.
		if(mListTraceData == null)
			return;
		
		boolean ischange = false;
		int num = mListTraceData.size();
		TraceData traceData;
		
		for (int k = 0; k < num; k++) {
			traceData = mListTraceData.get(k);
			
			if(traceData.zDistance > 0)
				continue;
			
			ArrayList<TracePostion> data = getData(traceData.filePath);
			
			if(data==null)
				continue;
			
			int dataSize = data.size();
			if(dataSize< 1 || data.get(dataSize-1).distance > 10)
				continue;
			
			TracePostion tmpPos;
			LonLat prePos = new LonLat();
			LonLat nextPos = new LonLat();
			double distance = 0 ;
			double dd;
			double dMax = 0;
			
			// Each point after the first gets the running sum of Start.getDistance between
			// consecutive points; the first point's distance is left as stored.
			for (int i = 0; i < dataSize; i++) {
				tmpPos = data.get(i);
				
				
				if(i == 0){
					prePos.SetLonLat(tmpPos.lon, tmpPos.lat);
					continue;
				}
				nextPos.SetLonLat(tmpPos.lon,tmpPos.lat);
				distance += dd = Start.getInstance().getDistance(prePos, nextPos);
				if(dd > 1000 && dMax < dd)
					dMax = dd ;
				
				prePos.SetLonLat(tmpPos.lon, tmpPos.lat);
				tmpPos.distance = distance;
			}
			
			//计算数据距离-行程
			traceData.zDistance = (int)data.get(dataSize-1).distance;
			// The total just stored is the last running sum cut to a whole number by the int cast,
			// so 1234.8 becomes 1234.
			traceData.zTime = data.get(dataSize-1).time - data.get(0).time;
			
			mListTraceData.set(k, traceData);
			ischange = true;
			
			// Point files that got new distances are rewritten one by one, and the index is saved
			// once at the end only if something changed.
			saveItem(data, mListTraceData.get(k).filePath);
		}
		
		if(ischange)
			save();
	}

	private static double rad(double d)
	{
		 return d * Math.PI / 180.0;
	}
	/**
	 * Haversine great-circle distance between two coordinates in degrees on a sphere of radius
	 * 6378.137, so the result is in kilometres. It is rounded to four decimals, so 1.234567
	 * becomes 1.2346.
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2)
	 {
		 double EARTH_RADIUS = 6378.137;
		 double radLat1 = rad(lat1);
		 double radLat2 = rad(lat2);
		 double a = radLat1 - radLat2;
		 double b = rad(lng1) - rad(lng2);
		 double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
		 Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
		 s = s * EARTH_RADIUS;
		 s = Math.round(s * 10000) / 10000.0;
	     return s;
	 }
	 
	 /**
	  * Flat-earth approximation. It turns the degree differences into east-west and north-south
	  * offsets in metres, scaling longitude by the cosine of the mean latitude, then divides the
	  * hypotenuse by 1000 to give kilometres. One degree of latitude gives about 111.2.
	  */
	 public static double D_jw(double wd1, double jd1,
		        double wd2, double  jd2){
		        double x, y, out; 
		        double PI=3.14159265;//下面表示角度转换为弧度
		        double a = wd1;
		        double b = jd1;
		        double c = wd2;
		        double d = jd2;
		        double R = 6371229d ; 
		        x = (d-b)*PI*R*Math.cos( ((a+c)/2)*PI/180 )/180 ; 
		        y = (c-a)*PI*R/180 ;
		        out = Math.hypot(x, y)/1000;
		        return out;
	 }

	
	/**
	 * Screen position of a drawn picture and its index. As an inner class, each instance belongs
	 * to a TraceHandle.
	 */
	public class showTracePicPos{
		public int index;
		public Point pos;
		
		public showTracePicPos()
		{
			index = 0;
			pos = new Point();
		}
		
	}
	/**
	 * Filled by addShowingPic and emptied by clearTracePicPos, and searched by getCloseShowingPic.
	 */
	private ArrayList<showTracePicPos> mShowTracePiclist = new ArrayList<showTracePicPos>();
	public void clearTracePicPos(){
		mShowTracePiclist.clear();
	}
	
	/**
	 * Stores the given Point object itself, not a copy.
	 */
	public void addShowingPic(Point pos,int index){
		showTracePicPos data = new showTracePicPos();
		data.index = index;
		data.pos = pos;
		mShowTracePiclist.add(data);
	}
	
	//获取屏幕上点击位置附近正在显示的图片
	public int getCloseShowingPic(Point pos){
		// Returns the index of the nearest stored picture within 100 of pos, or -1. On a tie the
		// first one added wins, because the comparison is strict. Example: pictures 40 and 80 away
		// give the 40 one, and pictures only 120 away give -1.
		if(pos == null)
			return -1;
		
		// The start value only needs to be above the 100 cutoff.
		double tmpDistance = 1000;
		double distance;
		showTracePicPos dataSelected = null;
		
		for (showTracePicPos data : mShowTracePiclist) {
			distance = distancePP(pos,data.pos);
			if(distance > 100)
				continue;
			
			if(distance < tmpDistance){
				tmpDistance = distance;
				dataSelected = data;
			}
		}
		
		return (dataSelected != null)?dataSelected.index:-1;
	}
	
	public static double distancePP(Point p1, Point p2) {
		double d1 = Math.hypot(p1.x-p2.x, p1.y-p2.y);
		
    	return d1;
    }
}
