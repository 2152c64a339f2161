/*
 * Robolectric jobs for month-card orders placed from the demo account or a new user: the delivery
 * plan and its price, the place-order page, paying by balance, cash on delivery, Alipay and
 * WeChat, the order list and its paging, the detail with auto-renewal and stopped days, and
 * settlement with refunds. Prices are kept in fen and turned into yuan text by yuan; the balance
 * is read as fen from the user model. Helpers chain one screen to the next: openPlan leads to
 * openPlace, which leads to order, and from the success page detail and settle go further. Each
 * step waits with await or Backend.waitFor until the expected fragment and its loaded text appear.
 * cell finds a day's cell on any of the calendars used here, laying the views out first so that
 * the grid has children.
 */
package com.melvitia.micro.me;

import static com.melvitia.micro.store.StoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.home.GoodsDetail;
import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.me.view.ApplicationDrawBackFragment;
import com.melvitia.micro.me.view.OrederItemView;
import com.melvitia.micro.shopcart.PayOrderSuccessFragment;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.PlaceMonthOrderFragment;
import com.melvitia.micro.store.monthOrderSelectTimeFragment;
import com.melvitia.micro.view.base.MelvitiaFragment;
import com.melvitia.micro.view.calendar.CalendarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Month-card orders (the demo account, product 201 at 5 yuan a day): plan, order, list, detail, stops, settling. */
@RunWith(RobolectricTestRunner.class)
public class MonthOrderJobsTest {
	/**
	 * The earliest day the plan accepts; the first job checks that the day before it is refused.
	 * It is the default first delivery day in every job.
	 */
	private static final LocalDate START = LocalDate.now().plusDays(2);

	@Test
	public void aWeekendPlanIsPricedAndPaidFromTheBalance() {
		MainActivity main = logIn();
		View plan = openPlan(main).getView();
		cell(plan, START.minusDays(1)).performClick();
		assertEquals("至少要提前两天订奶哦!!!", toast());
		// The refused pick left START in place, so sixty days end at START plus 59.
		plan.findViewById(R.id.sixty_day).performClick();
		assertEquals("结束时间：" + START.plusDays(59), text(plan, R.id.text_end_data)); // from the kept day
		LocalDate start = START.plusDays(1);
		cell(plan, start).performClick();
		assertEquals("起送时间:" + start, text(plan, R.id.text_notice));
		plan.findViewById(R.id.rb_weekday).performClick();
		plan.findViewById(R.id.sixty_day).performClick();
		// Counts Saturdays and Sundays among the 60 days from start. Sixty days are eight weeks
		// plus four days, so the count is 16 to 18; with 17, the price is 500 × 17 = 8500 fen,
		// "85.00".
		int days = 0;
		for (int i = 0; i < 60; i++) {
			DayOfWeek d = start.plusDays(i).getDayOfWeek();
			days += d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY ? 1 : 0;
		}
		assertEquals("订单总价:¥" + yuan(500 * days), text(plan, R.id.tv_order_price));
		// The confirm button acts on touches, not on clicks.
		tap(plan.findViewById(R.id.center_confirm));
		View v = await(main, PlaceMonthOrderFragment.class).getView();
		assertEquals(start.toString(), text(v, R.id.show_send_time));
		long due = 475 * days; // the balance pays 95%
		// With 17 weekend days, 475 × 17 = 8075 fen, shown as "¥80.75".
		assertEquals("¥" + yuan(due), text(v, R.id.total_pay_num));
		Backend.waitFor(() -> text(v, R.id.integral_switch).length() > 0);
		Matcher m = Pattern.compile("可用积分(\\d+)").matcher(text(v, R.id.integral_switch));
		if (m.find()) { // credits on and off again (they are the demo's, and other jobs spend them)
			v.findViewById(R.id.img_setup_open).performClick();
			// Credits are taken off one for one in fen, capped at the amount due: with 200 credits
			// and 8075 due, 7875 is left, "¥78.75".
			assertEquals("¥" + yuan(due - Math.min(Long.parseLong(m.group(1)), due)), text(v, R.id.total_pay_num));
			v.findViewById(R.id.img_setup_open).performClick();
			assertEquals("¥" + yuan(due), text(v, R.id.total_pay_num));
		}

		long balance = balance();
		v.findViewById(R.id.bt_confirm_pay).performClick();
		View done = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("余额支付", text(done, R.id.pay_way_actual));
		assertEquals("¥" + yuan(due), text(done, R.id.order_price_actual));
		// Paying from the balance takes exactly the amount due off the balance held in the user
		// model.
		assertEquals(balance - due, balance());
	}

