/*
 * Provides sharing for an Activity through the UMeng social SDK, using the UMSocialService passed
 * in. share() is separate from the SDK: it opens the system chooser with a plain-text ACTION_SEND
 * intent. For the SDK, configPlatforms registers one handler per platform and setShareContent
 * builds one content object per platform and hands each to mController. The content builders read
 * title, text and URL only through the getters, from fields that start as null, and use the
 * launcher icon as the image.
 */
package com.dordero.util;

import android.app.Activity;
import android.content.Intent;

import com.besttone.igogo.R;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;

public class UMengShare{
	
	Activity activity;
	String shareUrl = null;
	String shareTitle = null;
	String shareContent = null;
	UMSocialService mController;
	
	/**
	 * Keeps the Activity, which is the context for every handler and image, and the controller
	 * that receives every registration and content object.
	 */
	public UMengShare(Activity activity, UMSocialService mController) {
		this.activity = activity;
		this.mController = mController;
	}

	/**
	 * The chooser is titled with the activity's title. The subject comes from title and the body
	 * from shareContent, so the body should already hold any link.
	 */
	public void share(String title, String url, String shareContent){
 		Intent share = new Intent(Intent.ACTION_SEND);
 	    share.setType("text/plain");
 	    share.putExtra(Intent.EXTRA_SUBJECT, title);
 	    share.putExtra(Intent.EXTRA_TEXT, shareContent);
 	    activity.startActivity(Intent.createChooser(share, activity.getTitle()));
    }

	/**
	 * Each shareTo call below builds one or more platform-specific content objects and passes each
	 * to mController.setShareMedia.
	 */
	private void setShareContent() {
		shareToQQ();
		shareToSinaWeibo();
		shareToWeiChat();
		shareToWeiChatCircle();
		shareToSMSEmail();
		shareToYX();
    }
	
	/**
	 * Sina and Tencent Weibo go through the controller's config as SSO handlers. The other
	 * platforms register themselves with addToSocialSDK.
	 */
	private void configPlatforms() {
	        // 添加新浪SSO授权
	        mController.getConfig().setSsoHandler(new SinaSsoHandler());
	        // 添加腾讯微博SSO授权
	        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
	        // 添加QQ、QZone平台
	        addQQQZonePlatform();
	        // 添加微信、微信朋友圈平台
	        addWXPlatform();
	        // 易信
	        addYXPlatform();
	        // 短信
	        addSMS();
	        //email
	        addEmail();
	    }

