/*
 * Shows the member centre: the user's avatar, login state, a tip text and the list of purchased
 * map orders. onCreate injects the views, loads the avatar and fills the list, either from a
 * background order fetch when online or straight from the data already held. onResume switches the
 * screen between registered-user and guest layouts, and runs one refreshing fetch when an adapter
 * callback has set isFlagPay before leaving for a purchase screen. The avatar path chains three
 * steps: gallery pick (request 11), then crop (request 33), then setPicToView, which shows the
 * bitmap and saves it. mPB and isFlagPay are shared between the activity, the fetch task and the
 * adapter callbacks.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.ListMyBuyAdapter;
import com.dordero.hbapi.HBOrderCenter;
import com.dordero.hbapi.HBPayHelper;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.model.MyOrder;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * Layout views are bound to the annotated fields by ViewUtils.inject in onCreate, so no field
 * below may be used before that call.
 */
public class VIPUserCenterActivity extends BaseActivity {

    @ViewInject(R.id.usercenter_showorder)
    CheckBox mShowOrder;
    @ViewInject(R.id.listview)
    ListView mListview;

    @ViewInject(R.id.usercenter_logout)
    ImageButton mLogout;

    @ViewInject(R.id.usercenter_user)
    LinearLayout mAccoutLayout;

    @ViewInject(R.id.usercenter_login)
    FrameLayout mLogin;
    @ViewInject(R.id.usercenter_modify)
    ImageButton mModify;
    @ViewInject(R.id.usercenter_account)
    TextView mAccount;
    @ViewInject(R.id.usercenter_touxiang)
    ImageView mTouxiang;

    @ViewInject(R.id.usercenter_tipinfo)
    TextView mTipInfo;

    Uri uriTx_;

    String mPayUrl = null;
    /**
     * Set to true by the detail and buy callbacks just before another screen opens; onResume
     * consumes it to trigger one refreshing order fetch when the network is up.
     */
    boolean isFlagPay = false;

