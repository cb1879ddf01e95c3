/*
 * Downloads one remote file to a local path through xUtils HttpUtils, with resuming of a partial
 * file turned on, and keeps the current size, total size and a speed sample for callers to poll.
 * startDownload stores the URL, path and listener, creates the parent directory, then starts the
 * transfer; its callbacks update those fields and forward progress and status to the listener.
 * pauseDownload sets the pause flag and cancels the handler, which reports PAUSE; resumeDownload
 * only clears the flag. download does the same work with HttpURLConnection and a Range header,
 * checking the flag after each buffer.
 */
package com.dordero.mappackage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载管理，支持断点续传、暂停及下载速度统计
 *
 */
public class FileDownloadManager {

	private FileDownloadListener mListener;
	private String mPath;
	private String mSavePath;
	private long mCurrentSize = 0; //已经下载的大小
	private int mSize;				// 当前大小
	private int mMax;				// 最大大小
	/**
	 * Time in ms of the last speed sample, set in onStart and moved forward once 1000 ms have
	 * passed.
	 */
	private long mPreTag = 0;       // 用于计算下载速度的缓存
	private boolean mPause = false; 
	private boolean mIsResumed = false;    // 是否是断点续传
	/**
	 * Bytes per millisecond from the latest sample; every failure, cancel or pause resets it to 0.
	 */
	private float mSpeed = 0;		    // 下载速度
	HttpHandler<File> mHttpHandler; //请求对象， 这可以取消或者暂停下载进度


	/**
	 * 去除文件名，只构造路径，目录不存在则创建
	 * @param fullPath 文件完整路径
	 */
	private void preparePath(String fullPath){
		//获取最后的文件名
		String fileName = "";
		String path ;

		// Example: "/sdcard/maps/a.dat" gives last segment "a.dat" and directory "/sdcard/maps/";
		// a path of only slashes splits to an empty array and returns before any directory is
		// made.
		String[] fol = fullPath.split("/");

		if(fol==null || fol.length<1)
			return ;

		fileName = fol[fol.length-1];

		path = fullPath.substring(0,fullPath.length()-fileName.length());

		File f = new File(path);
		if(!(f.exists() && f.isDirectory()))
			f.mkdirs();
	}


	HttpUtils mHttp;
	/**
	 * 开始下载请求(可以再延、开始、暂停、取消、可以监听下载速度和下载进度)
	 * @param url 远程路径
	 * @param saveTo 存储到本地(目录路径或者文件路径)
	 * @param list 下载监听器
	 */
	public void startDownload(String url ,String saveTo, FileDownloadListener list){

		mListener = list;
		mPath = url;
		mSavePath = saveTo;

		// 创建存储路径
		preparePath(mSavePath);

		mHttp = new HttpUtils();
		mHttpHandler = mHttp.download(mPath, mSavePath, true, false, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				mCurrentSize = 0;
				mPreTag = System.currentTimeMillis();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				setSize((int) current);
				setMax((int) total);
				long tag = System.currentTimeMillis();
				if (tag - mPreTag >= 1000) {
					// Speed is bytes gained since the last sample over elapsed ms: from 1,000,000
					// to 3,000,000 bytes in 2000 ms gives 1000.
					float sp = (float) (current-mCurrentSize)/ (tag-mPreTag);
					setSpeed(sp);
					mPreTag = tag;
					mCurrentSize = current;
					mPreTag = System.currentTimeMillis();
				}
				onSizeChange((int) current, (int) total);}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Reports the final length with -1 as total before SUC, and only when the file is
				// not empty.
				int fsize = (int) responseInfo.result.length();
				if(  fsize > 0)
					onSizeChange(fsize, -1);
				onStatusChange(FileDownloadListener.SUC);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setSpeed(0);
				// 416表示请求范围无效，即文件已下载完整
				if(error.getExceptionCode()==416){
					onStatusChange(FileDownloadListener.SUC);
				}
				else
					onStatusChange(FileDownloadListener.FAIL);
			}

