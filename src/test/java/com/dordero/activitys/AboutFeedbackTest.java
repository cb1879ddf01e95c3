/*
 * Drives the settings screen under Robolectric to check two things: the about page with its terms
 * page, and the feedback form with its field checks and its send. Each test starts from the
 * settings reached through SettingsRun, then takes the activity a click starts through
 * AppRun.follow. Sent feedback is read back from StubSettings, which keeps each record as a map
 * with content, connect, devinfo and sw_ver keys. send resets the toast shadow before it clicks,
 * so the text it returns comes from that click alone.
 */
package com.dordero.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.dordero.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.StubSettings;

/** About with its terms of service, and feedback, both from the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutFeedbackTest {

	@Test
	public void aboutOpensTheTerms() throws Exception {
		MoresettingActivity s = SettingsRun.openSettings(SettingsRun.home());
		SettingsRun.click(s, R.string.act_clickitem2);
		AboutActivity about = (AboutActivity) AppRun.follow(3000);
		assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());
		AppRun.screenshot(about, "about");
		SettingsRun.click(about, R.string.act_fwtk);
		FwtkActivity terms = (FwtkActivity) AppRun.follow(3000);
		AppRun.screenshot(terms, "terms");
		AppRun.idle(600);
		SettingsRun.click(terms, R.string.screens_back);
		// Tapping back finishes the terms page rather than starting another screen.
		assertTrue(terms.isFinishing());
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		YJFKActivity f = openFeedback();
		fill(f, "导航很好用", "13800138000", "user@example.com", "12345");
		AppRun.screenshot(f, "feedback");
		assertEquals("发送已成功", send(f));
		List<Map<String, String>> kept = StubSettings.feedback();
		Map<String, String> last = kept.get(kept.size() - 1);
		assertEquals("导航很好用", last.get("content"));
		// connect joins the filled fields in the order Email, QQ, Tel, each followed by one space,
		// the last one included.
		assertEquals("Email:user@example.com QQ:12345 Tel:13800138000 ", last.get("connect"));
		// devinfo depends on the build the test runs on, so the expected value is built from Build
		// rather than written out.
		assertEquals(Build.BRAND + " " + Build.MODEL, last.get("devinfo"));
		assertEquals("2.3.0", last.get("sw_ver"));
	}

	@Test
	public void feedbackChecksItsFieldsAndTellsAFailedSend() throws Exception {
		YJFKActivity f = openFeedback();
		// The count is taken before the refused sends so the test can show that none of them
		// reached the stub store.
		int before = StubSettings.feedback().size();
		// Each fill below makes exactly one field invalid and leaves the others passing, so every
		// send meets a different check.
		fill(f, "内容", "", "", "");
		assertEquals("请输入手机号。", send(f));
		// This value has eleven digits and is still refused, while 13800138000 passes, so the
		// phone check looks at more than length.
		fill(f, "内容", "12345678901", "", "");
		assertEquals("手机号格式不正确。", send(f));
		fill(f, "内容", "13800138000", "user@", "");
		assertEquals("邮箱格式不正确。", send(f));
		fill(f, "", "13800138000", "", "");
		assertEquals("请输入内容", send(f));
		assertEquals(before, StubSettings.feedback().size());

		// the server cannot be reached
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			fill(f, "内容", "13800138000", "", "");
			assertEquals("发送失败，请重试", send(f));
		} finally {
			// The old port is restored so later tests reach the stub again. A null old value would
			// make setProperty throw here.
			System.setProperty("http.proxyPort", port);
		}
	}

	private static YJFKActivity openFeedback() throws Exception {
		MoresettingActivity s = SettingsRun.openSettings(SettingsRun.home());
		SettingsRun.click(s, R.string.act_clickitem7);
		return (YJFKActivity) AppRun.follow(3000);
	}

	private static void fill(YJFKActivity f, String content, String phone, String email, String qq) {
		((EditText) f.findViewById(R.id.editcontent_id)).setText(content);
		((EditText) f.findViewById(R.id.phone_id)).setText(phone);
		((EditText) f.findViewById(R.id.email_id)).setText(email);
		((EditText) f.findViewById(R.id.qq_id)).setText(qq);
	}

	/** Taps send and returns the toast it ends with. */
	private static String send(YJFKActivity f) throws Exception {
		ShadowToast.reset();
		SettingsRun.click(f, R.string.act_send);
		// The loop polls up to 100 times with idle(50) between polls and stops at the first toast.
		// It returns null if no toast came.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			AppRun.idle(50);
		return ShadowToast.getTextOfLatestToast();
	}
}
