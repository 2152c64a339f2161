/*
 * Robolectric jobs for the "me" tab: what it shows before and after an account is registered,
 * where each entry leads, the nickname and camera-avatar changes, logging out, and the push
 * receiver. Each job starts the app through Backend and moves only after Backend.waitFor has seen
 * the expected state. The small helpers find views in the fragment on top, deliver raw touches,
 * press back and ask the image server whether an upload exists.
 */
package com.melvitia.micro.me;

import static com.melvitia.micro.login.LoginJobsTest.tab;
import static com.melvitia.micro.store.StoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.login.LoginJobsTest;
import com.melvitia.micro.login.ModifyNickNameFragment;
import com.melvitia.micro.model.UserModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.alipay.ServiceMessage;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The "me" tab, "my information" (nickname, avatar, logout) and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/** A view of the screen on top (the "me" tab and the screens it opens share ids). */
	private static View view(MainActivity main, int id) {
		// Searching only the current fragment's view resolves an id in the screen on top rather
		// than in a fragment left beneath it.
		return main.getCurrentFragment().getView().findViewById(id);
	}

	/** A finger down and up on a view that reacts to touches (the fragments' widgets). */
	private static void touch(View v) {
		// Both events share one time and the point (1,1), which lies inside the view, so widgets
		// that act on touches see a complete press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Backend.waitFor(() -> true);
	}

	/** Whether the replacement serves this uploaded picture. */
	private static boolean stored(String name) {
		try {
			// A null name gives false, so a wait on this keeps polling until the user model names
			// a head image; an HTTP 200 for the image URL plus that name counts as stored.
			return name != null && ((HttpURLConnection) new URL(ConstData.IMAGE_URL + name).openConnection())
					.getResponseCode() == 200;
		} catch (java.io.IOException e) {
			// The method declares no checked exceptions, so an I/O failure is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static void pressBack(MainActivity main) {
		// The key goes straight to the activity's onKeyDown, so its own back handling runs; the
		// jobs rely on it to return to the previous fragment.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Backend.waitFor(() -> true);
	}

	/** A new user, logged in, on the "me" tab of a new start of the app. */
	private static MainActivity meTabOfANewUser() {
		// The app is started, an account is registered, and the app is started again, so the "me"
		// tab comes from a fresh start with the new user logged in.
		Backend.launchMain();
		LoginJobsTest.register();
		MainActivity main = (MainActivity) Backend.launch();
		tab(main, R.id.main_tab_me);
		return main;
	}

	@Test
	public void meTabShowsTheAccountAndOpensEachEntry() {
		MainActivity main = Backend.launchMain();
		tab(main, R.id.main_tab_me);
		// With no one logged in, the login prompt shows and the account block is gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logined_view).getVisibility());

		main.findViewById(R.id.go_regiest_button).performClick();
		LoginActivity page = Backend.next(main);
		String mobile = LoginJobsTest.newMobile();
		LoginJobsTest.confirmWithCode(Backend.start(), page, mobile, "secret1");
		Backend.waitFor(page::isFinishing);
		// Switching to home and back makes the "me" tab show the account that has just been
		// registered.
		tab(main, R.id.main_tab_home);
		tab(main, R.id.main_tab_me);
		TextView balance = (TextView) main.findViewById(R.id.me_account_balance_num);
		Backend.waitFor(() -> "基本余额:0.00".equals(balance.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.logined_view).getVisibility());
		// The default name is "用户" followed by the mobile from index 7 on: the last four digits of
		// an eleven-digit number.
		assertEquals("用户" + mobile.substring(7), ((TextView) main.findViewById(R.id.me_name)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.me_integral_num)).getText().toString());
		// A positive count with no leading zero, followed by "张".
		assertTrue(((TextView) main.findViewById(R.id.me_coupon_num)).getText().toString().matches("[1-9]\\d*张"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.notice_red_point).getVisibility());

		// taps[i] is expected to open opens[i]; the two arrays must stay the same length and in
		// the same order.
		int[] taps = { R.id.me_head_img, R.id.msg_icon, R.id.me_manage_receive_address, R.id.me_account_balance,
				R.id.me_coupon, R.id.me_help, R.id.me_about, R.id.feed_back, R.id.me_exchange };
		Class<?>[] opens = { MeInformetionFragment.class, MessageFragment.class, ManageAddressFragment.class,
				AccountBalance.class, CouponFragment.class, WebViewFragment.class, WebViewFragment.class,
				WebViewFragment.class, ExchangeProductListFragment.class };
		for (int i = 0; i < taps.length; i++) {
			view(main, taps[i]).performClick();
			Backend.waitFor(() -> true);
			assertEquals(opens[i], main.getCurrentFragment().getClass());
			// Each entry must return to MeFragment, because the next tap looks for its view on the
			// "me" tab.
			pressBack(main);
			assertTrue(main.getCurrentFragment() instanceof MeFragment);
		}
		// The order entries react to touches rather than to performClick.
		touch(view(main, R.id.me_general_order));
		assertTrue(main.getCurrentFragment() instanceof CommOrderFragment);
		pressBack(main);
		View month = view(main, R.id.month_order); // a press that the scrolling page takes over leaves no pressed look
		month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// After a down followed by a cancel, the background must still be the plain theme white.
		assertEquals(main.getColor(R.color.theme_white), ((ColorDrawable) month.getBackground()).getColor());
		touch(month);
		assertTrue(main.getCurrentFragment() instanceof MonthOrderPageContainer);
	}

	@Test
	public void myInformationChangesTheNicknameAndTheAvatar() throws Exception {
		MainActivity main = meTabOfANewUser();
		view(main, R.id.me_head_img).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof MeInformetionFragment);

		view(main, R.id.nick_name).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof ModifyNickNameFragment);
		((EditText) view(main, R.id.edit_nik_name)).setText("小白");
		touch(view(main, R.id.title_right_menu_text));
		Backend.waitFor(() -> main.getCurrentFragment() instanceof MeInformetionFragment);
		assertEquals("小白", ((TextView) view(main, R.id.nick_name)).getText().toString());

		// The camera: it writes its picture where the app asked, and answers OK.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		view(main, R.id.me_head_img).performClick();
		shadowOf(MelvitiaApp.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_pai_zhao).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 1200×900 JPEG is written to the exact path named in the capture intent's output extra.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The result carries no data, so the app has to read the picture from the output it chose
		// itself.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The upload is complete once the user model's head_image names a picture the image URL
		// serves.
		Backend.waitFor(() -> stored(MelvitiaApp.getInstance().getUserModel().head_image));
		// A new start reads the user back from the preferences; the "me" tab then shows the upload.
		MelvitiaApp.getInstance().setUserModel(new UserModel());
		MelvitiaApp.getInstance().onCreate();
		MainActivity again = (MainActivity) Backend.launch();
		tab(again, R.id.main_tab_me);
		ImageView head = (ImageView) again.findViewById(R.id.me_head_img);
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Volley's image replies come late
			// The loop ends once the avatar bitmap is 612 pixels wide, when the served picture has
			// replaced whatever was shown before.
			return ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 612;
		});
		assertEquals("小白", ((TextView) again.findViewById(R.id.me_name)).getText().toString());
	}

	@Test
	public void logOutFromMyInformation() {
		MainActivity main = meTabOfANewUser();
		view(main, R.id.me_head_img).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof MeInformetionFragment);
		// logged out on another phone first: a nickname change is refused, and says why
		view(main, R.id.nick_name).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof ModifyNickNameFragment);
		// A one-element array lets the callback lambda store its message.
		ServiceMessage[] out = new ServiceMessage[1];
		((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).userHandle(m -> out[0] = m,
				MelvitiaApp.getInstance().getUserModel(), UserService.CMD_LOGOUT);
		Backend.waitFor(() -> out[0] != null);
		((EditText) view(main, R.id.edit_nik_name)).setText("小黑");
		touch(view(main, R.id.title_right_menu_text));
		// The nickname change is refused with the expired-login toast, and the screen stays on the
		// nickname editor.
		Backend.waitFor(() -> "登录已过期,请重新登录".equals(toast()));
		assertTrue(main.getCurrentFragment() instanceof ModifyNickNameFragment);
		pressBack(main);

		// Logging out returns to MeFragment, shows "退出成功", clears the login state and brings back
		// the login prompt.
		view(main, R.id.bt_login_out).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof MeFragment);
		assertEquals("退出成功", toast());
		assertFalse(MelvitiaApp.getInstance().isLogin());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_layout).getVisibility());
	}

	@Test
	public void pushKeepsTheRegistrationIdAndAnOpenedNotificationShowsTheMeTab() {
		Backend.launchMain();
		MelvitiaApp app = MelvitiaApp.getInstance();
		// The broadcast is limited to the app's own package so that its push receiver gets it; the
		// registration id must end up in getJPush_key.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "push-id-12").setPackage(app.getPackageName()));
		Backend.waitFor(() -> "push-id-12".equals(app.getJPush_key()));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).setPackage(app.getPackageName()));
		Backend.waitFor(() -> true);
		// Opening a notification makes the receiver start MainActivity with the extra "command"
		// set to 2.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("command", 0));
		// An activity built from that intent must settle on MeFragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof MeFragment);
	}
}
