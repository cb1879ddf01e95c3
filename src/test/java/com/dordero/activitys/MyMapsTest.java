package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBOrderCenter;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.AccountMapList;
import com.dordero.naviframe.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.StubServer;

/**
 * With the sample map installed: the licence gate sends the user to the map manager; China Telecom
 * billing answers unpaid; my maps lists only bought countries; buying a country ends on the unpaid pay page, and once the server holds a
 * licence (set by the test) the country comes back as bought and is downloaded and installed again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMapsTest {

	@Test
	public void licenceGateMyMapsAndBuying() throws Exception {
		// Robolectric reads this when a service is bound, so it is set before the server and the
		// app start.
		System.setProperty("robolectric.bindRealServices", "true");
		AppRun.startServer();
		AppRun.installSampleMap();
		AppRun.launch();
		Activity home = AppRun.follow(10000);
		AppRun.idle(1000);

		// no licence for SGP: locating on the map asks to renew, which opens the map manager
		MapSteps.click(home, home.getString(R.string.thz_map));
		Activity navi = AppRun.follow(3000);
		MapSteps.click(navi.findViewById(R.id.btnlocal));
		assertEquals("导航功能授权已过期，是否再续费？", MapSteps.dialog());
		MapSteps.positive();
		AppRun.returnTo(home, navi);
		Activity mm = AppRun.followFrom(home);
		assertTrue(mm instanceof MapManagerActivity);
		AppRun.idle(1000);
		// installed: no download button on the row; buying needs a signed-in user
		ListView rows = (ListView) mm.findViewById(R.id.listview);
		// The sample map is installed, so its row hides the download button; buying while signed
		// out ends on a toast.
		assertFalse(rows.getChildAt(0).findViewById(R.id.item_img_down).isShown());
		MapSteps.click(rows.getChildAt(0).findViewById(R.id.item_img_buy));
		assertEquals("为保证您的权益，请先在个人中心登录再购买地图", MapSteps.toast());
		mm.finish();

		// my maps: nothing bought, only the "buy" cell
		MapSteps.click(home.findViewById(R.id.thz_mymap));
		Activity my = AppRun.follow(3000);
		AppRun.idle(1000);
		// With nothing bought, the only cell is the "buy" cell.
		assertEquals(1, ((GridView) my.findViewById(R.id.mymap_gridview)).getAdapter().getCount());
		my.finish();

		MapSteps.signIn(home);
		// a China Telecom SIM: the offer shows, and carrier billing (not rebuilt) answers unpaid
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
		MapSteps.click(home.findViewById(R.id.thz_mapmanager));
		mm = AppRun.follow(3000);
		AppRun.idle(1000);
		assertTrue(mm.findViewById(R.id.mm_ctcc_info).isShown());
		rows = (ListView) mm.findViewById(R.id.listview);
		MapSteps.click(rows.getChildAt(0).findViewById(R.id.item_img_buy2));
		Activity ctcc = AppRun.followFrom(mm);
		assertTrue(ctcc instanceof CTCCPayActivity);
		AppRun.returnTo(mm, ctcc);
		// Carrier billing answers RESULT_CANCELED, and SGP stays unbought.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ctcc).getResultCode());
		assertFalse(AccountMapList.get().isBuyed("SGP"));
		mm.finish();

		MapSteps.click(home.findViewById(R.id.thz_mymap));
		my = AppRun.follow(3000);
		AppRun.idle(1000);
		Activity[] screens = moreMapsSgp(my);
		Activity list = screens[0];
		Activity buy = screens[1];
		assertEquals("购买新加坡地图", ((TextView) buy.findViewById(R.id.title)).getText().toString());
		AppRun.screenshot(buy, "mymap-1-buycountry");

		// Alipay: an order is made and its pay page opens; the page takes no payment
		ListView pays = (ListView) buy.findViewById(R.id.buycountrymap_list);
		Thread.sleep(520);
		shadowOf(pays).performItemClick(0);
		AppRun.idle(1500);
		Activity pay = AppRun.followFrom(buy);
		assertTrue(pay instanceof PayWebActivity);
		String url = shadowOf((WebView) pay.findViewById(R.id.payweb_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://hb-service.example/pay/topay.htm?orderno="));
		MapSteps.click(pay, pay.getString(R.string.screens_back));
		AppRun.returnTo(buy, pay);
		MapSteps.resume(buy);
		AppRun.idle(1500);
		assertFalse(buy.isFinishing());
		assertFalse(AccountMapList.get().isBuyed("SGP"));
		// The order exists, but its paystatus stays "00" and the buy screen stays open.
		assertEquals("00", HBOrderCenter.get().getOrders("sgp").get(0).paystatus);

		// paid elsewhere (the test sets the licence): back from the pay page the country is bought,
		// comes up through the list to my maps (2012), and is downloaded and installed again
		shadowOf(pays).performItemClick(0);
		AppRun.idle(1500);
		pay = AppRun.followFrom(buy);
		// The licence starts now and runs to 2048, so it is valid at once. It is set while the pay
		// page is open, so the check on returning sees it.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		StubServer.setLicence(MapSteps.PHONE, "sgp", now, "2048-12-30 00:00:00");
		AppRun.returnTo(buy, pay);
		MapSteps.resume(buy);
		AppRun.idle(1500);
		assertTrue(buy.isFinishing());
		// 2012 is passed from the buy screen to the list, and from the list to my maps.
		assertEquals(2012, shadowOf(buy).getResultCode());
		AppRun.returnTo(list, buy);
		assertEquals(2012, shadowOf(list).getResultCode());
		// Free space for the run folder is registered before returning to my maps, because that
		// return sets off the download.
		ShadowStatFs.registerStats(Start.RUNDIR, 100000, 100000, 100000);
		AppRun.returnTo(my, list);
		AppRun.idle(2500);
		assertTrue(MapInstaller.getInstance().isNewDownloadMap("SGP"));
		assertEquals("地图已全部安装完成，需要重启软件!", MapSteps.dialog());
		AppRun.screenshot(my, "mymap-2-installed");
		MapSteps.positive();
		// Confirming the restart dialog returns 119, the same code that clear map in the settings
		// returns.
		assertEquals(119, shadowOf(my).getResultCode());
	}

	/** "More maps", then 新加坡 in the list of countries to buy: {list, buy screen}. */
	private static Activity[] moreMapsSgp(Activity my) throws Exception {
		MapSteps.click(my, my.getString(R.string.act_moremap));
		Activity list = AppRun.followFrom(my);
		AppRun.idle(300);
		GridView grid = (GridView) list.findViewById(R.id.buymaplist_grid);
		assertEquals("新加坡", ((TextView) grid.getChildAt(0).findViewById(R.id.buymap_name)).getText().toString());
		shadowOf(grid).performItemClick(0);
		Activity buy = AppRun.followFrom(list);
		AppRun.idle(300);
		return new Activity[] { list, buy };
	}
}
