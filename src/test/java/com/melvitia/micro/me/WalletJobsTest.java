/*
 * Drives the wallet, recharge records, recharge, coupon and message screens of the me tab under
 * Robolectric and checks them against the replacement behind Backend. Tests either log in as the
 * demo account or register a new user, so balances and lists start from what a new account has.
 * register draws a new mobile number from the shared counter users. Lists are paged by pull, which
 * drags a PullToRefreshListView down at its top or up at its end, and Backend.offline makes one
 * such pull fail so the next pull can be checked. Counts written 1 + n include the pull indicator
 * at position 0.
 */
package com.melvitia.micro.me;

import static com.melvitia.micro.store.StoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The wallet, records, recharge, coupon and message jobs of the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	/**
	 * Shared by the tests of this class, so each register call gets its own number: the first
	 * gives 13913000001, the second 13913000002.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	@Test
	public void walletShowsTheBalanceAndTheOfficesRechargeRules() {
		MainActivity main = Backend.launchMain();
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
		// Read from the server before the screen opens, so the amount shown is compared with the
		// stored one.
		String balance = serverBalance();
		open(main, R.id.me_account_balance);
		TextView rules = main.findViewById(R.id.chargeDiscount);
		// The rules are checked only once they are visible, and the three lines must appear in
		// this order.
		Backend.waitFor(() -> rules.getVisibility() == View.VISIBLE);
		assertEquals("¥" + balance, text(main, R.id.current_price));
		assertTrue(rules.getText().toString(), rules.getText().toString()
				.contains("充值¥100元,赠送¥10元余额！\n充值¥300元,赠送¥40元余额！\n充值¥500元,赠送¥50元优惠券！"));
	}

	@Test
	public void recordsPageUpForMoreAndReloadOnPullDown() {
		MainActivity main = Backend.launchMain();
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
		open(main, R.id.me_account_balance);
		main.findViewById(R.id.go_recharge).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.lvChargeCash) != null);
		PullToRefreshListView view = main.findViewById(R.id.lvChargeCash);
		ListView list = view.getRefreshableView();
		// First page: the indicator plus ten records.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
		// The failed pull up leaves the list as it was; the loop below then asks for the same page
		// again.
		Backend.offline(() -> pull(view, false)); // the page that failed is asked again
		int rows;
		// Pulls up until a pull adds no rows. Each wait ends when rows arrive or the no-more toast
		// shows, and rows then holds the final count.
		do {
			rows = list.getAdapter().getCount();
			pull(view, false);
			int before = rows;
			Backend.waitFor(() -> list.getAdapter().getCount() > before || "没有更多数据了...".equals(toast()));
		} while (list.getAdapter().getCount() > rows);
		// At least twelve records, so more than one page was loaded; the last row is the oldest
		// record.
		assertTrue(rows >= 1 + 12);
		View oldest = list.getAdapter().getView(rows - 1, null, list);
		assertEquals("2025-01-05 11:03:44 充值 1800.00", text(oldest, R.id.tvChargeDate) + " "
				+ text(oldest, R.id.tvTime) + " " + text(oldest, R.id.tvType) + " " + text(oldest, R.id.tvPrice));

		// A failed refresh, then a pull up: the list goes back to its first ten records instead of
		// growing, and a later refresh that works gives the same ten.
		Backend.offline(() -> pull(view, true));
		pull(view, false); // the refresh that failed is asked again, not its second page
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
		pull(view, true);
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
	}

	@Test
	public void rechargeChecksTheAmountAndBothPayWaysLeaveTheBalanceUnpaid() {
		MainActivity main = Backend.launchMain();
		register(main);
		open(main, R.id.me_account_balance);
		// A new user starts with a zero balance.
		assertEquals("¥0.00", text(main, R.id.current_price));
		main.findViewById(R.id.chargeBalance).performClick();
		Backend.waitFor(() -> text(main, R.id.balance_name_desc).contains("充值¥300元"));
		View confirm = main.findViewById(R.id.confirm_to_chage);
		EditText amount = main.findViewById(R.id.et_rechagge_num);
		// Zero is refused with a toast; an empty amount also shows exactly one toast, whose text
		// is not checked.
		amount.setText("0");
		confirm.performClick();
		assertEquals("请输入正确充值金额！！！", toast());
		amount.setText("");
		int shown = ShadowToast.shownToastCount();
		confirm.performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());

		// The log is cleared so that only this attempt's lines are searched; the default pay way
		// must log a prepay id under the tag orion.
		ShadowLog.clear();
		amount.setText("12.5");
		confirm.performClick();
		Backend.waitFor(() -> ShadowLog.getLogsForTag("orion").stream().anyMatch(l -> l.msg.contains("prepayid=wxR")));
		// The other pay way ends with the failure toast, and neither attempt credits the balance,
		// which stays 0.00 on the server.
		main.findViewById(R.id.rb_zfb).performClick();
		confirm.performClick();
		Backend.waitFor(() -> "支付失败".equals(toast()));
		assertEquals("0.00", serverBalance());
	}

	@Test
	public void couponsListForTheOfficeAndCodesRedeemOnce() {
		MainActivity main = Backend.launchMain();
		register(main);
		open(main, R.id.me_coupon);
		PullToRefreshListView view = main.findViewById(R.id.coupon_list);
		ListView list = view.getRefreshableView();
		// A new user sees two coupons below the indicator.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		// Redeeming adds a third coupon at position 3, the end of the list; the same code in upper
		// case is then refused as already redeemed, and an unknown code as invalid.
		assertEquals("兑换成功", redeem(main, "xuhui2"));
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 3);
		assertEquals("满0元可用", text(list.getAdapter().getView(3, null, list), R.id.coupon_rule));
		assertEquals("您已兑换过该优惠码", redeem(main, "XUHUI2"));
		assertEquals("优惠码无效", redeem(main, "NO-SUCH"));
		// A pull up past the last coupon only shows the all-loaded toast.
		pull(view, false);
		Backend.waitFor(() -> "已加载所有优惠券".equals(toast()));
	}

	@Test
	public void messagesListAndALongOneFoldsAndUnfolds() {
		MainActivity main = Backend.launchMain();
		register(main);
		main.findViewById(R.id.msg_icon).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.note_list) != null);
		PullToRefreshListView view = main.findViewById(R.id.note_list);
		ListView list = view.getRefreshableView();
		// A new user has one message, the welcome.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("欢迎加入", text(row, R.id.msg_head));
		// turn_down shows the long layout and hides the short one, and turn_up reverses both on
		// the same row view.
		row.findViewById(R.id.turn_down).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_msg_long).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.rl_msg_short).getVisibility());
		row.findViewById(R.id.turn_up).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.rl_msg_long).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_msg_short).getVisibility());
		pull(view, false);
		Backend.waitFor(() -> "没有更多数据了...".equals(toast()));
	}

	@Test
	public void messagesPageOnPastAFailedPullUpAndAFailedRefresh() {
		MainActivity main = Backend.launchMain();
		Backend.register("13916000001", "家", "121.4370,31.1885");
		Backend.monthOrders(10); // a message each, and the welcome: two pages
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.msg_icon) != null);
		main.findViewById(R.id.msg_icon).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.note_list) != null);
		PullToRefreshListView view = main.findViewById(R.id.note_list);
		ListView list = view.getRefreshableView();
		// The first page of ten; the welcome is the eleventh message.
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
		// A failed pull up, then one that works and adds the eleventh message.
		Backend.offline(() -> pull(view, false));
		pull(view, false);
		Backend.waitFor(() -> list.getAdapter().getCount() == 1 + 11);
		// The count moves from 1 + 11 back to 1 + 10, so the wait is on any change and the
		// assertion checks the exact count.
		Backend.offline(() -> pull(view, true));
		pull(view, false); // the refresh that failed is asked again: the first page replaces the list
		Backend.waitFor(() -> list.getAdapter().getCount() != 1 + 11);
		assertEquals(1 + 10, list.getAdapter().getCount());
	}

	// ---- helpers ----

	private static void open(MainActivity main, int row) {
		// The me tab is shown first because the row can only be found once the tab's view is in
		// place.
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		Backend.waitFor(() -> true);
	}

	/** Registers a new user from the "me" tab, and shows the tab again. */
	private static void register(MainActivity main) {
		// Fills the register form: phone, then send code, then the password and the code that the
		// replacement recorded for that mobile, read through Backend.start().
		String mobile = String.format("1391300%04d", users.incrementAndGet());
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.go_regiest_button) != null);
		main.findViewById(R.id.go_regiest_button).performClick();
		Activity login = Backend.next(main);
		((EditText) login.findViewById(R.id.login_phone)).setText(mobile);
		login.findViewById(R.id.bt_send_valid).performClick();
		Backend.waitFor(() -> Backend.start().smsCode(mobile) != null);
		((EditText) login.findViewById(R.id.login_pwd)).setText("abc123");
		((EditText) login.findViewById(R.id.yan_zheng_ma)).setText(Backend.start().smsCode(mobile));
		login.findViewById(R.id.login_confirm).performClick();
		// Done once the login activity is finishing; switching to home and back to me shows the
		// tab for the new user.
		Backend.waitFor(login::isFinishing);
		main.findViewById(R.id.main_tab_home).performClick();
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> true);
	}

	private static String redeem(Activity a, String code) {
		((EditText) a.findViewById(R.id.coupon_code)).setText(code);
		// The toast count is taken before the click, so a toast that repeats an earlier text still
		// counts as new; the text is read through StoreJobsTest.toast.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(R.id.coupon_submit).performClick();
		Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	/** The balance that the replacement holds for the logged-in user, in yuan with two places. */
	private static String serverBalance() {
		// A one-element array lets the callback set the result. The balance comes as a whole
		// number of hundredths: for example, "1250" gives "12.50".
		String[] balance = new String[1];
		((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).getUserInfo(msg -> balance[0]
				= ((ApiUserModel) msg.content).data.balance);
		Backend.waitFor(() -> balance[0] != null);
		return String.format("%.2f", Long.parseLong(balance[0]) / 100.0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the last toast shown (the app's toasts show it in their own view). */

	/** A finger pulls the list down at its top, or up at its end, and lets go. */
	private static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		// Ten scrolls of 1000 pixels, toward the top for a pull down and toward the end for a pull
		// up, bring the list to that end; idling for 100 ms lets it settle.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(down ? -1000 : 1000);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The drag covers 600 pixels from y 300, to 900 for down or to -300 for up, in five moves
		// 10 ms apart: for down they reach 420, 540, 660, 780 and 900, and the release comes at 60
		// ms.
		float from = 300, to = down ? 900 : -300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					from + (to - from) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
	}
}