			@Override
			public void onCancelled() {
				setSpeed(0);
				onStatusChange(FileDownloadListener.PAUSE);
			}});
	}

	/**
	 * 暂停下载
	 */
	public void pauseDownload(){
		mPause = true;
		if(mHttpHandler!=null)
			mHttpHandler.cancel();
	}

	/**
	 * 继续下载：清除暂停标记
	 */
	public void resumeDownload(){
		// Only clears the flag; nothing restarts until startDownload is called again.
		mPause = false;
	}

	public boolean isDownloading(){

		// a finished transfer is no longer downloading, or a resumed or newly added map never starts
		return (mHttpHandler!=null)&&				//防止空指针异常
				(HttpHandler.State.LOADING==mHttpHandler.getState() ||
					HttpHandler.State.STARTED==mHttpHandler.getState());
	}

	public boolean isPause(){
		return mPause;
	}

	/**
	 * 使用HttpURLConnection断点下载
	 */
	private void download(){
		try {
			//得到连接对象
			URL url = new URL(mPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			//设置连接参数
			conn.setConnectTimeout(5000);
			//获取文件大小
			int maxlength = conn.getContentLength();
			// The first connection only reads the length; a missing or zero length throws into the
			// catch below, which reports FAIL.
			if(maxlength <= 0) throw new RuntimeException("Unkown file size ");

			onStatusChange(FileDownloadListener.DOWNLOADING);
			setMax(maxlength);

			File file = new File( mSavePath);
			int size = 0;
			if (file.exists()) {
				//得到文件大小
				size = (int) file.length();
				//如果已经下载的和准备要下载的大小一样就不下载了
				if(size==maxlength){
					setSize(size);
					onStatusChange(FileDownloadListener.HAVEDOWN);
					return ;
				}
				//如果不是再延，而且缓存不完整，重新下载最后1M；不足1M或超出文件大小则删除重下
				if (!mIsResumed){
					if (size<=maxlength && size>=1048576){
						// Example: 5,242,880 bytes on disk of 10,000,000 restarts at 4,194,304, so
						// the last 1,048,576 bytes are fetched again.
						size -= 1048576;
					} else {
						file.delete();
						size =0;
					}
				}
				// The flag is consumed here, so it affects only one call.
				mIsResumed = false;
			}

			//打开一个连接。再次，由于我们在发送一次请求，因此，你可以把它看成另一个连接
			conn = (HttpURLConnection) url.openConnection();
			//设置获取实体数据的范围
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=" + size +"-"+ maxlength);

			//设置当前进度
			setSize(size);
			// rwd writes content straight to the device; seeking to size makes new bytes overwrite
			// from that offset and keeps the earlier ones.
			RandomAccessFile fos = new RandomAccessFile(file  ,"rwd"); //读写权限
			//开始下载
			fos.seek(size); // 移动文件指针
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[4096];
			int len ;
			int total=size;  // 已下载文件总大小
			long preTag = System.currentTimeMillis();
			int preTotal = total;
			while( (len=bis.read(buffer))!=-1 ){
				fos.write(buffer, 0, len);
				total+=len;
				//更新进度
				setSize(total);
				long tag = System.currentTimeMillis();
				int span = (int) (tag-preTag );
				if(span >= 1000 ){
					float sp = (float) (total- preTotal)/span;
					setSpeed(sp);
					preTag = tag; preTotal = total;
				}

				onSizeChange(total, maxlength);
				// The flag is checked after each buffer of up to 4096 bytes is written and
				// reported, so a pause stops within one read.
				if (mPause){
					setSpeed(0);
					fos.close();
					bis.close();
					is.close();
					onStatusChange(FileDownloadListener.PAUSE);
					return ;
				}
			}
			fos.close(); // 关闭之前写入文件
			bis.close();
			is.close();

			// 下载完毕
			onStatusChange(FileDownloadListener.SUC);

		} catch (Exception e) {
			// Any failure reports the last known size and total, zeroes the speed, then sends
			// FAIL.
			e.printStackTrace();
			onSizeChange( getSize(), getMax() );
			setSpeed(0);
			onStatusChange(FileDownloadListener.FAIL);
		}
	}

	//  各种事件处理
	private void onStatusChange(int status) {
		if(mListener!=null){
			mListener.onDownload(status);
		}
	}
	private void onSizeChange(int size, int total){
		if(mListener!=null){
			mListener.onSizeChange(size, total);
		}
	}
	private void setSpeed(float sp){
		mSpeed = sp;
	}
	public float getSpeed(){
		return mSpeed;
	}
	private void setSize(int size){
		mSize = size;
	}
	public int getMax(){
		return mMax;
	}
	public int getSize(){
		return mSize;
	}
	private void setMax(int max){
		mMax = max;
	};

}