    ListMyBuyAdapter mAdapter;
    /**
     * Progress dialog of the running fetch; onPreExecute cancels any earlier one first, so this
     * field holds at most one dialog.
     */
    ProgressDialog mPB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter2);
        ViewUtils.inject(this);
        // Shows the saved avatar before the order list is built; onResume loads it again so a
        // newly saved picture appears.
        getUserInfo();
        // Online, fetch orders with refresh false; offline, build the list from what is already
        // held so the screen is never left without an adapter.
        if (Utils.isNetConnected(this)) {
            boolean bRefresh = false;
            new GetMyOrderListTask().execute(bRefresh);
        } else {
            updateList();
        }

        mShowOrder.setVisibility(View.INVISIBLE);
        // When the adapter has no rows, the no-order view is shown in place of the list.
        mListview.setEmptyView(findViewById(R.id.usercenter_noorder));

        // With mInited true, the current avatar path is stored under "touxiangpath" in the "user"
        // prefs; setPicToView reads that key back when mInited is false.
        if (WelcomeActivity.mInited) {

            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("touxiangpath", Start.getTouxiang());
            editor.commit();
        }
    }

    @Override
    protected void onResume() {

        // Registered users get logout and modify buttons, and the account row opens the modify
        // screen; guests get the login frame, and the row opens login instead.
        if (HBUserState.get().isRegisterUser()) {
            mAccount.setText(HBUserState.get().getUserName());
            mLogout.setVisibility(View.VISIBLE);
            mModify.setVisibility(View.VISIBLE);
            mLogin.setVisibility(View.GONE);

            String tip = "<font color=#d03838>友情提示：</font><font color=#898989><br>会员账号可在其他设备上登录使用，但如果同一账号在两个设备以上间轮流登录过于频繁，账号将会被锁定，必须联系客服开通!</font>";
            mTipInfo.setText(Html.fromHtml(tip));

            mAccoutLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onModify(null);
                }
            });
        } else {

            mLogout.setVisibility(View.INVISIBLE);
            mModify.setVisibility(View.GONE);
            mLogin.setVisibility(View.VISIBLE);
            mAccount.setText(HBUserState.get().getUserName());

            String tip = "<font color=#d03838>友情提示：</font><font color=#898989>建议先注册再购买，非会员购买的地图仅支持本机使用，注册后允许更换5次设备。</font>";
            mTipInfo.setText(Html.fromHtml(tip));

            mAccoutLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLogin(null);
                }
            });
        }

        // Refresh orders after returning from a payment or purchase screen
        if (isFlagPay && Utils.isNetConnected(this)) {
            // Cleared before the fetch starts, so later resumes do not fetch again until another
            // callback sets the flag.
            isFlagPay = false;
            // True is passed through to getAccountMapList, unlike the false used in onCreate.
            boolean bRefresh = true;
            new GetMyOrderListTask().execute(bRefresh);
        }

        getUserInfo();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static void launch(Activity context) {
        Intent intent = new Intent(context, VIPUserCenterActivity.class);
        // The result code that onBack sets is delivered to the calling activity for this request.
        context.startActivityForResult(intent, 12323);
    }

    public void onBack(View v) {

        // onBack is also called when the progress dialog is cancelled, so it closes the screen in
        // both cases.
        setResult(1104);
        finish();
    }

    public void onModify(View v) {

        if (Utils.isNetConnected(this)) {

            VIPChangeUserActivity.launch(this);
        } else
            alertErr("网络未连接");

    }

    public void onShowOrder(View v) {

        if (mShowOrder.isChecked()) {
            mListview.setVisibility(View.VISIBLE);
        } else
            mListview.setVisibility(View.INVISIBLE);

    }

    /**
     * Changing the avatar needs the network; the picked image returns under request 11 and is
     * passed on to startPhotoZoom.
     */
    public void onTouxiang(View v) {

        if (Utils.isNetConnected(this)) {

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 11);
        } else
            alertErr("网络未连接");

    }

    /**
     * Asks the crop activity for a square 150 by 150 crop, with return-data true so the bitmap
     * comes back in the result extras under "data", where setPicToView reads it (request 33).
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY : 裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 33);
    }

    /**
     * Nothing happens when the result carries no extras or no "data" bitmap, for example when
     * cropping was abandoned.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            if (photo != null) {
                // The 150 by 150 crop is scaled to 200 by 200 before it is shown and saved.
                photo = Start.zoomBitmap(photo, 200, 200);
                Drawable drawable = new BitmapDrawable(photo);

                mTouxiang.setBackgroundDrawable(drawable);
                mTouxiang.setScaleType(ImageView.ScaleType.FIT_XY);

                // Without mInited, the path stored in prefs is used, falling back to
                // Start.getTouxiang() when the key is absent; with mInited, that path is used
                // directly.
                if (!WelcomeActivity.mInited) {
                    SharedPreferences sp = getSharedPreferences("user",
                            MODE_PRIVATE);
                    String touxiangPath = sp.getString("touxiangpath",
                            Start.getTouxiang());

                    Start.saveBitmap(touxiangPath, photo);
                } else
                    Start.saveBitmap(Start.getTouxiang(), photo);

                Log.d("THZ", Start.getTouxiang());
            }
        }
    }

    /**
     * Request codes 11 and 33 are checked first, so result 111 closes the screen only for other
     * requests; for example, request 11111 with result 111 finishes instead of refreshing the
     * list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 11) {
            if (data != null) {

                Uri uri = data.getData();
                startPhotoZoom(uri);
            }
        } else if (requestCode == 33) {

            if (data != null) {
                setPicToView(data);
            }
        } else if (resultCode == 111) {
            finish();
        } else if (requestCode == 11111) {
            updateList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    void saveUserInfo() {

        // The URI is written to the "touxiang" prefs under "imageuris" only when one is held;
        // otherwise nothing is written.
        if (uriTx_ != null) {

            SharedPreferences sp = getSharedPreferences("touxiang",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            String uriString = uriTx_.toString();
            editor.putString("imageuris", uriString);

            editor.commit();

        }

    }

    void getUserInfo() {
        Bitmap bitmap = Start.loadBitmap(Start.getTouxiang());
        // If no bitmap loads from the avatar path, the image view keeps whatever it already shows.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(bitmap);
            mTouxiang.setBackgroundDrawable(drawable);
            mTouxiang.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void onChangePhone(View v) {

        VIPChangeUserPhoneActivity.launch(this);
    }

    /**
     * Offline, only a toast appears and the login state is untouched.
     */
    public void onLogout(View v) {

        if (Utils.isNetConnected(this)) {
            // Logout clears the user state, saves it, blanks the stored "uid_pwd" entry, marks the
            // account map list invalid, and then hands over to login.
            HBUserState.get().logout();
            ((AppContext) getApplicationContext()).saveUserState();
            PrefsHelper.get().saveString(getApplicationContext(), "uid_pwd",
                    "");
            AccountMapList.get().setValid(false);
            goToLoginActivity();
        } else
            alertErr("网络未连接");

    }

    public void onNoOrderBuy(View v) {

        BuyMapListActivity.launch(this);
    }

    public void onLogin(View v) {

        if (Utils.isNetConnected(this))
            VIPLoginActivity.launch(this);
        else
            alertErr("网络未连接");

    }

    void alertErr(String err) {

        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();

    }

    /**
     * Closes this screen after opening login, whereas gotoLogin below leaves it on the back stack.
     */
    public void goToLoginActivity() {
        VIPLoginActivity.launch(this);
        finish();
    }

    public void gotoLogin() {
        VIPLoginActivity.launch(this);
    }

    /**
     * The Boolean argument is the refresh flag; the account map list is loaded first, and then the
     * order search runs, whose int result is negative on failure, as onPostExecute reads it.
     */
    public class GetMyOrderListTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {

            // Only params[0] is read, so execute must be given at least one argument.
            boolean bRefresh = (boolean) params[0];
            ((AppContext) getApplication()).getAccountMapList(bRefresh);
            int ret = ((AppContext) getApplication()).searchMyOrder();
            return ret;
        }

        @Override
        protected void onPreExecute() {
            if (mPB != null) {
                mPB.cancel();
                mPB = null;
            }
            mPB = ProgressDialog.show(VIPUserCenterActivity.this, "获取订单",
                    "正在获取...");
            // Cancelling the dialog cancels the task and leaves the screen through onBack.
            mPB.setCancelable(true);
            mPB.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    onBack(null);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mPB != null) {
                // The listener is removed before cancelling, so closing the dialog after a
                // finished fetch does not run the cancel handler, which would leave the screen.
                mPB.setOnCancelListener(null);
                mPB.cancel();
                mPB = null;
            }

            // The list is rebuilt even after a failure, so any orders already held are still
            // shown.
            if (result < 0)
                alertErr("获取订单失败，请重试");
            updateList();

            super.onPostExecute(result);
        }

    }

    /**
     * A fresh adapter is built on every call, with four callbacks that open order details, the
     * subscription screen, purchase screens or web payment.
     */
    public void updateList() {
        mAdapter = new ListMyBuyAdapter(this);
        mAdapter.setListener(new ListMyBuyAdapter.MyBuyListener() {

            @Override
            public void showOrders(String orderno) {
                HBOrderCenter.HBOrder order = HBOrderCenter.get().getOrder(
                        orderno);

                // Pay status "00", "01", "02" and "11" map to unpaid, paid, expired and
                // authorization-code labels; any other code leaves a single space.
                String sstats = " ";
                if ("00".equals(order.paystatus))
                    sstats = "未支付";
                else if ("01".equals(order.paystatus))
                    sstats = "支付已成功";
                else if ("02".equals(order.paystatus))
                    sstats = "订单已过期";
                else if ("11".equals(order.paystatus)) {
                    sstats = "授权码";
                }

                String kefu = "\n\n如有疑问，可联系客服！\n客服电话：4001234567";

                // A null or empty end date is shown as the monthly-subscription label.
                String enddate = order.enddate;
                if (enddate == null || enddate.length() == 0)
                    enddate = "包月";

                // The order name is the country name for the order's area code followed by the map
                // suffix.
                String name = CountryIdList.get().getCountryName(order.areacode)
                        + "地图";

                String detail = String
                        .format("订单编号：%s\n订单内容：%s\n下单时间：%s\n支付时间：%s\n使用期限：%s\n订单状态：%s%s",
                                order.orderno, name, order.createdatetime,
                                order.paydatetime, enddate, sstats, kefu);
                new AlertDialog.Builder(VIPUserCenterActivity.this)
                        .setTitle("订单详情").setMessage(detail)
                        .setPositiveButton("确认", null).show();
            }

            @Override
            public void detail(String orderno) {
                isFlagPay = true;
                HBOrderCenter.HBOrder order = HBOrderCenter.get().getOrder(
                        orderno);
                // No subscription screen opens when the order number is not found.
                if (order != null) {
                    MySubscribeActivity.launch(VIPUserCenterActivity.this,
                            orderno, order.paymoney);
                }
            }

            @Override
            public void buy(String countryId, int type) {
                isFlagPay = true;
                // Type 0 opens the country map purchase; any other type looks up the price for the
                // country with "1" and -1.0, then pays through CTCCPayActivity using that price's
                // product code and amount.
                if (type == 0) {
                    BuyCountryMapActivity.launch(VIPUserCenterActivity.this,
                            countryId);
                } else {
                    HBPriceCenter.HBItemPrice price = HBPriceCenter.get().getPrice(countryId,
                            "1", -1.0);
                    CTCCPayActivity.launch(VIPUserCenterActivity.this,
                            price.prodcode, countryId, price.prodMoney);
                }
            }

            @Override
            public void pay(String orderno) {

                // The pay URL is built from the order number and opened in the web payment screen;
                // this callback does not set isFlagPay.
                if (Utils.isNetConnected(VIPUserCenterActivity.this)) {
                    String url = HBPayHelper.createPayUrl(orderno);
                    PayWebActivity.launch(VIPUserCenterActivity.this, url);
                } else
                    alertErr("网络未连接");

            }

        });

        mListview.setAdapter(mAdapter);

    }

    /**
     * Stat 0 reads as unpaid, 1 and 2 both read as paid, and any other value keeps the confirming
     * label; getMonth supplies the term line.
     */
    protected void showOrderDetail(MyOrder order) {
        int ss = order.getStat();
        String sstats = "订单确认中";
        if (ss == 0)
            sstats = "未支付";
        else if (ss == 1)
            sstats = "支付已成功";
        else if (ss == 2)
            sstats = "支付已成功";

        String kefu = "\n\n如有疑问，可联系客服！\n客服电话：4001234567";

        String detail = String.format(
                "订单编号：%s\n订单内容：%s\n下单时间：%s\n支付时间：%s\n使用期限：%s\n订单状态：%s%s",
                order.getOrderId(), order.getName(), order.getCreateAt(),
                order.getPayAt(), order.getMonth(), sstats, kefu);
        new AlertDialog.Builder(this).setTitle("订单详情").setMessage(detail)
                .setPositiveButton("确认", null).show();
    }
}