	@Test
	public void cashOnDeliveryGoesThroughUnsettleableYetAndAlipayLeavesTheOrderUnpaid() {
		MainActivity main = logIn();
		View cash = order(main, R.id.hdfk);
		assertEquals("后付款", text(cash, R.id.pay_way_actual));
		// Thirty days at 500 fen make 15000 fen, "¥150.00".
		assertEquals("¥150.00", text(cash, R.id.order_price_actual));
		cash.findViewById(R.id.bt_show_order_detail).performClick();
		detail(main).findViewById(R.id.bt_close_goods).performClick();
		// Confirming the settlement while offline opens the settlement page with nothing loaded.
		Backend.offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick());
		View failed = await(main, DrawBackOrderFragment.class).getView();
		((EditText) failed.findViewById(R.id.edReason)).setText("搬家");
		tap(failed.findViewById(R.id.dbApply)); // nothing loaded to settle: the button does not answer
		Backend.waitFor(() -> true);
		assertTrue(main.getCurrentFragment() instanceof DrawBackOrderFragment);
		// A second settlement, made online, says the order cannot be settled before its first
		// delivery day and hides the apply button.
		View settle = settle(main, cash);
		assertEquals("当前订单不可退订结算，请在配送的第一天申请结算", text(settle, R.id.dbBalance));
		assertEquals(View.INVISIBLE, settle.findViewById(R.id.dbApply).getVisibility());

