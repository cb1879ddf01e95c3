/*
 * Serializable photo entry for a travel note: the phone path, the local file sent for upload, the
 * server addresses, a caption and when it was taken, all defaulting to "".
 */
package com.dordero.model;

import java.io.Serializable;

public class YJPicData implements Serializable{

	private static final long serialVersionUID = 2L;
	public String realPhoto="";		//实际手机上本地地址
	public String uploadLocalphoto="";	//上传到服务器的本地图片地址
	/**
	 * Filled in by YJFileHandle.upload from HBApiClient.ShareImg.
	 */
	public String uploadNetphoto="";		//上传成功时，服务器返回的地址
	public String thumbnail="";	//上传成功时，服务器压缩返回的地址
	public String photoDetail="";	//上传成功时，服务器返回的地址
	public String datetime = "";//拍照的时间
}
