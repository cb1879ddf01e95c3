/*
 * Collects the server address and the request paths as string constants, with no behaviour of its
 * own. HOST ends with a slash and the paths are written without the host, grouped under the
 * dordero, sys, attached and pages prefixes; several Javadoc comments list the query parameters
 * each page expects.
 */
package com.dordero.hbapi;

/**
 * web请求地址
 * 
 */
public class URLs {

	/** 服务器 */
	public final static String HOST="http://navservice.example/";

	/** 图片路径 */
	public final static String IMAGE_DIR = "attached/";

	/** 网页路径 */
	public final static String SHARE_DIR = "pages/";
	/** ocs登录 */
	public final static String LOGIN = "dordero/phonelogin.htm";
	/** ocs用户信息查询 */
	public final static String SEARCH_USER = "dordero/searchuser.htm";
	/** ocs软件升级 */
	public final static String SOFT_UPDATE = "sys/softUpgrade.htm";
	/** ocs软件功能校验 */
	public final static String SOFT_SERVICE_USE = "dordero/softServiceUse.htm";
	/** 手机自适应服务lat=‘维度’ lon='经度',code='城市代码',dataid='版本号',type='0'（0=轻量级；1=全量） */
	public final static String SEARCH_UTILS = "sys/searchUtils.htm";
	/** 按区域下载离线包 */
	public final static String SEARCH_AREAS = "sys/searchAreas.htm";

	/**
	 * 
	 * 城市切换服务页面 modifymobile='手机号码'，token='密匙'，dxcitycode='当前城市代码'
	 */
	public final static String ADD_VALIDAREA = "dordero/switchValidArea.htm";
	
	/**
	 * 
	 * 跨源切换时，要将城市代码传过来modifymobile='手机号码'，token='密匙'，
	 * dxcitycode='当前电信城市代码'，unicitycode='当前联通城市代码'，unixdatetime=时间戳
	 */
	public final static String SWITCH_COUNTRYCODE = "dordero/switchCountryCode.htm";
	
	/**
	 * 
	 * 单一用户订购产品批量下发，格式如下：productid=
	 * '产品id'，seriesname=’产品系列名‘，productname=’产品名称‘， amount=’订购数目‘，fee=’金额‘pamount=’下发条码数量‘,
	 * fileurl=‘制作文件路径’
	 */
	public final static String BATCH_REGISTER = "dordero/batchRegister.htm";

	/**
	 * 
	 * 当前用户，软件服务功能历史订购情况格式如：uid='用户ID'，mid='用户手机地址'；返回json如：[\"code\":\"<0>\",\
	 * "msg\":\"<1>\",\"checkcoe\":\"<2>\"]<0>=0成功；1=失败；表示历史订购情况
	 */
	public final static String CHECK_PAYORDER = "dordero/checkPayorder.htm";
	
	/**
	 * 
	 * 当前用户，创建订单时使用格式如：uid='用户ID'，orderid='订单号'；返回json如：[\"code\":\"<0>\",\
	 * "msg\":\"<1>\",\"checkcoe\":\"<2>\"]<0>=0成功；1=失败
	 */
	public final static String CREATE_ORDER = "dordero/createOrder.htm";
	
	/**
	 * 
	 * 当前用户发起订购请求使用 mobile='号码|iccid',token='用户密钥标识',productid
	 * ='产品id',imsi=‘终端串号’
	 */
	public final static String CREATE_ORDERSDK = "dordero/SDK.htm";
	
	
	/**
	 * Order unsubscription points at the bill refund page under the dordero prefix.
	 */
	public final static String UNSUBSCRITE_ORDER = "dordero/billRefundPay.htm";

	/**
	 * Account registration page; it and the email code page share the dordero prefix, while the
	 * SMS code pages sit under sys.
	 */
	public final static String REGISTER = "dordero/register.htm";
	public final static String UPDATE_PWD="/dordero/updatepwd.htm";

	/**
	 * Email verification code page, the counterpart of REQ_SMS_CODE for email.
	 */
	public final static String SENDEMAILCODE="dordero/sendemail.htm";
	/**
	 * 支付页面路径
	 */
	public final static String ZHIFU_URL = "sys/getpayurl.htm";

	/**
	 * 创建分享信息网址 分享的名称(islife);分享的内容(isword);分享的最新一条短信(ismessage);
	 * 分享的最新一个日程(iscommamd):分享的家的位置(ishome):imgnumber
	 * :1,2,3,4,5=home,register,tool,prore,set;
	 */
	public final static String SHARE_INFO="dordero/sharesaveinfo.htm";
	/**
	 * Image upload companion to SHARE_INFO, saving the pictures of a share entry.
	 */
	public final static String SHARE_IMG="dordero/sharesaveimgs.htm";
	/**
	 * Page that shows stored share entries.
	 */
	public final static String GET_SHARE="dordero/showshareinfos.htm";
	/**
	 * Order query page, separate from CHECK_PAYORDER, which covers past orders of software
	 * features.
	 */
	public final static String SEARCH_ORDERS = "dordero/searchOrders.htm";
	/**
	 * The QR code constant maps to the batch new-order page.
	 */
	public final static String USE_QRCODE = "dordero/batchNewOrder.htm";
	/** 短信验证码 */
	public final static String REQ_SMS_CODE="sys/sendSmscode.htm";
	/** 短信验证码验证 */
	public final static String VALIDATE_SMS_CODE = "sys/validataCode.htm";
	/** 通过imsi码查询手机号码 */
	public final static String QUERY_PHONE = "sys/getMobileByImsi.htm";

}
