/*
 * Checks the user centre reached after a phone log-in: its list of licences and orders, the pay
 * page, picking and cropping an avatar, changing the password and the phone, and unsubscribing a
 * monthly plan. Each test seeds StubServer with the account's licence and orders, then logs in
 * through centreOf. centreOf registers the account for DEVICE directly and then goes through the
 * menu's login screen. A row is read as one pipe-joined string of name, status, time and button
 * text, so one assertion covers a whole row.
 */
package com.dordero.activitys;

import static com.dordero.activitys.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.UserAccount;
import com.dordero.naviframe.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.server.StubServer;

/** User-centre jobs: licences and orders, pay, avatar, change password and phone, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountCentreTest {

	@Before
	public void server() throws Exception {
		// The stub server is started before each test because the log-in, order and change
		// requests below are answered by it.
		AppRun.startServer();
	}

	/** The user centre of a new phone account, reached by logging in from the menu header. */
	private static Activity centreOf(String phone, String pw) throws Exception {
		// Registration goes straight through HBApiClient, so only the log-in itself goes through
		// the screens.
		account(DEVICE, phone, pw);
		return logIn(loginScreen(), phone, pw);
	}

	/** Row i of the centre's list of licences and orders. */
	private static View row(Activity centre, int i) {
		ListView list = (ListView) centre.findViewById(R.id.listview);
		View v = list.getChildAt(i);
		// A row that is not laid out yet has no child view, so the adapter builds one to read its
		// texts. getChildAt counts visible children, so i matches the list position only while the
		// list sits at its top.
		return v != null ? v : list.getAdapter().getView(i, null, list);
	}

	private static String rowText(Activity centre, int i) {
		View r = row(centre, i);
		return ((TextView) r.findViewById(R.id.mybuy_name)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.mybuy_status)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.mybuy_time)).getText() + "|"
				+ ((TextView) r.findViewById(R.id.mybuy_buytext)).getText();
	}

	@Test
	public void centreListsLicenceAndOrdersAndPicksAvatar() throws Exception {
		String phone = "13800000021";
		// The licence and a paid order are for twn, and the unpaid order is for jpn, with the
		// number addOrder returns. The rows asserted below show "00" as the unpaid state, with an
		// order number and a pay button.
		StubServer.setLicence(phone, "twn", "2024-01-01 00:00:00", "2099-12-31 23:59:59");
		StubServer.addOrder(phone, "twn", "A001", "01", 30, "2099-12-31");
		String unpaid = StubServer.addOrder(phone, "jpn", "A001", "00", 30, "");
		Activity centre = centreOf(phone, "secret21");
		AppRun.screenshot(centre, "account-6-orders");
		assertEquals(2, ((ListView) centre.findViewById(R.id.listview)).getCount());
		// The unpaid order is listed first and has an empty time column. The paid one shows its
		// pay method and the licence end date, with a renew button.
		assertEquals("日本|订单号:" + unpaid + "||支付", rowText(centre, 0));
		assertEquals("台湾|支付方式:支付宝|使用期限:2099-12-31|续费", rowText(centre, 1));

		// paying opens the pay page of the order (it takes no payment here)
		row(centre, 0).findViewById(R.id.mybuy_buy).performClick();
		Activity pay = AppRun.follow(2000);
		assertTrue(pay instanceof PayWebActivity);
		// The order number only has to appear somewhere in the extras, so the key it is passed
		// under is left open.
		assertTrue(pay.getIntent().getExtras().toString().contains(unpaid));

		// avatar: the gallery pick, then the crop, as the system apps answer them
		centre.findViewById(R.id.usercenter_touxiang).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery pick is answered with a media content uri, and the centre then starts the
		// crop on it.
		shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The crop result carries the bitmap under the data extra. The centre saves it to the path
		// Start.getTouxiang returns, which the next line checks.
		shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(new File(Start.getTouxiang()).isFile());
		Activity home = home();
		header(home);
		// A BitmapDrawable background shows that the menu header now uses the saved picture.
		assertTrue(home.findViewById(R.id.photo).getBackground() instanceof BitmapDrawable);
		AppRun.screenshot(home, "account-7-avatar");

		// without a network the centre's actions refuse
		network(false);
		assertEquals("网络未连接", toastOf(centre.findViewById(R.id.usercenter_modify)));
		assertEquals("网络未连接", toastOf(centre.findViewById(R.id.usercenter_logout)));
		network(true);
		// The refused log-out left the user signed in, which the still-valid state proves once the
		// network is back.
		assertTrue(HBUserState.get().isValid());
	}

	@Test
	public void changePassword() throws Exception {
		String phone = "13800000022";
		Activity centre = centreOf(phone, "secret22");
		centre.findViewById(R.id.usercenter_modify).performClick();
		Activity change = AppRun.follow(2000);
		assertTrue(change instanceof VIPChangeUserActivity);
		// Each confirm tap fixes one field and meets the next check, in this order: old password,
		// new password, its length of 6 to 16, confirmation, and a matching confirmation. The
		// server's check of the old password comes last.
		assertEquals("请输入旧密码", toastOf(change, R.string.act_confirm));
		type(change, R.id.registeruser_pw, "wrong22");
		assertEquals("请输入新密码", toastOf(change, R.string.act_confirm));
		type(change, R.id.changeuser_new_pw, "new22");
		assertEquals("密码长度应为6-16个字符", toastOf(change, R.string.act_confirm));
		type(change, R.id.changeuser_new_pw, "newpass22");
		assertEquals("请输入确认密码", toastOf(change, R.string.act_confirm));
		type(change, R.id.registeruser_confirm_pw, "newpass2");
		assertEquals("密码确认不正确", toastOf(change, R.string.act_confirm));
		type(change, R.id.registeruser_confirm_pw, "newpass22");
		// Every local check passes with the wrong old password, so this refusal is the answer to
		// the request.
		assertEquals("旧密码输入错误，请确认后再试", toastOf(change, R.string.act_confirm));
		type(change, R.id.registeruser_pw, "secret22");
		AppRun.screenshot(change, "account-8-password");
		assertEquals("修改已成功", toastOf(change, R.string.act_confirm));
		// 111 is the result code the change screen sets on success, and the user centre is started
		// after it.
		assertEquals(111, shadowOf(change).getResultCode());
		assertTrue(AppRun.follow(2000) instanceof VIPUserCenterActivity);
		assertEquals("newpass22", HBUserState.get().pwd);
		// Log-in gives 41 for the old password and 0 for the new one, which shows the server
		// stored the change.
		assertEquals(41, HBApiClient.loginPhone(DEVICE, phone, "secret22", ""));
		assertEquals(0, HBApiClient.loginPhone(DEVICE, phone, "newpass22", ""));
	}

	@Test
	public void changePhone() throws Exception {
		Activity centre = centreOf("13800000023", "secret23");
		click(centre, R.string.act_changephone);
		Activity change = AppRun.follow(2000);
		assertTrue(change instanceof VIPChangeUserPhoneActivity);
		// A ten-digit number is refused before anything is sent.
		type(change, R.id.registeruser_phone, "1390000002");
		assertEquals("手机号码不正确", toastOf(change, R.string.act_confirm));
		type(change, R.id.registeruser_phone, "13900000023");
		AppRun.screenshot(change, "account-9-phone");
		assertEquals("修改已成功", toastOf(change, R.string.act_confirm));
		assertEquals(111, shadowOf(change).getResultCode());
		assertTrue(AppRun.follow(2000) instanceof VIPUserCenterActivity);
		// The new phone reaches the locally stored UserAccount as well.
		assertEquals("13900000023", UserAccount.getAccount().getPhone());
	}

	@Test
	public void unsubscribeMonthly() throws Exception {
		String phone = "13800000024";
		// This is a monthly plan: the order has no end date and a price of 10, which the subscribe
		// page shows per month.
		StubServer.setLicence(phone, "tha", "2024-01-01 00:00:00", "2048-12-31 23:59:59");
		StubServer.addOrder(phone, "tha", "A002", "01", 10, "");
		Activity centre = centreOf(phone, "secret24");
		assertTrue(rowText(centre, 0).startsWith("泰国|支付方式:包月|开通时间:"));
		assertTrue(rowText(centre, 0).endsWith("|退订"));
		row(centre, 0).findViewById(R.id.mybuy_buy).performClick();
		Activity sub = AppRun.follow(2000);
		assertTrue(sub instanceof MySubscribeActivity);
		assertTrue(text(sub, R.id.mysubscribe_info).contains("资费：10元/月"));
		AppRun.screenshot(sub, "account-10-subscribe");
		assertEquals("退订成功", toastOf(sub, R.string.act_unsubscribe));
		// 11111 is the result code the subscribe page sets after a successful unsubscribe.
		assertEquals(11111, shadowOf(sub).getResultCode());

		// the user centre, opened again, shows the subscription running out with the month
		centre = header(home());
		assertTrue(centre instanceof VIPUserCenterActivity);
		// The reopened centre is given time to load its order list before its row is read.
		AppRun.idle(1500);
		Calendar c = Calendar.getInstance();
		// The expected end is the last day of the current month. getActualMaximum gives 30 in a
		// 30-day month and 28 or 29 in February.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		assertEquals("泰国|包月已退订|使用期限:" + new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "|续订",
				rowText(centre, 0));
		// The unsubscribed plan stays a single row and does not gain a second one beside it.
		assertFalse(((ListView) centre.findViewById(R.id.listview)).getCount() > 1);
	}
}
