/*
 * Runs the login screen's flows under Robolectric: registering with an SMS code, password login, a
 * session that ends on the server and returns a 401, password reset, and WeChat sign-in without
 * the WeChat app. The public static helpers build fresh accounts and open login pages, so other
 * tests can use them too. SMS codes are read back from the ShopServer that Backend.start returns.
 * Toasts are read through StoreJobsTest.toast.
 */
package com.melvitia.micro.login;

import static com.melvitia.micro.store.StoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.me.CouponFragment;
import com.melvitia.micro.me.MeFragment;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.wxapi.WXEntryActivity;
import com.melvitia.server.ShopServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Register, log in, reset the password and WeChat sign-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The counter is seeded from the clock so that separate runs likely start at different
	 * numbers; all tests in the run share it.
	 */
	private static int serial = (int) (System.nanoTime() % 5000);

	/** A mobile number no earlier test has registered. */
	public static String newMobile() {
		// Takes serial modulo 10000 as four digits, so serial 42 gives 13912000042; serial then
		// advances, so calls in one run differ until it wraps.
		return String.format("1391200%04d", serial++ % 10000);
	}

	/** Taps a tab of the main screen and lets the fragment show. */
	public static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// A condition that is always true only lets pending work run, so the fragment can attach.
		Backend.waitFor(() -> true);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The login screen as the "me" tab's button opens it (bundle type "2": register). */
	public static LoginActivity openLogin(String type) {
		// LoginActivity reads its type from a Bundle stored under the extra "bundle".
		Intent intent = new Intent(MelvitiaApp.getInstance(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Asks for a code, types it and confirms on the register/reset page. */
	public static void confirmWithCode(ShopServer server, LoginActivity page, String mobile, String password) {
		type(page, R.id.login_phone, mobile);
		type(page, R.id.login_pwd, password);
		page.findViewById(R.id.bt_send_valid).performClick();
		// The code is read only after the sent toast, so the server has already answered the send
		// request.
		Backend.waitFor(() -> "验证码已发送,请注意查收!".equals(toast()));
		type(page, R.id.yan_zheng_ma, server.smsCode(mobile));
		page.findViewById(R.id.login_confirm).performClick();
	}

	/** A new user registered and logged in, as the "me" tab's register button does it; its mobile. */
	public static String register() {
		String mobile = newMobile();
		// Type "2" opens the register page.
		LoginActivity page = openLogin("2");
		confirmWithCode(Backend.start(), page, mobile, "secret1");
		// The page finishing is the sign of a successful registration.
		Backend.waitFor(page::isFinishing);
		return mobile;
	}

	@Test
	public void registerWithAPhoneAndItsCode() {
		MainActivity main = Backend.launchMain();
		ShopServer server = Backend.start();
		tab(main, R.id.main_tab_me);
		main.findViewById(R.id.go_regiest_button).performClick();
		LoginActivity page = Backend.next(main);

		// An empty form must put the error on the phone field first.
		page.findViewById(R.id.login_confirm).performClick();
		assertEquals("请输入手机号", ((EditText) page.findViewById(R.id.login_phone)).getError().toString());
		String mobile = newMobile();
		type(page, R.id.login_phone, mobile);
		type(page, R.id.login_pwd, "secret1");
		// With a phone and password but no code, the error moves to the code field.
		page.findViewById(R.id.login_confirm).performClick();
		assertEquals("请输入验证码", ((EditText) page.findViewById(R.id.yan_zheng_ma)).getError().toString());

		page.findViewById(R.id.bt_send_valid).performClick();
		Backend.waitFor(() -> "验证码已发送,请注意查收!".equals(toast()));
		String code = server.smsCode(mobile);
		// The typed code always differs from the real one: "000000" unless the real code is
		// "000000", in which case "111111".
		type(page, R.id.yan_zheng_ma, code.equals("000000") ? "111111" : "000000");
		page.findViewById(R.id.login_confirm).performClick();
		Backend.waitFor(() -> "验证码不正确".equals(toast()));
		assertFalse(MelvitiaApp.getInstance().isLogin());

		type(page, R.id.yan_zheng_ma, code);
		page.findViewById(R.id.login_confirm).performClick();
		Backend.waitFor(page::isFinishing);
		assertEquals("注册成功", toast());
		assertEquals(mobile, MelvitiaApp.getInstance().getUserModel().mobile);

		// After logging out, registering the same mobile again is refused and the page stays open.
		MelvitiaApp.getInstance().logout();
		LoginActivity again = openLogin("2");
		confirmWithCode(server, again, mobile, "secret2");
		Backend.waitFor(() -> "该手机号已注册".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void logInWithPhoneAndPasswordAndA401LogsOut() {
		MainActivity main = Backend.launchMain();
		tab(main, R.id.main_tab_me);
		main.findViewById(R.id.go_login_button).performClick();
		LoginActivity login = Backend.next(main);
		type(login, R.id.login_phone, Backend.MOBILE);
		// A password with an extra character must be refused.
		type(login, R.id.login_pwd, Backend.PASSWORD + "x");
		login.findViewById(R.id.login_button).performClick();
		Backend.waitFor(() -> "对不起,输入的密码有误!".equals(toast()));
		assertFalse(MelvitiaApp.getInstance().isLogin());

		type(login, R.id.login_pwd, Backend.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		Backend.waitFor(login::isFinishing);
		assertTrue(toast(), toast().startsWith("登录成功"));
		assertEquals(Backend.MOBILE, MelvitiaApp.getInstance().getUserModel().mobile);

		// The session ends on the server (as another device's logout would), then the "me" tab asks.
		UserService users = (UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER);
		boolean[] out = new boolean[1];
		// The callback only signals completion: out becomes true whatever the message holds.
		users.userHandle(msg -> out[0] = true, null, 5);
		Backend.waitFor(() -> out[0]);
		// Leaving the "me" tab and coming back makes it query the server again, and that query now
		// meets the ended session.
		tab(main, R.id.main_tab_home);
		tab(main, R.id.main_tab_me);
		assertTrue(main.getCurrentFragment() instanceof MeFragment);
		// The 401 opens the login screen again, shows its toast and logs the app out.
		LoginActivity again = Backend.next(main);
		assertEquals("未登录或登录已过期,请重新登录", toast());
		assertFalse(MelvitiaApp.getInstance().isLogin());
		assertTrue(again.getCurrentFragment() instanceof LoginFragment);
		main.findViewById(R.id.me_coupon).performClick(); // the coupon list toasts the 401's words
		Backend.waitFor(() -> main.getCurrentFragment() instanceof CouponFragment && "登录已过期,请重新登录".equals(toast()));
	}

	@Test
	public void resetThePasswordWithACodeThenLogInWithIt() {
		Backend.launchMain();
		ShopServer server = Backend.start();
		String mobile = register();
		MelvitiaApp.getInstance().logout();

		// Type "1" opens the login page, and find_pwd switches it to the RegisterFragment used for
		// the reset.
		LoginActivity login = openLogin("1");
		login.findViewById(R.id.find_pwd).performClick();
		Backend.waitFor(() -> login.getCurrentFragment() instanceof RegisterFragment);
		confirmWithCode(server, login, mobile, "second2");
		Backend.waitFor(login::isFinishing);
		assertEquals("密码已重置", toast());
		MelvitiaApp.getInstance().logout();

		// The old password must now be refused, while the new one logs in.
		LoginActivity old = openLogin("1");
		type(old, R.id.login_phone, mobile);
		type(old, R.id.login_pwd, "secret1");
		old.findViewById(R.id.login_button).performClick();
		Backend.waitFor(() -> "对不起,输入的密码有误!".equals(toast()));
		Backend.logIn(mobile, "second2");
		assertEquals(mobile, MelvitiaApp.getInstance().getUserModel().mobile);
	}

	@Test
	public void weChatLoginWithoutTheWeChatApp() {
		Backend.launchMain();
		LoginActivity login = openLogin("1");
		login.findViewById(R.id.wx_login_bt).performClick();
		assertEquals("你还未安装微信客户端", toast());
		assertFalse(login.isFinishing());

		// A refused WeChat-account login (here: no WeChat user id) keeps the login screen open.
		HashMap<String, String> noId = new HashMap<>();
		noId.put("nickname", "微信用户甲");
		((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).goWXLogin((LoginFragment) login.getCurrentFragment(), noId);
		Backend.waitFor(() -> "缺少微信用户标识".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(MelvitiaApp.getInstance().isLogin());

		Intent cancelled = new Intent(MelvitiaApp.getInstance(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_TYPE, 1).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
		// An entry activity started with these extras must finish at once and leave the user
		// logged out.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get();
		assertTrue(entry.isFinishing());
		assertFalse(MelvitiaApp.getInstance().isLogin());
	}
}
