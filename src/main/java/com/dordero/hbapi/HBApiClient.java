/*
 * Client for a remote account, order and sharing service, built from static methods. Most methods
 * build a JSON request and pass it through hb_http_request. That method 3DES-encrypts the request
 * with a key derived from gChannel and gVersion, posts it as the "req" parameter, and decrypts the
 * reply. The caller then reads "resultCode" and maps it to its own int or string codes. Shared
 * static state includes gChannel and gVersion, which initParam overwrites, and newAddarea, which
 * order creation consumes; results also land in singletons such as HBUserState, HBOrderCenter and
 * HBMobileInfo. Requests use synchronous sends that block the calling thread, and the share
 * methods post unencrypted.
 */
package com.dordero.hbapi;

import android.app.Activity;

import com.dordero.activitys.AppContext;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.model.NewShareList;
import com.dordero.version.UpdataInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class HBApiClient {
    /**
     * Default version string; it is used in the encryption key and the update check until
     * initParam replaces it.
     */
    public static String gVersion = "2.3.0";
    /**
     * Default channel name; like gVersion, it feeds the encryption key, the request wrapper and
     * getUpdateInfo.
     */
    public static String gChannel = "preinstall";
    /**
     * Extra area code attached to the next order by createOrder and createOrder2 while it is
     * non-null; a successful order resets it to null, so it applies to one order only.
     */
    public static String newAddarea = null;

    /**
     * Posts param to url and returns the response body as text. On failure it returns "-1" for an
     * HttpException or "-2" for an IOException instead of throwing. Both sentinels are shorter
     * than 5 characters, which is why callers test the length of the result before parsing or
     * decrypting it.
     */
    public static String http_post_sync(String url, RequestParams param) {
        HttpUtils http = new HttpUtils();
        String res = "";

        try {  ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST, url, param);
            res = stream.readString();
        } catch (HttpException e) {
            e.printStackTrace();
            res = "-1";
        } catch (IOException e) {
            e.printStackTrace();
            res = "-2";
        };

        return res;
    }

    /**
     * Sends body as the plain "req" parameter, with no encryption or wrapper, unlike
     * hb_http_request.
     */
    public static String hb_http_request_bak(String url, String body) {

        RequestParams param = new RequestParams();
        param.addQueryStringParameter("req", body);

        return http_post_sync(url, param);
    }

    /**
     * Overwrites the static channel and version from the app context; requests made before this
     * call build their key from the defaults above.
     */
    public static void initParam(Activity activity) {
        gChannel = AppContext.getChannelName(activity);
        gVersion = AppContext.getVersionStr(activity);
    }



    /**
     * Returns either decrypted response text or a short error string: "-1" or "-2" from the
     * transport, or "-3" if decryption fails. With the defaults, the format string yields
     * "preinstall_android_2.3.0".
     */
    public static String hb_http_request (String url, String body) {
        String res = "";
        String str = "%1$s_%2$s_%3$s";
        String system = "android";
        String version = gVersion;
        String channel = gChannel;
        String format = String.format(str, channel, system, version);
        // the 3DES key is the MD5 of "channel_system_version"
        String strkey = MD5Util.getMD5Str(format);

        JSONObject jReq = new JSONObject();
        try {
            // If encryption throws, the catch leaves jReq holding only the fields put so far, and
            // that partial wrapper is still sent.
            String info = ThreeDes.desEncrypt(body, strkey);
            // Channel, system and version travel in clear beside the encrypted info, so the
            // receiver has what it needs to rebuild the same key.
            jReq.put("channel", channel);
            jReq.put("system", system);
            jReq.put("version", version);
            jReq.put("info", info);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        String req = jReq.toString();
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("req", req);
        res = http_post_sync(url, param);

        // Replies under 5 characters are passed through undecrypted; this covers the "-1" and "-2"
        // sentinels and an empty body. Callers then fail at new JSONObject and return their own
        // -1.
        if (res.length() <5) {
            return res;
        }

        try {
            res = ThreeDes.desDecrypt(res, strkey);
        } catch ( Exception e) {
            e.printStackTrace();
            res = "-3";
        }

        return res;
    }

    /**
     * Registers by device code and password with an empty verification code. Returns 0 for server
     * code 0, 1 for code 11, and -1 for any other code or an unparseable reply.
     */
    public static int register(String meidcode, String userpwd) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
            jReq.put("userpwd", userpwd);
            jReq.put("regSource", "01");
            jReq.put("code", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/register.htm" ,jReq.toString());

        try {
            JSONObject jResult = new JSONObject(res);
            // resultCode is read as a string and converted; only JSONException is caught here, so
            // a non-numeric value escapes as NumberFormatException.
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            if(resultCode == 0) {
                return 0;
            } else if(resultCode == 11){
                return 1;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
    /**
     * Phone registration with a verification code. Server codes 0 and 1 both map to 0; 45, 34 and
     * 47 map to -100, -101 and -47. Any other code falls out of the switch to -1, as does a parse
     * failure.
     */
    public static int register(String meidcode, String phone, String pwd, String code) {
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
            jReq.put("phone", phone);
            jReq.put("userpwd", pwd);
            jReq.put("code", code);
            jReq.put("regSource", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/register.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            switch (resultCode) {
                case 0:
                case 1:{

                    return 0;
                }
                case 45:{
                    return -100;
                }
                case 34:{
                    return -101;
                }
                case 47:{
                    return -47;
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Email registration. It uses the same endpoint as register, but here code 11 counts as
     * success (returns 0), whereas the two-argument register returns 1 for 11.
     */
    public static int registerEmail(String meidcode, String email, String userpwd){
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
            jReq.put("email", email);
            jReq.put("userpwd", userpwd);
            jReq.put("regSource", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/register.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            if(resultCode == 0 || resultCode == 11) {
                return 0;
            }
            if(resultCode == 45){
                return -100;
            }
            if(resultCode == 34){
                return -101;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Copies the user fields from jConent into hbUser in the order listed. Each getter throws on a
     * missing or mistyped key, and the exception is only logged, so every field after the first
     * bad one keeps its old value. The result is a partly filled hbUser.
     */
    private static void parseFromJson(JSONObject jConent, HBUserInfo hbUser) {

        try {

            hbUser.setUid(jConent.getInt("id"));

            hbUser.setUsername(jConent.getString("username"));
            hbUser.setCreatedatetime(jConent.getLong("createdatetime"));
            hbUser.setPhone(jConent.getString("phone"));
            hbUser.setEmail(jConent.getString("email"));
            hbUser.setMeidcode(jConent.getString("meidcode"));
            hbUser.setUserpwd(jConent.getString("userpwd"));
            hbUser.setImsicode(jConent.getString("imsicode"));
            hbUser.setMeidchangcount(jConent.getInt("meidchangcount"));
            hbUser.setTerminaltype(jConent.getString("terminaltype"));
            hbUser.setRegSource(jConent.getString("regSource"));
            hbUser.setUpdatedatetime(jConent.getLong("updatedatetime"));
            hbUser.setCode(jConent.getString("code"));


        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks a user up by device code and fills hbUser on server code 0, returning 0. Any other
     * code returns 1 and leaves hbUser untouched. A reply that is not JSON, or one with code 0 but
     * no "content" object, returns -1.
     */
    public static int searchUser(String meidcode ,HBUserInfo hbUser) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/searchuser.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {

                JSONObject jConent = jResult.getJSONObject("content");
                parseFromJson(jConent, hbUser);

                return 0;
            } else {
                return 1;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same lookup keyed by phone and/or email; an empty or null value is left out of the request,
     * so if both are empty the body sent is "{}".
     */
    public static int searchUser(String phone, String email ,HBUserInfo hbUser) {

        JSONObject jReq = new JSONObject();
        try {
            if (phone != null && phone.length()>0) {
                jReq.put("phone", phone);
            }
            if (email != null && email.length()>0) {
                jReq.put("email", email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/searchuser.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {

                JSONObject jConent = jResult.getJSONObject("content");
                parseFromJson(jConent, hbUser);

                return 0;
            } else {
                return 1;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Fetches service usage for username and hands the whole decrypted reply to
     * AccountMapList.parseHB. It returns 0 for any reply of at least 5 characters without checking
     * resultCode, and -1 only for the short error strings.
     */
    public static int getUseTime(String username) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/softServiceUse.htm" ,jReq.toString());
        if (res.length() <5) {
            return -1;
        }

        AccountMapList.parseHB(res);
        return 0;
    }

    /**
     * Requests the area list (key "area" with no "val") and passes the reply to
     * CountryIdList.parseHB. Success and failure are judged only by reply length, as in
     * getUseTime.
     */
    public static int getDistrictList() {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("key", "area");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/searchUtils.htm" ,jReq.toString());
        if (res.length() <5) {
            return -1;
        }

        CountryIdList.parseHB(res);
        return 0;
    }

    /**
     * Fetches a payment URL and, on code 0, stores it in URLs.PayHostURL, where other code reads
     * it. Code 98 returns 98, while other codes and parse failures fall through to the final
     * return of 0.
     */
    public static int getZhifuUrl() {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("action", "alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/getpayurl.htm" ,jReq.toString());
        if (res.length() <5) {
            return -1;
        }

        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                String url = jResult.getString("url");
                com.dordero.api.URLs.PayHostURL = url;
                return 0;
            } else if(resultCode == 98) {
                return 98;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Logs in again with the credentials held in HBUserState, trying a phone account first and
     * then an email account. If neither applies, it returns 0 without sending a request. The empty
     * code argument means loginPhone adds no "code" field.
     */
    public static int autoLogin() {
        int res = 0;
        if(HBUserState.get().isPhoneAccount()){
            res = loginPhone(HBUserState.get().meidcode, HBUserState.get().phone,
                    HBUserState.get().pwd, "");
        }else if(HBUserState.get().isEmailAccount()){
            res = loginEmail(HBUserState.get().meidcode, HBUserState.get().email,
                    HBUserState.get().pwd);
        }
        return res;
    }
    /**
     * Email login posts to the same login endpoint as loginPhone. On code 0 it marks HBUserState
     * as logged in; any other server code is returned unchanged, and a parse failure gives -1.
     */
    public static int loginEmail(String meidcode, String email , String userpwd) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
            jReq.put("email", email);
            jReq.put("userpwd", userpwd);
            jReq.put("regSource", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/phonelogin.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                HBUserState.get().login();
                return 0;
            }
            return resultCode;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
    /**
     * Requests an email code and returns the server's resultCode unchanged, or -1 if the reply is
     * not JSON.
     */
    public static int sendEmailCode(String email) {
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/sendemail.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            return resultCode;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Phone login; the verification code is included only when non-empty, so password-only logins
     * omit the field entirely.
     */
    public static int loginPhone(String meidcode, String phone, String userpwd, String code) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("meidcode", meidcode);
            jReq.put("phone", phone);
            jReq.put("userpwd", userpwd);
            jReq.put("regSource", "01");
            if (code != null && code.length()>0)
                jReq.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/phonelogin.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                HBUserState.get().login();
                return 0;
            }
            return resultCode;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
    /**
     * Checks an SMS code against the server, sending productId under the key "smsid". An empty or
     * null code returns -3 before any request. Server code 0 maps to 0, 47 to 1 and anything else
     * to -2; a parse failure gives -1.
     */
    public static int validatePaySMSCode(String phone, String productId, String code) {

        if (code == null || code.length() == 0)
            return -3;


        JSONObject jReq = new JSONObject();
        try {

            jReq.put("phone", phone);
            jReq.put("smsid", productId);
            jReq.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/validataCode.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            switch (resultCode) {
                case 0:{
                    return 0;
                }
                case 47:{
                    return 1;
                }
                default:
                    return -2;

            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
    /**
     * Shortcut that validates with the fixed product id "2".
     */
    public static int validateSMSCode(String phone, String code) {

        return validatePaySMSCode(phone, "2", code);
    }

    /**
     * Register flavour: passing isReg true adds actiontype "newreg" to the request.
     */
    public static int requestSMSCodeRegister(String meidcode, String phone) {
        return requestSMSCode("2", meidcode, phone, true);
    }

    public static int requestSMSCode(String meidcode, String phone) {
        return requestSMSCode("2", meidcode, phone, false);
    }
    /**
     * Asks the server to send an SMS code. Server code 0 returns 0 and 48 is passed through; any
     * other code becomes -100, and a parse failure gives -1.
     */
    public static int requestSMSCode(String productId, String meidcode, String phone, boolean isReg) {
        JSONObject jReq = new JSONObject();
        try {

            jReq.put("productId", productId);
            jReq.put("meidcode", meidcode);
            jReq.put("phone", phone);

            if (isReg) {
                jReq.put("actiontype", "newreg");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/sendSmscode.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                return 0;
            } else if(resultCode == 48){
                return 48;
            }else {
                return -100;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
    /**
     * Moves username from oldarea to areacode and returns the server's resultCode unchanged, or -1
     * on a parse failure.
     */
    public static int switchCountryCode(String username, String oldarea, String areacode) {

        JSONObject jReq = new JSONObject();
        try {

            jReq.put("username", username);
            jReq.put("oldarea", oldarea);
            jReq.put("areacode", areacode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/switchCountryCode.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            return resultCode;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Order that needs a verification code: an empty or null code returns "-100" without a
     * request; otherwise it orders with bytype "2".
     */
    public static String createCTCCOrder(String username, String code, String productId, String areacode) {

        if (code == null || code.length() == 0)
            return "-100";

        return createOrder(username, code, productId, "2", areacode);

    }

    /**
     * Order with bytype "1" and an empty code, which makes createOrder send needCode "N".
     */
    public static String createAliOrder(String username, String productId, String areacode) {

        return createOrder(username, "", productId, "1", areacode);

    }
    /**
     * Returns the new order number on success, "68" or "47" for those server codes, and "-1"
     * otherwise. Callers must therefore tell an order number apart from these short code strings.
     * Any other code, a missing "orderno" or a parse failure leaves out empty and yields "-1".
     */
    public static String createOrder(String username, String code, String productId,
                                     String bytype, String areacode) {

        JSONObject jReq = new JSONObject();
        try {

            jReq.put("username", username);
            jReq.put("productId", productId);
            jReq.put("bytype", bytype);
            String areacodeE = areacode;
            if (newAddarea != null) {
                // The extra area is attached when areacode equals "twn" ignoring case, or when
                // newAddarea contains "twn". For example, areacode "TWN" with newAddarea "hkg"
                // gives "TWN|hkg".
                if(areacode.compareToIgnoreCase("twn") == 0 || newAddarea.contains("twn")){
                    areacodeE = areacode + "|" + newAddarea;
                }
            }
            jReq.put("areacode", areacodeE);

            // needCode mirrors whether a code is present: "Y" with the code, or "N" with an empty
            // code string.
            if (code != null && code.length() != 0) {
                jReq.put("code", code);
                jReq.put("needCode", "Y");
            }else {
                jReq.put("code", "");
                jReq.put("needCode", "N");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/createOrder.htm" ,jReq.toString());
        String out = "";
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                // Clearing newAddarea here ties it to exactly one successful order; failed
                // attempts keep it for the next try.
                newAddarea = null;
                out = jResult.getString("orderno");

            } else if (resultCode == 68) {
               return "68";
            } else if (resultCode == 47) {
               return "47";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (out.length() == 0){
            out = "-1";
        }

        return out;
    }

    /**
     * Variant with bytype "sdk" and no code fields; it maps only server code 98, to "98", and
     * every other failure to "-1".
     */
    public static String createOrder2(String username, String productId, String areacode) {

        JSONObject jReq = new JSONObject();
        try {

            jReq.put("username", username);
            jReq.put("productId", productId);
            jReq.put("bytype", "sdk");

            String areacodeE = areacode;
            if (newAddarea != null) {
                if(areacode.compareToIgnoreCase("twn") == 0 || newAddarea.contains("twn")){
                    areacodeE = areacode + "|" + newAddarea;
                }
            }
            // Every "|" in the combined value is turned into a comma, so "TWN|hkg" is sent as
            // "TWN,hkg"; a "|" already inside areacode is converted as well.
            areacodeE = areacodeE.replace("|", ",");
            jReq.put("areacode", areacodeE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/createOrder.htm" ,jReq.toString());
        String out = "";
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                newAddarea = null;
                out = jResult.getString("orderno");

            } else if (resultCode == 98) {
                return "98";
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if (out.length() == 0){
            out = "-1";
        }

        return out;
    }

    /**
     * Sends info with channel "003" through the encrypted wrapper; a null or empty info returns an
     * empty string without sending anything.
     */
    public static String createOrder3(String info) {

        if (info == null || info.length()<1) {
            return "";
        }

        JSONObject jReq = new JSONObject();
        try {

            jReq.put("channel", "003");
            jReq.put("info", info);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://203.0.113.18:3680/navi-pay/01/payment/topay?" ,jReq.toString());
        String out = "";
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
    public static void checkPayorder(String orderno) {
    }

    /**
     * Fetches up to 200 orders on page 1 for the current user, with area "0", and returns the
     * count that parseMyOrder keeps.
     */
    public static int searchMyOrders() {

        return searchOrders(HBUserState.get().getUserName(), "0", 200,1);
    }
    /**
     * pagesize and pageno are sent as decimal strings; the reply goes straight to parseMyOrder,
     * which also refreshes the shared order list.
     */
    public static int searchOrders(String phone, String areacode, int pagesize, int pageno) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("username", phone);
            jReq.put("areacode", areacode);
            jReq.put("pagesize", Integer.toString(pagesize));
            jReq.put("pageno", Integer.toString(pageno));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/searchOrders.htm" ,jReq.toString());
        int out = parseMyOrder(res);

        return out;
    }

    /**
     * Rebuilds HBOrderCenter's shared order list from a reply. On code 0 it clears the list, adds
     * each parsed order except nulls and those with paystatus "02", and returns the kept count.
     * For example, 5 entries with 2 marked "02" returns 3. Code 51 empties the list and returns 0.
     * Other codes return -1 and leave the list as it was.
     */
    public static int parseMyOrder(String str) {
        int out = -1;
        try {
            JSONObject jResult = new JSONObject(str);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                // The list is cleared before the loop, so a JSONException partway through leaves
                // it holding only the orders parsed so far, and the method returns -1.
                HBOrderCenter.get().orders.clear();
                JSONObject jContext = jResult.getJSONObject("context");
                JSONArray jResult2 = jContext.getJSONArray("result");
                int resultCount = jResult2.length();
                for(int i = 0; i < resultCount; ++i) {
                    JSONObject json = jResult2.getJSONObject(i);
                    HBOrderCenter.HBOrder order = HBOrderCenter.get().parseJson(json);

                    if(order == null || order.paystatus.compareTo("02") == 0) {
                        continue;
                    }

                    HBOrderCenter.get().orders.add(order);
                }
            return HBOrderCenter.get().orders.size();

            } else if ( resultCode == 51 ) {
                HBOrderCenter.get().orders.clear();
                out = 0;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Requests a password reset with action "reset". A reply must be longer than 5 characters to
     * be parsed, so an exactly 5-character reply also returns -1. Server code 0 maps to 0, 41 to
     * -3, and any other code to -2.
     */
    public static int resetPassword(String meidcode, String username, String code) {


        JSONObject jReq = new JSONObject();
        try {
            jReq.put("action", "reset");
            jReq.put("meidcode", meidcode);
            jReq.put("username", username);
            jReq.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example//dordero/updatepwd.htm" ,jReq.toString());

        if (res.length()> 5) {
            try {
                JSONObject jResult = new JSONObject(res);
                int resultCode = Integer.parseInt(jResult.getString("resultCode"));

                if (resultCode == 0) {
                    return 0;
                }
                else if(resultCode == 41){
                    return -3;
                }
                else {
                    return -2;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Changes the password with action "update", using the same endpoint, length check and code
     * mapping as resetPassword.
     */
    public static int changePassword(String meidcode, String username, String oldpwd, String newpwd) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("action", "update");
            jReq.put("username", username);
            jReq.put("meidcode", meidcode);
            jReq.put("userpwd", oldpwd);
            jReq.put("newuserpwd", newpwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example//dordero/updatepwd.htm" ,jReq.toString());

        if (res.length()> 5) {
            try {
                JSONObject jResult = new JSONObject(res);
                int resultCode = Integer.parseInt(jResult.getString("resultCode"));

                if (resultCode == 0) {
                    return 0;
                }
                else if(resultCode == 41){
                    return -3;
                }
                else {
                    return -2;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Queries the same endpoint as getDistrictList, but with val "all", and lets HBPriceCenter
     * parse the reply. Success returns 1 rather than 0, whenever parseJson reports a non-negative
     * value; otherwise it returns -1.
     */
    public static int searchProducts() {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("key", "area");
            jReq.put("val", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/searchUtils.htm" ,jReq.toString());
        int jsonErr = HBPriceCenter.get().parseJson(res);
        if ( jsonErr >= 0 )
        {
            return 1;
        }

        return -1;
    }

    /**
     * Requests a refund for orderno: server code 0 maps to 0, any other code to -100, and a reply
     * that is not JSON to -1.
     */
    public static int UnsubscribeOrder(String orderno) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("orderno", orderno);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/billRefundPay.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            if (resultCode == 0) {
                return 0;
            }
            return -100;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Default redemption of 30 days with serial number "1".
     */
    public static int useQRCode(String username, String areacode, String authcode) {
        return useQRCode(username,areacode,30,authcode, "1");
    }
    /**
     * Sends a JSON array holding a single order object, such as [{"username":..,"day":30,..}],
     * rather than a bare object. day is put as a number, unlike the string-valued paging fields
     * elsewhere. Server codes 0 and 53 are returned as is, others become -100, and a parse failure
     * gives -1.
     */
    public static int useQRCode(String username, String areacode, int day, String authcode, String serialno) {

        JSONArray jArr = new JSONArray();
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("username", username);
            jReq.put("areacode", areacode);
            jReq.put("day", day);
            jReq.put("authorizationcode", authcode);
            jReq.put("serialnumber", serialno);

            jArr.put(jReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/batchNewOrder.htm" ,jArr.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            if (resultCode == 0) {
                return 0;
            } else if (resultCode == 53){

                return 53;
            }
            return -100;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Registers one username, wrapped in a single-element array, and returns the server's
     * resultCode unchanged, or -1 on a parse failure.
     */
    public static int batchRegister(String username) {

        JSONArray jArr = new JSONArray();
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("username", username);
            jArr.put(jReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/batchRegister.htm" ,jArr.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));

            return resultCode;

        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Looks up the phone number for an IMSI. An empty or null imsi returns -2 without a request,
     * and meidcode is sent only when non-empty. The result is whatever HBMobileInfo.parseJson
     * returns.
     */
    public static int queryPhone(String imsi, String meidcode) {

        if (imsi == null || imsi.length() == 0)
            return -2;

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("imsi", imsi);
            if (meidcode != null && meidcode.length()>0) {
                jReq.put("meidcode", meidcode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/sys/getMobileByImsi.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);

            // imsi is stored only after the reply parses as JSON, so a transport or decryption
            // failure leaves HBMobileInfo unchanged.
            HBMobileInfo.get().imsi = imsi;
            int nCode = HBMobileInfo.get().parseJson(jResult);

            return nCode;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  -1;
    }


    /**
     * Uploads the image file directly through HttpUtils, outside hb_http_request, so neither the
     * request nor the reply is encrypted. On code 0 it returns the first name in "imgs", or "-99"
     * if that array is empty. Any other code returns "-100", and HTTP, IO or JSON errors return
     * "-1".
     */
    public static String ShareImg (String imgpath) {
        HttpUtils http = new HttpUtils();
        String url = "http://hb-service.example/dordero/sharesaveimgs.htm";
        RequestParams param = new RequestParams();

        param.addBodyParameter("imagefiles", new File(imgpath));

        try {
            ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST, url, param);

            String result = stream.readString();
            JSONObject jResult = new JSONObject(result);

            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if (resultCode == 0) {
                JSONArray jArr = jResult.getJSONArray("imgs");
                int imgCount = jArr.length();
                if (imgCount > 0 ) {
                    return jArr.getString(0);
                }


                return "-99";

            }

            return "-100";


        } catch (HttpException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "-1";
    }


    /**
     * Saves a share post listing filenames as resources, posted unencrypted through
     * http_post_sync. A null list returns "-1" before any request, as does a reply of 5 characters
     * or fewer. Code 0 returns the server host prefixed to the returned filename; any other code
     * returns "-2".
     */
    public static String ShareInfo(String username, ArrayList<String> filenames, String areacode,
                              String title, String notetext){
        if (filenames == null) {
            return "-1";
        }
        RequestParams param = new RequestParams();
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("username", username);
            jReq.put("areacode", areacode);
            jReq.put("type","save");
            jReq.put("sharetitle", title);
            JSONArray array = new JSONArray();
            for (String fileName : filenames) {
                array.put(fileName);
            }

            jReq.put("resources", array);
            jReq.put("shareinfomessage", notetext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addQueryStringParameter("req", jReq.toString());
        String res = http_post_sync("http://hb-service.example/dordero/sharesaveinfo.htm" ,param);
        if (res.length() <= 5) {
            return "-1";
        }

        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if (resultCode == 0) {
                String filename = jResult.getString("filename");
                return "http://hb-service.example/" + filename;
            }
            return "-2";
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return "-1";
    }

    /**
     * Fetches one page of shares as a NewShareList, or null on a short reply, a non-zero code or a
     * parse failure. page is zero-based here and sent one-based, so page 0 requests pageno "1".
     * username and areacode are optional filters left out when empty.
     */
    public static NewShareList getShare(String username, String areacode, int pagesize, int page) {

        NewShareList out = null;
        RequestParams param = new RequestParams();
        JSONObject jReq = new JSONObject();
        try {
            if (username != null && username.length() > 0) {
                jReq.put("username", username);
            }
            if (areacode != null && areacode.length() > 0) {
                jReq.put("areacode", areacode);
            }
            jReq.put("pagesize", Integer.toString(pagesize));
            jReq.put("pageno", Integer.toString(page + 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.addQueryStringParameter("req", jReq.toString());
        String res = http_post_sync("http://hb-service.example/dordero/showshareinfos.htm" ,param);
        if (res.length() > 5) {
            try {
                JSONObject jResult = new JSONObject(res);
                int resultCode = Integer.parseInt(jResult.getString("resultCode"));
                if (resultCode == 0) {
                    JSONObject jContext = jResult.getJSONObject("context");
                    out = NewShareList.HBParse(jContext);
                    return  out;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Asks the upgrade endpoint about the current channel and version. On code 0 it returns an
     * UpdataInfo holding the message and download URL. Any other code returns null, and so does a
     * missing "context", "upgradeMessage" or "downloadUrl", because the JSONException resets out.
     */
    public static UpdataInfo getUpdateInfo() {
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("soft", "ANDROID");
            jReq.put("channel", HBApiClient.gChannel);
            jReq.put("version", HBApiClient.gVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UpdataInfo out = null;
        String res = HBApiClient.hb_http_request("http://hb-service.example/sys/softUpgrade.htm", jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if (resultCode == 0) {
                JSONObject jCtx = jResult.getJSONObject("context");
                out = new UpdataInfo();
                if (jCtx != null) {
                    out.setDescription(jCtx.getString("upgradeMessage"));
                    out.setUrl(jCtx.getString("downloadUrl"));
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            out = null;
        }

        return out;
    }

    /**
     * Adds newarea for mdn: server code 0 maps to 0, any other code to -100, and a reply that is
     * not JSON to -1.
     */
    public static int addValidarea(String mdn, String newarea) {

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("mdn", mdn);
            jReq.put("newarea", newarea);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String res = "";
        res = hb_http_request("http://hb-service.example/dordero/switchValidArea.htm" ,jReq.toString());
        try {
            JSONObject jResult = new JSONObject(res);
            int resultCode = Integer.parseInt(jResult.getString("resultCode"));
            if(resultCode == 0) {
                return 0;
            }
            return -100;
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }
}
