package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Old-API purchase, order list and re-pay, licence codes typed and scanned, and the gift maps: orders stay
 * unpaid, licence codes and gifts are refused by the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersLicenceTest {

	@Test
	public void ordersLicenceCodesAndGifts() throws Exception {
		// The server and the sample map must be ready before launch. The home can take up to 10 s
		// to appear.
		AppRun.startServer();
		AppRun.installSampleMap();
		AppRun.launch();
		Activity home = AppRun.follow(10000);
		AppRun.idle(1000);

		// the current country's products; buying one opens the pay page of a new order
		MapSteps.click(home.findViewById(R.id.thz_buymap));
		Activity products = AppRun.follow(3000);
		ListView list = (ListView) products.findViewById(R.id.listview);
		// The current country offers two products.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("30.00元", ((TextView) list.getChildAt(0).findViewById(R.id.product_price)).getText().toString());
		AppRun.screenshot(products, "orders-1-products");
		MapSteps.click(list.getChildAt(0).findViewById(R.id.product_buy));
		AppRun.idle(1000);
		// The buy request runs first, and then the pay page opens from the products screen.
		Activity pay = AppRun.followFrom(products);
		String url = shadowOf((WebView) pay.findViewById(R.id.payweb_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://hb-service.example/pay/topay.htm?orderno="));
		// back from paying, the user centre opens to show the orders
		AppRun.returnTo(products, pay);
		MapSteps.resume(products);
		Intent next = shadowOf(products).getNextStartedActivity();
		assertEquals(VIPUserCenterActivity.class.getName(), next.getComponent().getClassName());
		products.finish();

		// my orders: that order, unpaid
		MapSteps.click(home.findViewById(R.id.thz_myorders));
		Activity orders = AppRun.follow(3000);
		AppRun.idle(1000);
		list = (ListView) orders.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("未支付", ((TextView) list.getChildAt(0).findViewById(R.id.myorder_status)).getText().toString());
		AppRun.screenshot(orders, "orders-2-list");
		// Tapping an order shows its details in a dialog.
		shadowOf(list).performItemClick(0);
		assertTrue(MapSteps.dialog().contains("订单状态：未支付"));
		// paid again: the order's pay page opens; back from it the list is fetched again, still unpaid
		MapSteps.click(list.getChildAt(0).findViewById(R.id.myorder_buy));
		AppRun.idle(1000);
		pay = AppRun.followFrom(orders);
		assertTrue(shadowOf((WebView) pay.findViewById(R.id.payweb_webview)).getLastLoadedUrl().contains("topay.htm?orderno="));
		AppRun.returnTo(orders, pay);
		// On resume the orders are fetched again. No payment was made, so the status stays unpaid.
		MapSteps.resume(orders);
		AppRun.idle(1000);
		assertEquals("未支付", ((TextView) list.getChildAt(0).findViewById(R.id.myorder_status)).getText().toString());
		orders.finish();

		// a licence code typed in: empty, wrong length, then one the server refuses
		MapSteps.click(home.findViewById(R.id.thz_license));
		Activity licence = AppRun.follow(3000);
		assertEquals("新加坡", ((TextView) licence.findViewById(R.id.manualinput_country)).getText().toString());
		EditText code = (EditText) licence.findViewById(R.id.manualinput_code);
		MapSteps.click(licence, licence.getString(R.string.act_submit));
		assertEquals("请先输入授权码", MapSteps.toast());
		// The code has 8 characters, which is the wrong length. The 16-character code below passes
		// the local check and is then refused by the server.
		code.setText("A1B2C3D4");
		MapSteps.click(licence, licence.getString(R.string.act_submit));
		assertEquals("输入的授权码有误", MapSteps.toast());
		code.setText("A1B2C3D4E5F6G7H8");
		MapSteps.click(licence, licence.getString(R.string.act_submit));
		AppRun.idle(1000);
		assertEquals("请求失败", MapSteps.dialog());
		licence.finish();

		// a scanned licence code (menu item 4), for a signed-in phone user
		MapSteps.signIn(home);
		ListView menu = (ListView) home.findViewById(R.id.sliding_menu);
		Thread.sleep(520);
		// Position 3 is menu item 4. The wait before the tap keeps it past the double-tap guard.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		AppRun.idle(150);
		// The scanner is started through the application context, so it is read from the
		// application's shadow.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A scan that is not a licence code is refused locally with a toast.
		shadowOf(home).receiveResult(scan, CaptureActivity.SCAN_SUCCESS, new Intent().putExtra(CaptureActivity.SCAN_RESULT, "http://x"));
		assertEquals("你扫描的不是远游授权码", MapSteps.toast());
		shadowOf(home).receiveResult(scan, CaptureActivity.SCAN_SUCCESS,
				new Intent().putExtra(CaptureActivity.SCAN_RESULT, "A1B2C3D4E5F6G7H8"));
		// A code of the right form asks for a country; the first item is chosen.
		assertEquals("新加坡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppRun.idle(1000);
		assertEquals("请求失败", MapSteps.dialog());

		// the promotion's two gift maps: the server refuses them
		MapSteps.click(home.findViewById(R.id.thz_giftmap));
		Activity gift = AppRun.follow(3000);
		AppRun.idle(300);
		GridView grid = (GridView) gift.findViewById(R.id.mymap_gridview);
		// One country is not enough: the gift needs two.
		shadowOf(grid).performItemClick(0);
		assertEquals("请再选择1个国家！", MapSteps.toast());
		shadowOf(grid).performItemClick(1);
		assertEquals("将赠送新加坡和香港地图", MapSteps.dialog());
		AppRun.screenshot(gift, "orders-3-gift");
		MapSteps.positive();
		AppRun.idle(1000);
		assertEquals("赠送地图不成功！", MapSteps.toast());
		// The screen finishes with result code 111 even though the server refused the gift.
		assertEquals(111, shadowOf(gift).getResultCode());
		assertTrue(gift.isFinishing());
	}
}
