package com.dordero.mappackage;

public interface FileDownloadListener {

	public static final int SUC = 1;
	public static final int PAUSE = 2;
	public static final int HAVEDOWN = 3;
	/**
	 * FAIL is the only negative code. DOWNLOADING is a progress state, not one of the final
	 * results listed for onDownload.
	 */
	public static final int FAIL = -1;
	public static final int DOWNLOADING = 5;

	/**
	 * 下载结果通知
	 * @param status 下载结果：SUC=成功；PAUSE=暂停还可继续下载；HAVEDOWN=已有该文件；FAIL=下载失败
	 */
	public void onDownload(int status);
	/**
	 * 下载进度通知
	 * @param size 已下载大小(byte)
	 * @param max 文件总大小(byte)
	 */
	public void onSizeChange(int size, int max);
}
