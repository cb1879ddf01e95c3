/*
 * Walks the sign-in screens from the home's menu header. It registers by phone and by e-mail, logs
 * out and back in, binds a second device by SMS code, resets a forgotten password, and checks how
 * the forms refuse bad input. Accounts are either created on screen or registered straight on
 * StubServer through account. SMS codes are read back with StubServer.issuedCode rather than
 * received as messages. Each step asserts the toast a tap produces, read through toastOf, which
 * waits for a server answer before giving up.
 */
package com.dordero.activitys;

import static com.dordero.activitys.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.besttone.igogo.R;
import com.dordero.AppRun;
import com.dordero.hbapi.HBUserState;
import com.dordero.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/** Sign-in jobs from the sliding menu's header: register, log out and in, device binding, reset password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSignInTest {

	@Test
	public void registerByPhoneThenLogOutAndLogInAgain() throws Exception {
		Activity login = loginScreen();
		// This button on the login screen opens the registration form.
		login.findViewById(R.id.viplogin_to_vip).performClick();
		Activity reg = AppRun.follow(2000);
		assertTrue(reg instanceof VIPUserRegisterActivity);
		String phone = "13800000001";
		type(reg, R.id.registeruser_id, phone);
		type(reg, R.id.registeruser_pw, "secret1");
		type(reg, R.id.registeruser_confirm_pw, "secret1");
		assertEquals("短信已发送", toastOf(reg.findViewById(R.id.registeruser_get_smscode)));
		// The SMS code goes into the field with id registeruser_phone, while the phone number
		// itself was typed into registeruser_id.
		type(reg, R.id.registeruser_phone, StubServer.issuedCode(phone));
		AppRun.screenshot(reg, "account-1-register");
		assertEquals("注册已成功", toastOf(reg, R.string.act_register));
		// A successful registration finishes the form and opens the user centre already signed in.
		assertTrue(reg.isFinishing());
		Activity centre = AppRun.follow(3000);
		assertTrue(centre instanceof VIPUserCenterActivity);
		assertEquals(phone, text(centre, R.id.usercenter_account));
		AppRun.idle(1000);
		AppRun.screenshot(centre, "account-2-centre");

		// the menu header shows the account and opens the user centre
		Activity home = home();
		centre = header(home);
		assertEquals(phone, text(home, R.id.loginbtn));
		AppRun.screenshot(home, "account-3-menu");
		assertTrue(centre instanceof VIPUserCenterActivity);
		AppRun.idle(1000);
		centre.findViewById(R.id.usercenter_logout).performClick();
		// Logging out clears the user state right away, before the login screen is followed.
		assertFalse(HBUserState.get().isValid());
		login = AppRun.follow(2000);
		assertTrue(login instanceof VIPLoginActivity);
		// The login screen comes back with the account that just logged out already filled in.
		assertEquals(phone, text(login, R.id.viplogin_id));

		// a wrong password is refused; the right one opens the user centre
		type(login, R.id.viplogin_pw, "secret2");
		assertEquals("登录失败,请确认您的账号和密码输入正确", toastOf(login, R.string.act_login));
		assertFalse(HBUserState.get().isValid());
		logIn(login, phone, "secret1");
		assertEquals(phone, text(home(), R.id.loginbtn));
		// remember-password was left unticked, so no password is kept
		assertEquals("", PrefsHelper.get().loadString(login, "uid_pwd", "-"));
	}

	@Test
	public void loginOnAnotherDeviceNeedsTheSmsCode() throws Exception {
		String phone = "13800000002";
		// The account is registered under another device id, so logging in from DEVICE needs
		// binding.
		account("other-device", phone, "secret2");
		Activity login = loginScreen();
		type(login, R.id.viplogin_id, phone);
		type(login, R.id.viplogin_pw, "secret2");
		View codeRow = login.findViewById(R.id.login_smscode_layout);
		// The code row stays hidden until the first log-in attempt is answered with the binding
		// request.
		assertFalse(codeRow.isShown());
		assertEquals("设备需要绑定,请填写短信验证码", toastOf(login, R.string.act_login));
		AppRun.idle(100);
		assertTrue(codeRow.isShown());
		// With the row shown, an empty code is refused.
		assertEquals("验证码不能为空", toastOf(login, R.string.act_login));
		assertEquals("验证码已发送", toastOf(login.findViewById(R.id.login_get_smscode)));
		// This picks a code sure to differ from the issued one: 000000, unless that was issued, in
		// which case 111111.
		type(login, R.id.login_smscode, "000000".equals(StubServer.issuedCode(phone)) ? "111111" : "000000");
		assertEquals("短信验证码验证失败", toastOf(login, R.string.act_login));
		type(login, R.id.login_smscode, StubServer.issuedCode(phone));
		AppRun.screenshot(login, "account-4-bind");
		click(login, R.string.act_login);
		assertTrue(AppRun.follow(5000) instanceof VIPUserCenterActivity);
		// After binding, the stored meid is DEVICE, the Android id that AccountSteps.home set.
		assertEquals(DEVICE, HBUserState.get().meidcode);
	}

	@Test
	public void resetPasswordToLastSixDigits() throws Exception {
		String phone = "13800000003";
		account(DEVICE, phone, "forgot1");
		Activity login = loginScreen();
		type(login, R.id.viplogin_id, phone);
		login.findViewById(R.id.viplogin_findpw).performClick();
		Activity reset = AppRun.follow(2000);
		assertTrue(reset instanceof ResetPasswordActivity);
		// The reset form receives the phone number already typed on the login screen.
		assertEquals(phone, text(reset, R.id.viplogin_id));
		assertEquals("请先输入验证码", toastOf(reset, R.string.act_reset));
		assertEquals("短信已发送", toastOf(reset.findViewById(R.id.resetpwd_get_smscode)));
		type(reset, R.id.resetpwd_smscode, StubServer.issuedCode(phone));
		AppRun.screenshot(reset, "account-5-reset");
		// The reset finishes the form, so the login screen below is still the one in use.
		assertEquals("密码已重置,新密码为您手机号的后6位", toastOf(reset, R.string.act_reset));
		assertTrue(reset.isFinishing());

		type(login, R.id.viplogin_pw, "forgot1");
		assertEquals("登录失败,请确认您的账号和密码输入正确", toastOf(login, R.string.act_login));
		// The new password is the last six digits of the phone number, so 13800000003 gives
		// 000003.
		logIn(login, phone, "000003");
	}

	@Test
	public void formsRefuseBadInput() throws Exception {
		Activity login = loginScreen();
		// Ten digits and no at-sign makes the value neither a phone number nor an e-mail address,
		// so log-in is refused.
		type(login, R.id.viplogin_id, "1380000000");
		assertEquals("请输入手机号或者电子邮箱", toastOf(login, R.string.act_login));
		type(login, R.id.viplogin_id, "user@example.com");
		// An e-mail id can be used to log in, but the reset link refuses it.
		assertEquals("邮箱重置暂不支持", toastOf(login.findViewById(R.id.viplogin_findpw)));
		type(login, R.id.viplogin_pw, "12345");
		// A five-character password fails the length check.
		assertEquals("密码长度不正确", toastOf(login, R.string.act_login));
		// With no active network, a form that passes its field checks is refused with the network
		// toast instead of being sent.
		network(false);
		type(login, R.id.viplogin_pw, "123456");
		assertEquals("您的网络未开启，请先开启网络", toastOf(login, R.string.act_login));
		network(true);

		login.findViewById(R.id.viplogin_to_vip).performClick();
		Activity reg = AppRun.follow(2000);
		// A number that starts with 2 fails the format check, both when registering and when
		// asking for a code.
		type(reg, R.id.registeruser_id, "23800000004");
		assertEquals("手机号码格式不正确", toastOf(reg, R.string.act_register));
		assertEquals("手机号码格式不正确", toastOf(reg.findViewById(R.id.registeruser_get_smscode)));
		type(reg, R.id.registeruser_id, "13800000004");
		// A 17-character password is too long for registration.
		type(reg, R.id.registeruser_pw, "12345678901234567");
		assertEquals("密码长度不正确", toastOf(reg, R.string.act_register));
		type(reg, R.id.registeruser_pw, "secret4");
		type(reg, R.id.registeruser_confirm_pw, "secret5");
		assertEquals("密码确认不正确", toastOf(reg, R.string.act_register));
		type(reg, R.id.registeruser_confirm_pw, "secret4");
		assertEquals("请输入验证码", toastOf(reg, R.string.act_register));
		type(reg, R.id.registeruser_phone, "123456");
		// A made-up code is refused once every other field passes.
		assertEquals("短信验证码错误", toastOf(reg, R.string.act_register));
		// a phone already registered is refused
		account("other-device", "13800000014", "secret4");
		type(reg, R.id.registeruser_id, "13800000014");
		assertEquals("短信已发送", toastOf(reg.findViewById(R.id.registeruser_get_smscode)));
		type(reg, R.id.registeruser_phone, StubServer.issuedCode("13800000014"));
		assertEquals("注册失败,账号可能已注册,请确认后再试", toastOf(reg, R.string.act_register));

		// e-mail registration needs no code
		reg.findViewById(R.id.registeruser_emailregister).performClick();
		// Switching to e-mail hides the SMS code row. The id field still holds the phone number,
		// so the e-mail format check fails next.
		assertFalse(reg.findViewById(R.id.getsmscode_layout).isShown());
		assertEquals("邮箱格式不正确", toastOf(reg, R.string.act_register));
		type(reg, R.id.registeruser_id, "user4@example.com");
		assertEquals("注册已成功", toastOf(reg, R.string.act_register));
		assertTrue(AppRun.follow(3000) instanceof VIPUserCenterActivity);
		// The e-mail address becomes the user name of the new account.
		assertEquals("user4@example.com", HBUserState.get().getUserName());
	}
}