	    /**
	     * 添加QQ、QQ空间平台支持
	     */
	    private void addQQQZonePlatform() {
	        // Both the QQ and QZone handlers below use this one appId/appKey pair.
	        String appId = "YOUR_QQ_APP_ID";
	        String appKey = "YOUR_QQ_APP_KEY";
	        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
	                appKey);
	        // The target URL is read from shareUrl when this runs, so shareUrl should be set
	        // before configPlatforms is called.
	        qqSsoHandler.setTargetUrl(getShareUrl());
	        qqSsoHandler.addToSocialSDK();
	        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
	        		appId, appKey);
	        qZoneSsoHandler.addToSocialSDK();
	    }
	    
	    /**
	     * 添加易信、易信朋友圈平台支持
	     */
	    private void addYXPlatform() {
	        // The plain and circle Yixin handlers share one appId. Only setToCircle(true) tells
	        // them apart.
	        String appId = "YOUR_YIXIN_APP_ID";
	        // 添加易信平台
	        UMYXHandler yixinHandler = new UMYXHandler(activity,appId);
	        // Only the plain Yixin handler turns off the loading dialog and gets the target URL.
	        // The circle handler keeps its defaults.
	        yixinHandler.enableLoadingDialog(false);//关闭等待提示框
	        yixinHandler.setTargetUrl(getShareUrl());
	        yixinHandler.addToSocialSDK();
	        // 添加易信朋友圈
	        UMYXHandler yxCircleHandler = new UMYXHandler(activity,appId);
	        yxCircleHandler.setToCircle(true);
	        yxCircleHandler.addToSocialSDK();
	    }

	    /**
	     * 添加微信平台分享
	     */
	    private void addWXPlatform() {
	        // As with Yixin, one appId/secret pair serves two handlers, and the second becomes the
	        // moments variant through setToCircle(true).
	        String appId = "YOUR_WEIXIN_APP_ID";
	        String appSecret = "YOUR_WEIXIN_APP_SECRET";
	        // 添加微信平台
	        UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
	        wxHandler.addToSocialSDK();

	        // 支持微信朋友圈
	        UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId,
	                appSecret);
	        wxCircleHandler.setToCircle(true);
	        wxCircleHandler.addToSocialSDK();
	    }

	    private void addSMS() {
	        // 添加短信
	        SmsHandler smsHandler = new SmsHandler();
	        smsHandler.addToSocialSDK();
	    }
	    
	    private void addEmail() {
	        // 添加email
	        EmailHandler emailHandler = new EmailHandler();
	        emailHandler.addToSocialSDK();
	    }

	    /**
	     * QQ、腾讯微博、QQ空间分享
	     */
	    private void shareToQQ() {
	        // 设置分享内容
	        QQShareContent qqShareContent = new QQShareContent();
	        qqShareContent.setShareContent(getShareContent());
	        qqShareContent.setTitle(getShareTitle());
	        qqShareContent.setShareMedia(getShareImg());
	        qqShareContent.setTargetUrl(getShareUrl());
	        mController.setShareMedia(qqShareContent);
	        
	        //腾讯微博
	        TencentWbShareContent tencent = new TencentWbShareContent();
	        // Tencent Weibo content gets no separate target URL, so the link is appended straight
	        // to the text with no separator: "Hi" and "/x" give "Hi/x". A null field becomes the
	        // text "null" in the concatenation.
	        tencent.setShareContent(getShareContent()+getShareUrl());
	        mController.setShareMedia(tencent);
	        
	        //QQ空间
	        QZoneShareContent qzone = new QZoneShareContent();
	        // 设置分享文字
	        qzone.setShareContent(getShareContent());
	        // 设置点击消息的跳转URL
	        qzone.setTargetUrl(getShareUrl());
	        // 设置分享内容的标题
	        qzone.setTitle(getShareTitle());
	        // 设置分享图片
	        qzone.setShareMedia(getShareImg());
	        mController.setShareMedia(qzone);
	    }

	    /**
	     * 微信朋友圈分享
	     */
	    private void shareToWeiChatCircle() {
	        CircleShareContent circleMedia = new CircleShareContent();
	        circleMedia.setShareContent(getShareContent());
	        circleMedia.setTitle(getShareTitle());
	        circleMedia.setShareMedia(getShareImg());
	        circleMedia.setTargetUrl(getShareUrl());
	        mController.setShareMedia(circleMedia);
	    }

	    /**
	     * 微信分享
	     */
	    private void shareToWeiChat() {
	        WeiXinShareContent weixinContent = new WeiXinShareContent();
	        weixinContent.setShareContent(getShareContent());
	        weixinContent.setTitle(getShareTitle());
	        weixinContent.setTargetUrl(getShareUrl());
	        weixinContent.setShareMedia(getShareImg());
	        mController.setShareMedia(weixinContent);
	    }

	    private void shareToSinaWeibo() {
	        SinaShareContent sinaContent = new SinaShareContent();
	        // Like Tencent Weibo, Sina content carries the URL inside the text, not as a target
	        // URL.
	        sinaContent.setShareContent(getShareContent() + getShareUrl());
	        mController.setShareMedia(sinaContent);
	    }
	    
	    private void shareToSMSEmail(){
	    	//邮件
	    	MailShareContent mail = new MailShareContent(getShareImg());
	    	mail.setTitle(getShareTitle());
	    	mail.setShareContent(getShareContent()+getShareUrl());
	    	mController.setShareMedia(mail);
	    	
	    	//短信
	    	SmsShareContent sms = new SmsShareContent();
	    	sms.setShareContent(getShareContent()+getShareUrl());
	    	mController.setShareMedia(sms);
	    }
	    
	    private void shareToYX(){
	    	//易信
	    	YiXinShareContent yixin = new YiXinShareContent(getShareContent());
	    	yixin.setTitle(getShareTitle());
	    	yixin.setTargetUrl(getShareUrl());
	    	yixin.setShareImage(getShareImg());
	    	mController.setShareMedia(yixin);
	    	
	    	//易信朋友圈
	    	YiXinCircleShareContent circle = new YiXinCircleShareContent(getShareContent());
	    	circle.setTitle(getShareTitle());
	    	circle.setTargetUrl(getShareUrl());
	    	circle.setShareImage(getShareImg());
	    	mController.setShareMedia(circle);
	    }

	    /**
	     * A new UMImage of the launcher drawable is built on every call. Being protected, it can
	     * be overridden to share a different image.
	     */
	    protected UMImage getShareImg() {
	        UMImage img = new UMImage(activity, R.drawable.ic_launcher);
	        return img;
	    }

	    private String getShareUrl() {
	        return shareUrl;
	    }

	    private String getShareTitle() {
	        return shareTitle;
	    }

	    private String getShareContent() {
	        return shareContent;
	    }
}
