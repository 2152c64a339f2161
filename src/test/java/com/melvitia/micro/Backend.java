package com.melvitia.micro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceCallBack;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.server.ShopServer;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: the backend replacement in-process (one per test class loader, on a free port), the
 * app pointed at it, and the main looper run while its answers arrive.
 */
public final class Backend {
	/** A fix beside the first office of the data file: "lng,lat,city,district,province,address". */
	public static final String LOCATION = "121.4370,31.1885,上海市,徐汇区,上海市,漕溪北路90号";
	/** The demo account of the data file (a balance, credits and one address). */
	public static final String MOBILE = "13800000001", PASSWORD = "123456";
	private static ShopServer server;
	private static MelvitiaApp lastApp;

	private Backend() {
	}

	/** Starts the replacement unless the system property server.url names a running one. */
	public static ShopServer start() {
		String url = System.getProperty("server.url");
		if (url == null && server == null) {
			try {
				server = ShopServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// The app of an earlier test must not answer into this one: its requests are dropped.
		if (lastApp != null && lastApp != MelvitiaApp.getInstance()) {
			lastApp.getRequestQueue().cancelAll(request -> true);
			lastApp.getRequestQueue().stop();
			// Its animations lost their frames with the looper's reset; while they are held, the
			// animation library schedules no frames for this test's.
			ValueAnimator.clearAllAnimations();
		}
		lastApp = MelvitiaApp.getInstance();
		ConstData.REQUEST_URL = url != null ? url : server.url();
		if (System.getProperty("qiniu.up") == null || server != null) {
			System.setProperty("qiniu.up", server != null ? server.uploadUrl() : url + "upload");
		}
		if (System.getProperty("baidu.location") == null) {
			System.setProperty("baidu.location", LOCATION);
		}
		return server;
	}

	/** Runs the main looper until done says so; Volley's answers arrive on it from its threads. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the activity starts another one (its delayed posts run too), and starts that. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		try {
			Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app started as a user starts it: the launcher activity, then what it opens. */
	public static Activity launch() {
		start();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what earlier steps started is not what this launch shows
		}
		return next(Robolectric.buildActivity(LoadingActivity.class).setup().get());
	}

	/** Logs in on the login screen, as a user does, and waits until it closes. */
	public static void logIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor(login::isFinishing);
	}

	/**
	 * Registers the mobile on the register screen, as the "me" tab opens it, waits until it closes, and
	 * saves the addresses ("name", "lng,lat", ...) through the app's address service.
	 */
	public static void register(String mobile, String... addresses) {
		Bundle type = new Bundle();
		type.putString("type", "2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("bundle", type);
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.login_phone)).setText(mobile);
		page.findViewById(R.id.bt_send_valid).performClick();
		waitFor(() -> start().smsCode(mobile) != null);
		((EditText) page.findViewById(R.id.yan_zheng_ma)).setText(start().smsCode(mobile));
		((EditText) page.findViewById(R.id.login_pwd)).setText(PASSWORD);
		page.findViewById(R.id.login_confirm).performClick();
		waitFor(page::isFinishing);
		for (int i = 0; i < addresses.length; i += 2) {
			LocationdetaiModel a = new LocationdetaiModel();
			a.consignee = addresses[i];
			a.contact_phone = mobile;
			a.consignee_sex = "1";
			a.consignee_area = "上海市";
			a.consignee_address = addresses[i] + "家";
			a.longitude = addresses[i + 1].split(",")[0];
			a.latitude = addresses[i + 1].split(",")[1];
			call(c -> ((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).AddReceiveAddress(c, a));
		}
	}

	/** Calls the app's service and waits for its answer. */
	public static Object call(Consumer<ServiceCallBack> request) {
		ServiceMessage[] got = new ServiceMessage[1];
		request.accept(m -> got[0] = m);
		waitFor(() -> got[0] != null);
		return got[0].content;
	}

	/** Does the step with the network down, until the app shows (a toast) that its request failed. */
	public static void offline(Runnable step) {
		String up = ConstData.REQUEST_URL;
		int shown = ShadowToast.shownToastCount();
		ConstData.REQUEST_URL = "http://127.0.0.1:1/";
		step.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		ConstData.REQUEST_URL = up;
	}

	/**
	 * Places n cash month orders (product 201 daily for 30 days from the day after tomorrow) at the
	 * logged-in user's first address through the app's order service, as the order screen sends them.
	 */
	public static void monthOrders(int n) {
		LocationdetaiModel a = ((ApiAdressListModel) call(c -> ((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER))
				.getAddressList(c))).data.get(0);
		ComplexPlayOrderData order = new ComplexPlayOrderData();
		order.office_id = a.office_id;
		order.address_id = a.id;
		order.order_type = "1";
		order.pay_method = "2";
		order.advance_date = LocalDate.now().plusDays(2).toString();
		order.order_days = "30";
		SimpleOrderProductModel milk = new SimpleOrderProductModel();
		milk.product_id = "201";
		milk.quantity = 1;
		order.products = List.of(milk);
		for (int i = 0; i < n; i++) {
			call(c -> ((AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT)).makeOrder(c, order));
		}
	}

	/** Launches and goes on past the welcome screen to the main screen, once home's index has arrived. */
	public static MainActivity launchMain() {
		Activity shown = launch();
		if (shown instanceof WelcomeActivity) {
			shown.findViewById(R.id.welcome_start).performClick();
			shown = next(shown);
		}
		MainActivity main = (MainActivity) shown;
		waitFor(() -> MelvitiaApp.getInstance().getDeliveryRule() != null); // home's index has arrived
		return main;
	}
}
