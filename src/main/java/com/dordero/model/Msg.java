/*
 * Integer message codes kept in one interface so that senders and handlers share the same values.
 * The numbers are grouped in blocks by hundreds and thousands, with a few smaller values outside
 * those blocks.
 */
package com.dordero.model;

public interface Msg {

	int SYSTEMEXIT = 100;
	int SYSTEMRESTART = 101;
	int BACKTOMAIN = 102;
	int EDITED_CONTENT = 103;
	int SHOW_ON_LOCATION = 104;
	int BACK_MAP_ID = 105;
	int NAVI_TO_DEST = 106;
	int CHANGE_ROUTEMGR = 107;
	int NAVI_SIMU = 108;
	int NAVI_TONAVI = 109;
	int COUNTRY_CHANGED = 110;
	int CITY_CHANGED = 111;
	int OVER_NAVI = 112;
	int MAP_SEARCHARROUNT = 113;
	int TO_TIPDETAIL = 114;
	int TO_NAVIINFO = 115;
	int YJEDITOK = 116;
	int YJSENDSTART = 117;
	int FINISHYJUPLOAD = 118;
	int RESTART = 119;
	int TOMAPMANAGER = 120;
	int DOUMENGMESSAGE= 121;
	int SETSEACHCENTER = 122;
	/**
	 * Has the same value as RESTART, so any comparison against 119 matches both names.
	 */
	int CHECKUPLOAD = 119;

	int UPDATEPOS = 600;
	int FINISHROUTE = 601;
	int BEGINROUTE = 602;
	int UPDATEMAP = 603;
	int ROUTE_LOAD = 604;
	int TOBEGINCAL = 605;
	int SHOWTIP = 606;
	int FINISHUPDATEMAP = 607;
	int UPDATETRACELOG = 608;
	int SEARCHFINISH = 1100;
	int SEARCHTYPECHANGE = 1101;
	int SEARCHCITYCHANGE = 1102;
	int SEARCHNEXT = 1103;
	int BACK_FROM_USERCENTER = 1104;
	int SHOW_CHNAGE_BAOYUE = 1105;
	
	int USER_REGISTER_SUC = 211;
	int MSG_BUY_MAP_SUCCESS = 2012;
	
	int ADCHANGED = 1011;
	int ADCLICKED = 1012;
	
	int EDITMYROUTENAME = 900;
	
	/**
	 * The two ends of a block of codes, 5000 through 5999 inclusive.
	 */
	int CLICKLISTVIEWITEM0 = 5000;
	int CLICKLISTVIEWITEMMAX = 5999;

	int REQUEST_SHOW_ON_MAP = 3;
	
	int MSG_CLICK_QUITMENU_ITEM = 1001;

}