		cash.findViewById(R.id.bt_go_home).performClick();
		// "回首页" starts a new MainActivity, and the Alipay order is placed there.
		MainActivity again = Backend.next(main);
		View place = openPlace(again).getView();
		place.findViewById(R.id.rb_zfb).performClick();
		place.findViewById(R.id.bt_confirm_pay).performClick();
		View detail = detail(again);
		// The Alipay payment fails here, so the order is left unpaid and its state button leads to
		// PayWayFragment.
		assertEquals("支付失败", toast());
		assertEquals("待支付", text(detail, R.id.tv_status));
		detail.findViewById(R.id.bt_state).performClick();
		await(again, PayWayFragment.class);
	}

	@Test
	public void theListShowsAnUnpaidWeChatOrderOpensItAndPaysAndPages() {
		MainActivity main = Backend.launchMain();
		// A new user with one address, so the list holds only this user's orders.
		Backend.register("13915000001", "家", "121.4370,31.1885");
		Backend.monthOrders(5); // and one more below: two pages
		View place = openPlace(main).getView();
		place.findViewById(R.id.rb_wx).performClick();
		place.findViewById(R.id.bt_confirm_pay).performClick();
		Backend.waitFor(() -> "下单成功".equals(toast()));

		main.findViewById(R.id.main_tab_me).performClick();
		tap(await(main, MeFragment.class).getView().findViewById(R.id.month_order));
		await(main, MonthOrderPageContainer.class);
		// These jobs treat position 0 of the list as something other than an order, so a count
		// above one means at least one order has loaded.
		Backend.waitFor(() -> tab(main, 0) != null && rows(tab(main, 0)).getCount() > 1);
		MonthOrderListFragment tab = tab(main, 0);
		ListView rows = rows(tab);
		View row = rows.getAdapter().getView(1, null, rows); // the newest
		assertEquals("待支付", text(row, R.id.item_order_state));
		assertEquals("实际支付￥150.00", text(row, R.id.total_price));
		rows.performItemClick(row, 1, 0);
		// The order number is read from the row item and must match the number shown in the
		// detail.
		String no = ((OrederItemView) rows.getItemAtPosition(1)).getmOrder().order_no;
		assertEquals(no, text(detail(main), R.id.din_dan_hao_content));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the list, the row's button goes on to payment.
		row.findViewById(R.id.item_order_go_bt).performClick();
		await(main, PayWayFragment.class);

		assertEquals(1 + 5, rows.getCount()); // pages of 5
		// The offline pull fails; the next pull must fetch the sixth order, after which the count
		// is 1 + 6.
		Backend.offline(() -> tab.onPullUpToRefresh(null)); // the page that failed is asked again
		tab.onPullUpToRefresh(null);
		Backend.waitFor(() -> rows.getCount() > 1 + 5 || "已经加载所有数据".equals(toast()));
		assertEquals(1 + 6, rows.getCount());
	}

	@Test
	public void aCashOrdersDetailShowsItsDaysAndFactsTurnsAutoRenewOnAndStopsDaysPending() {
		MainActivity main = logIn();
		// the first day from START whose cell the day four weeks on, in the next month, shares
		LocalDate first = START;
		while (first.plusDays(28).getMonth() == first.getMonth() || first.withDayOfMonth(1).getDayOfWeek().getValue()
				!= first.plusDays(28).withDayOfMonth(1).getDayOfWeek().getValue() + 28 - first.lengthOfMonth()) {
			first = first.plusDays(1);
		}
		order(main, R.id.hdfk, first).findViewById(R.id.bt_show_order_detail).performClick();
		View v = detail(main);
		assertEquals("配送中", text(v, R.id.tv_status));
		assertEquals("去支付", text(v, R.id.bt_state));
		assertEquals("后付款", text(v, R.id.pay_way_content));
		// The delivery period runs for 30 days, from first to first plus 29.
		assertEquals(first + " 至 " + first.plusDays(29), text(v, R.id.pei_song_time_content));
		assertEquals("每日下午   (每天1份)", text(v, R.id.way01_content));
		v.findViewById(R.id.rl_how_to_show).performClick(); // unfolds the calendar
		assertEquals(View.INVISIBLE, mark(v, first.minusDays(1)));
		assertEquals(View.VISIBLE, mark(v, first));
		// Auto-renewal starts off; the button and the dialog's confirmation turn it on.
		assertEquals("已关闭自动续订功能", text(v, R.id.renewal_state));
		v.findViewById(R.id.bt_no_to_renewal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
		Backend.waitFor(() -> "已开启自动续订功能".equals(text(v, R.id.renewal_state)));

		v.findViewById(R.id.bt_return_of_goods).performClick();
		View stop = await(main, ApplicationDrawBackFragment.class).getView();
		// Submitting with no day picked is refused with a toast.
		stop.findViewById(R.id.submit).performClick();
		assertEquals("请选择要停送的日期", toast());
		GridView grid = stop.findViewById(R.id.widget_common_calendar_gv);
		Drawable.ConstantState unpicked = main.getDrawable(R.drawable.calendar_unselect).getConstantState();
		for (LocalDate day : new LocalDate[] { first, first.plusDays(28) }) { // one cell in two months
			View c = cell(stop, day);
			// Checking the second day's cell after the first was picked shows that the pick did
			// not carry over to the same cell in the next month.
			assertEquals(unpicked, c.findViewById(R.id.widget_comon_calendar_gridview_item_text).getBackground().getConstantState());
			grid.performItemClick(c, grid.getPositionForView(c), 0);
		}
		TextView month = stop.findViewById(R.id.widget_common_calendar_view_date);
		for (int fold = 0; fold < 2; fold++) { // folds the calendar and unfolds it: the month arrows come back
			month.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		View right = stop.findViewById(R.id.widget_common_calendar_view_right);
		assertTrue(right.getVisibility() == View.VISIBLE && right.isEnabled());
		((EditText) stop.findViewById(R.id.tv_reason_of_drawback)).setText("出差 一周");
		// Submitting returns to the order detail.
		stop.findViewById(R.id.submit).performClick();

		View back = detail(main);
		Backend.waitFor(() -> "申请停送中".equals(text(back, R.id.bt_return_of_goods))); // reloaded
		assertEquals("已开启自动续订功能", text(back, R.id.renewal_state));
		// Each stopped day shows "申请中", and the day after it still shows the delivery mark.
		for (LocalDate day : new LocalDate[] { first, first.plusDays(28) }) {
			TextView state = cell(back, day).findViewById(R.id.order_state);
			assertEquals("申请中", state.getText().toString());
			assertEquals(View.VISIBLE, state.getVisibility());
			assertEquals(View.VISIBLE, mark(back, day.plusDays(1)));
		}
		// The title has the form year-month with no zero padding; the left arrow is pressed until
		// it shows first's month.
		while (!(first.getYear() + "-" + first.getMonthValue()).equals(text(back, R.id.widget_common_calendar_view_date))) {
			back.findViewById(R.id.widget_common_calendar_view_left).performClick();
		}
		GridView days = back.findViewById(R.id.widget_common_calendar_gv);
		// The grid's child index of first's cell is kept, then the calendar turns back one month,
		// so the same child shows a day before the order, and its state text must be empty.
		int at = days.indexOfChild(cell(back, first));
		back.findViewById(R.id.widget_common_calendar_view_left).performClick(); // its cell shows a day before the order
		cell(back, first.minusMonths(1));
		assertEquals("", text(days.getChildAt(at), R.id.order_state));
		back.findViewById(R.id.bt_return_of_goods).performClick();
		// A second stop request is refused while the first is pending.
		assertEquals("您有正在申请的停送,审核后才能申请", toast());
	}

	@Test
	public void settlingAPrepaidOrderWithAReasonRefundsIt() {
		MainActivity main = logIn();
		long balance = balance();
		View v = settle(main, order(main, R.id.rb_balance));
		// A prepaid order's refund is the 95% paid from the balance: 15000 × 0.95 = 14250 fen,
		// "¥142.50".
		assertEquals("您是预付款客户，可申请退款¥142.50元", text(v, R.id.dbBalance));
		v.findViewById(R.id.dbApply).performClick();
		assertEquals("请输入退订原因！！！", toast());
		((EditText) v.findViewById(R.id.edReason)).setText("搬家 暂停订奶");
		v.findViewById(R.id.dbApply).performClick();
		View ok = await(main, DrawBackSucessFragment.class).getView();
		assertEquals("您的款项会在七个工作日内退还到您的支付卡上", text(ok, R.id.tvThank));

		ok.findViewById(R.id.dbReturnHome).performClick();
		MainActivity home = Backend.next(main);
		home.findViewById(R.id.main_tab_me).performClick();
		View me = await(home, MeFragment.class).getView();
		// After the refund the balance is back to its value before the order.
		Backend.waitFor(() -> ("基本余额:" + yuan(balance)).equals(text(me, R.id.me_account_balance_num)));
		tap(me.findViewById(R.id.month_order));
		// Tab 1 lists finished orders; the settled order is expected at position 1.
		Backend.waitFor(() -> tab(home, 1) != null && rows(tab(home, 1)).getCount() > 1);
		ListView rows = rows(tab(home, 1)); // 已完成, the newest first
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("关闭成功", text(row, R.id.item_order_state));
		rows.performItemClick(row, 1, 0);
		assertEquals("申请关闭成功", text(detail(home), R.id.tv_status));
	}

	private static MainActivity logIn() {
		MainActivity main = Backend.launchMain();
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
		return main;
	}

	/** Home's month product (the address picked on the way), its detail, "立即购买": the plan. */
	private static monthOrderSelectTimeFragment openPlan(MainActivity main) {
		// The first home product is picked; if an address page comes up first, the first address
		// is chosen and the product is picked again from home.
		HomeFragment home = await(main, HomeFragment.class);
		ListView top = home.getView().findViewById(R.id.lv_active_goods);
		Backend.waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() > 0);
		top.performItemClick(null, 0, 0);
		Backend.waitFor(() -> main.getCurrentFragment() != home && main.getCurrentFragment().getView() != null);
		if (main.getCurrentFragment() instanceof FixedPositionFragment) {
			ListView addresses = main.getCurrentFragment().getView().findViewById(R.id.list_view_address);
			Backend.waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
			addresses.performItemClick(null, 0, 0);
			await(main, HomeFragment.class);
			top.performItemClick(null, 0, 0);
		}
		View detail = await(main, GoodsDetail.class).getView();
		Backend.waitFor(() -> text(detail, R.id.month_detail_goods_name).length() > 0);
		detail.findViewById(R.id.goods_add_to_shopping_imt).performClick();
		// The buy popup is taken from the application's shadow, and its button text is checked
		// before it is pressed.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("立即购买", text(popup, R.id.bt_buy_current));
		popup.findViewById(R.id.bt_buy_current).performClick();
		return await(main, monthOrderSelectTimeFragment.class);
	}

	/** The plan as it comes (every day, afternoons, 30 days from the day after tomorrow), confirmed. */
	private static PlaceMonthOrderFragment openPlace(MainActivity main) {
		return openPlace(main, START);
	}

	/** The plan as it comes, but for its first day, confirmed. */
	private static PlaceMonthOrderFragment openPlace(MainActivity main, LocalDate start) {
		// The chosen start day is picked on the plan, which is then confirmed by a touch. The wait
		// for the credits text means the place page has loaded its prices.
		View plan = openPlan(main).getView();
		cell(plan, start).performClick();
		tap(plan.findViewById(R.id.center_confirm));
		PlaceMonthOrderFragment place = await(main, PlaceMonthOrderFragment.class);
		Backend.waitFor(() -> text(place.getView(), R.id.integral_switch).length() > 0);
		return place;
	}

	/** Places that plan paid the given way: the success page. */
	private static View order(MainActivity main, int payWay) {
		return order(main, payWay, START);
	}

	private static View order(MainActivity main, int payWay, LocalDate start) {
		// The pay way is selected by its radio id before paying, and the success page is returned.
		View place = openPlace(main, start).getView();
		place.findViewById(payWay).performClick();
		place.findViewById(R.id.bt_confirm_pay).performClick();
		return await(main, PayOrderSuccessFragment.class).getView();
	}

	private static View detail(MainActivity main) {
		View v = await(main, MonthCardOlderFragment.class).getView();
		// Status text means the detail has loaded.
		Backend.waitFor(() -> text(v, R.id.tv_status).length() > 0);
		return v;
	}

	/** From the success page: the detail, "结算退订", confirmed: the settlement. */
	private static View settle(MainActivity main, View success) {
		// Opens the detail from the success page, asks to close the order, confirms the dialog,
		// and waits for the refund text.
		success.findViewById(R.id.bt_show_order_detail).performClick();
		detail(main).findViewById(R.id.bt_close_goods).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
		View v = await(main, DrawBackOrderFragment.class).getView();
		Backend.waitFor(() -> text(v, R.id.dbBalance).length() > 0);
		return v;
	}

	/** The month-order list of tab 0 (配送中) or 1 (已完成). */
	private static MonthOrderListFragment tab(MainActivity main, int index) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			// Thanks to &&, index is counted down only for list fragments that have a view: with
			// index 1, the first such fragment takes it to 0 and the second one is returned.
			if (f instanceof MonthOrderListFragment && f.getView() != null && index-- == 0) {
				return (MonthOrderListFragment) f; // the tabs are added in order
			}
		}
		return null;
	}

	private static ListView rows(Fragment f) {
		// The plain ListView inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.month_order_list)).getRefreshableView();
	}

	/** A day's cell on the screen's calendar, turned on a month when needed. */
	private static View cell(View screen, LocalDate day) {
		GridView grid = screen.findViewById(R.id.widget_common_calendar_gv);
		for (int turn = 0; turn < 2; turn++) {
			View root = screen.getRootView();
			// Measuring and laying out at 480×800 gives the grid children to return.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			for (int i = 0; i < grid.getCount(); i++) {
				Object item = grid.getItemAtPosition(i); // the start picker's items are twins of the others
				CalendarItem it = item instanceof CalendarItem ? (CalendarItem) item : null;
				com.melvitia.micro.view.noChangeCalendar.CalendarItem twin = it == null
						? (com.melvitia.micro.view.noChangeCalendar.CalendarItem) item : null;
				Calendar c = it != null ? it.calendar : twin.calendar;
				// Only items with monthPos 0 match, and only month and day are compared, not the
				// year.
				if ((it != null ? it.monthPos : twin.monthPos) == 0 && c.get(Calendar.MONTH) + 1 == day.getMonthValue()
						&& c.get(Calendar.DAY_OF_MONTH) == day.getDayOfMonth()) {
					// Child indexes count from the first visible position.
					return grid.getChildAt(i - grid.getFirstVisiblePosition());
				}
			}
			// If the day was not found, the calendar turns forward one month; a second miss fails.
			screen.findViewById(R.id.widget_common_calendar_view_right).performClick();
		}
		throw new AssertionError("no cell for " + day);
	}

	/** Whether a day shows the delivery mark. */
	private static int mark(View screen, LocalDate day) {
		// Returns the visibility of the day's text view, which is what the jobs check as the
		// delivery mark.
		return cell(screen, day).findViewById(R.id.widget_comon_calendar_gridview_item_text).getVisibility();
	}

	/** Command widgets act on the touch, not on a click. */
	private static void tap(View view) {
		// The raw down and up events reach widgets that act on touches.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static long balance() {
		// The balance text is parsed as a whole number of fen.
		return Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance);
	}

	private static String yuan(long fen) {
		// 14250 becomes "142.50" and 5 becomes "0.05".
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	private static <T extends MelvitiaFragment> T await(MainActivity main, Class<T> type) {
		// Waits until the fragment on top has the given type and a view.
		Backend.waitFor(() -> type.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
		return type.cast(main.getCurrentFragment());
	}
}
