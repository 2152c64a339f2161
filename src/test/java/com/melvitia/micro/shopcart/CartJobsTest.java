/*
 * Drives the cart screen, the pay-later path through PayWayFragment, the success page and WeChat's
 * result activity under Robolectric, starting each test from the logged-in store that
 * StoreJobsTest.store opens. The tests reach every screen through clicks and taps, and they wait
 * with await and Backend.waitFor before reading each fragment's view. Expected totals are worked
 * out in fen from the stock, the calendar and the user's balance, and then compared with the shown
 * text. The private helpers call the product service directly, either to read a stock or to place
 * an order outside the UI that lowers that stock.
 */
package com.melvitia.micro.shopcart;

import static com.melvitia.micro.store.StoreJobsTest.await;
import static com.melvitia.micro.store.StoreJobsTest.cart;
import static com.melvitia.micro.store.StoreJobsTest.emptyCart;
import static com.melvitia.micro.store.StoreJobsTest.order;
import static com.melvitia.micro.store.StoreJobsTest.plus;
import static com.melvitia.micro.store.StoreJobsTest.row;
import static com.melvitia.micro.store.StoreJobsTest.store;
import static com.melvitia.micro.store.StoreJobsTest.tap;
import static com.melvitia.micro.store.StoreJobsTest.text;
import static com.melvitia.micro.store.StoreJobsTest.texts;
import static com.melvitia.micro.store.StoreJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.home.GoodsDetail;
import com.melvitia.micro.me.MonthCardOlderFragment;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.api.ApiProductStocks;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.store.PlaceAnOrderFragment;
import com.melvitia.micro.store.PlaceMonthOrderFragment;
import com.melvitia.micro.store.SelectCouponFragnemt;
import com.melvitia.micro.store.monthOrderSelectTimeFragment;
import com.melvitia.micro.utils.CommonUtil;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cart, paying an order later (PayWayFragment), the success page and WeChat's result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CartJobsTest {

	@Test
	public void theCartCountsChecksDeletesAndChecksOutAgainstStockAndTheDeliveryRule() {
		MainActivity main = store();
		// The cart service's observer count before the cart opens, kept so the test can check
		// later that closing the cart screen returns it to this number.
		int listening = cart().countObservers();
		// The cart is emptied first, so the two rows and the totals below come only from the two
		// plus calls.
		emptyCart(main);
		plus(main, "低脂牛奶");
		plus(main, "全麦面包");
		main.findViewById(R.id.main_tab_cart).performClick();
		View cart = await(main, ShopcartFragment.class).getView();
		ListView rows = cart.findViewById(R.id.shop_cart_list);
		Backend.waitFor(() -> rows.getChildCount() == 2);
		assertEquals(List.of("低脂牛奶", "全麦面包"), texts(rows, R.id.item_order_goods_name));
		// From 17.50, and from 12.00 left after milk is unchecked below, milk costs 5.50 and bread
		// costs 12.00.
		assertEquals("17.50", text(cart, R.id.shopping_total_num));
		assertEquals("部分商品余额支付享9.5折优惠", text(cart, R.id.shopDisDesc));

		View bread = row(rows, "全麦面包"), milk = row(rows, "低脂牛奶");
		bread.findViewById(R.id.item_grid_view_sub).performClick(); // plus
		assertEquals("2", text(bread, R.id.item_grid_view_shop_num));
		// Two breads at 12.00 plus one milk at 5.50 gives 24.00 + 5.50 = 29.50.
		assertEquals("29.50", text(cart, R.id.shopping_total_num));
		// The badge counts units, not rows: two breads plus one milk is 3.
		assertEquals(3, MainActivity.num);
		bread.findViewById(R.id.item_grid_view_add).performClick(); // minus
		assertEquals("17.50", text(cart, R.id.shopping_total_num));
		milk.findViewById(R.id.goods_is_check).performClick();
		// With milk unchecked, only the checked bread counts toward the total: 12.00.
		assertEquals("12.00", text(cart, R.id.shopping_total_num));
		assertEquals("全选", text(cart, R.id.select_all_or_none));
		// The select-all control checks every row again, so the total goes back to 17.50 and the
		// label switches back.
		cart.findViewById(R.id.shopping_select).performClick();
		assertEquals("全不选", text(cart, R.id.select_all_or_none));
		assertEquals("17.50", text(cart, R.id.shopping_total_num));

		// The loop starts at 1 because one bread is already in the cart, so it ends with exactly
		// stock breads; for example, a stock of 10 takes 9 clicks.
		int stock = stock("104");
		for (int i = 1; i < stock; i++) {
			bread.findViewById(R.id.item_grid_view_sub).performClick(); // up to all there is
		}
		// A quantity equal to the stock does not yet exceed it, so the cart-level notice stays
		// hidden.
		assertEquals(View.GONE, notice(cart).getVisibility());
		tap(cart.findViewById(R.id.title_left_menu));
		assertEquals(listening, cart().countObservers()); // the closed cart no longer listens
		// An order placed outside the UI takes one unit, which leaves the cart holding one more
		// bread than the remaining stock.
		anotherCustomerBuys("104");
		main.findViewById(R.id.main_tab_cart).performClick();
		View again = await(main, ShopcartFragment.class).getView(); // the stock is asked for again
		ListView list = again.findViewById(R.id.shop_cart_list);
		// The stock check runs again when the cart reopens, so the test waits for both the notice
		// and the two rows before reading them.
		Backend.waitFor(() -> notice(again).getVisibility() == View.VISIBLE && list.getChildCount() == 2);
		View row = row(list, "全麦面包");
		// The row's notice gives the new remaining stock, which is one less than the stock read
		// earlier.
		assertEquals("该商品已超过库存,现库存剩余" + (stock - 1), text(row, R.id.tv_stock_notice));
		again.findViewById(R.id.bt_shop_car_balance).performClick();
		Backend.waitFor(() -> true);
		// While a row exceeds the stock, pressing checkout leaves the cart as the current
		// fragment.
		assertTrue(main.getCurrentFragment() instanceof ShopcartFragment); // checkout is locked
		// Taking one bread away brings the quantity down to the new stock, which clears both the
		// row's notice and the cart's notice.
		row.findViewById(R.id.item_grid_view_add).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.tv_stock_notice).getVisibility());
		assertEquals(View.GONE, notice(again).getVisibility());

		// Milk is unchecked so that only bread is checked; the delete in edit mode then removes
		// bread and keeps milk.
		row(list, "低脂牛奶").findViewById(R.id.goods_is_check).performClick();
		tap(again.findViewById(R.id.title_right_menu_text)); // 编辑
		again.findViewById(R.id.bt_shop_car_cancel).performClick();
		Backend.waitFor(() -> list.getChildCount() == 1);
		assertEquals(List.of("低脂牛奶"), texts(list, R.id.item_order_goods_name));
		// The badge now counts only the one milk left.
		assertEquals(1, MainActivity.num);
		tap(again.findViewById(R.id.title_right_menu_text)); // 完成
		row(list, "低脂牛奶").findViewById(R.id.goods_is_check).performClick();
		assertEquals("5.50", text(again, R.id.shopping_total_num));
		again.findViewById(R.id.bt_shop_car_balance).performClick();
		await(main, PlaceAnOrderFragment.class).getView().findViewById(R.id.bt_confirm_pay).performClick();
		// The cart rules allow the checkout, but the confirm screen refuses the order, because
		// 5.50 is below the lowest order price.
		assertEquals("未满起送价,再选点吧!", toast()); // 5.50 is below the office's 15
	}

	@Test
	public void aPayLaterMonthOrderTakesACouponAndIsPaidFromTheBalance() {
		MainActivity main = store();
		ListView goods = main.getCurrentFragment().getView().findViewById(R.id.pinnedListView);
		View milk = row(goods, "每日鲜奶");
		goods.performItemClick(milk, goods.getPositionForView(milk), 0);
		View detail = await(main, GoodsDetail.class).getView();
		Backend.waitFor(() -> text(detail, R.id.month_detail_goods_name).length() > 0);
		detail.findViewById(R.id.goods_add_to_shopping_imt).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_buy_current)
				.performClick(); // 立即购买
		View plan = await(main, monthOrderSelectTimeFragment.class).getView();
		plan.findViewById(R.id.rb_weekday).performClick();
		plan.findViewById(R.id.thirty_day).performClick();
		int days = 0;
		// Counts the Saturdays and Sundays among the 30 days that begin two days from today; for
		// example, 8 such days give a price of 500 × 8 = 4000 fen.
		for (LocalDate d = LocalDate.now().plusDays(2), end = d.plusDays(30); d.isBefore(end); d = d.plusDays(1)) {
			days += d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 0;
		}
		long price = 500L * days;
		tap(plan.findViewById(R.id.center_confirm));
		View place = await(main, PlaceMonthOrderFragment.class).getView();
		// The hdfk option places the order unpaid, and the success page then names the pay way as
		// 后付款.
		place.findViewById(R.id.hdfk).performClick();
		place.findViewById(R.id.bt_confirm_pay).performClick();
		View done = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("后付款", text(done, R.id.pay_way_actual));

		done.findViewById(R.id.bt_show_order_detail).performClick();
		View order = await(main, MonthCardOlderFragment.class).getView();
		Backend.waitFor(() -> text(order, R.id.tv_status).length() > 0);
		assertEquals("去支付", text(order, R.id.bt_state)); // cash orders are paid later
		order.findViewById(R.id.bt_state).performClick();
		View pay = await(main, PayWayFragment.class).getView();
		// A month order paid later offers all four choices: WeChat, Alipay, balance and a coupon.
		for (int id : new int[] { R.id.pay_by_weixin, R.id.pay_by_alipay, R.id.pay_by_balance, R.id.selectCouponPay }) {
			assertEquals(View.VISIBLE, pay.findViewById(id).getVisibility());
		}
		assertEquals("(9.5折)", text(pay, R.id.discount));
		assertEquals("¥" + CommonUtil.mathPrice(String.valueOf(price)), text(pay, R.id.pay_price));

		pay.findViewById(R.id.selectCouponPay).performClick();
		ListView coupons = ((PullToRefreshListView) await(main, SelectCouponFragnemt.class).getView()
				.findViewById(R.id.coupon_list)).getRefreshableView();
		Backend.waitFor(() -> texts(coupons, R.id.title).contains("新人立减券"));
		// The list's first child is the pull header, so the row index is one more than the title's
		// index in texts().
		int at = texts(coupons, R.id.title).indexOf("新人立减券") + 1;
		coupons.performItemClick(coupons.getChildAt(at), at, at);
		await(main, PayWayFragment.class);
		// The screen reports the coupon asynchronously, so the test waits for its notice before
		// checking the price, which is 500 fen lower.
		Backend.waitFor(() -> text(pay, R.id.select_coupon_notice).equals("提示:您已使用5.00优惠券"));
		assertEquals("¥" + CommonUtil.mathPrice(String.valueOf(price - 500)), text(pay, R.id.pay_price));

		long balance = Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance);
		// The 9.5 discount applies to the price before the coupon; with price 4000 this gives
		// round(3800) − 500 = 3300 fen.
		long charge = Math.round(price * 0.95) - 500; // 5% off the price before the coupon
		MelvitiaApp.getInstance().getUserModel().balance = String.valueOf(charge); // just enough, less than the price
		pay.findViewById(R.id.pay_by_balance).performClick();
		View paid = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("余额支付", text(paid, R.id.pay_way_actual));
		// The expected balance is the one read before the field was overwritten, minus the charge,
		// not zero; so after paying, the shown balance is not the overwritten value less the
		// charge.
		assertEquals(balance - charge, Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance));
		paid.findViewById(R.id.bt_show_order_detail).performClick();
		View after = await(main, MonthCardOlderFragment.class).getView();
		Backend.waitFor(() -> text(after, R.id.tv_status).length() > 0);
		// After the balance pays, the order detail shows 配送中 in place of the 去支付 button.
		assertEquals("配送中", text(after, R.id.tv_status));
		assertEquals("余额支付", text(after, R.id.pay_way_content));
	}

	@Test
	public void weChatsResultScreenFlagsTheScreenThatAskedForThePayment() {
		MainActivity main = store();
		order(main, "草莓蛋糕", 1, R.id.rb_wx, PlaceAnOrderFragment.class);
		// The test waits for the order to be placed with WeChat chosen, shown by both the static
		// type flag and the toast, before it simulates WeChat's answer.
		Backend.waitFor(() -> WXPayEntryActivity.type == 1 && "下单成功".equals(toast()));

		// After a cancel, the app lands on the order detail and the order stays 待支付.
		WXPayEntryActivity wx = weChatAnswers(main, -2); // the user cancelled in WeChat
		assertEquals("支付结果：取消操作", text(wx.findViewById(R.id.tv_wxpay_result), 0));
		View order = await(main, FragmentCommOrderDetail.class).getView();
		Backend.waitFor(() -> text(order, R.id.state_content).length() > 0);
		assertEquals("待支付", text(order, R.id.state_content));

		order.findViewById(R.id.bt_go_pay).performClick();
		View pay = await(main, PayWayFragment.class).getView();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_by_weixin).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_by_alipay).getVisibility());
		// This cake order's pay screen hides the balance and coupon choices that the month order
		// showed.
		assertEquals(View.GONE, pay.findViewById(R.id.pay_by_balance).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.selectCouponPay).getVisibility());
		pay.findViewById(R.id.pay_by_alipay).performClick();
		// Alipay is expected to fail here, which leaves the order open for a second attempt
		// through WeChat.
		Backend.waitFor(() -> "支付失败".equals(toast()));
		pay.findViewById(R.id.pay_by_weixin).performClick();
		Backend.waitFor(() -> WXPayEntryActivity.type == 0);

		wx = weChatAnswers(main, 0); // handed a paid result, as WeChat would after paying
		assertEquals("支付结果：成功", text(wx.findViewById(R.id.tv_wxpay_result), 0));
		View done = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("在线支付", text(done, R.id.pay_way_actual));
		// The success page shows the cake order's price, 38.00, as paid online.
		assertEquals("¥38.00", text(done, R.id.order_price_actual));
		done.findViewById(R.id.bt_show_order_detail).performClick();
		await(main, FragmentCommOrderDetail.class);
	}

	/** WeChat's call-back screen with a pay result, closed with its button; the app comes back. */
	private static WXPayEntryActivity weChatAnswers(MainActivity main, int errCode) {
		// Builds the intent that WeChat's call-back activity is started with, carrying the result
		// code the caller passes in.
		Intent answer = new Intent(main, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_TYPE, 5)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		// The activity's own button handler is called directly, with no view.
		wx.onSubmit(null);
		// Resuming the main activity by hand gives it the return from WeChat, so it can move on to
		// the order detail or the success page.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Backend.waitFor(() -> true);
		return wx;
	}

	/** The cart's own out-of-stock notice (each row has one under the same id). */
	private static View notice(View cart) {
		// The loop checks only the cart root's direct children, because findViewById could return
		// a row's notice that has the same id; it has no bound, so a root without such a child
		// fails once getChildAt returns null.
		for (int i = 0;; i++) {
			if (((ViewGroup) cart).getChildAt(i).getId() == R.id.tv_stock_notice) {
				return ((ViewGroup) cart).getChildAt(i);
			}
		}
	}

	/** Someone else's order of one (picked up, paid online later) takes one from the stock. */
	private static void anotherCustomerBuys(String productId) {
		ComplexPlayOrderData order = new ComplexPlayOrderData();
		// The order is placed for office 11 and the saved location address, as a pickup with one
		// unit of the given product.
		order.office_id = "11";
		order.order_type = "0";
		order.address_id = new SharedPref(MelvitiaApp.getInstance(), "app_base_micro").getString("location_address_id", "");
		order.pay_method = "1";
		order.coupon_id = order.is_credit = "0";
		order.advance_date = "立即配送";
		order.pickup_type = "1";
		SimpleOrderProductModel line = new SimpleOrderProductModel();
		line.product_id = productId;
		line.standard_id = "";
		line.quantity = 1;
		order.products = List.of(line);
		// A one-element array lets the callback lambda store the service's answer, which the
		// waitFor below then polls for.
		ServiceMessage[] got = new ServiceMessage[1];
		((AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT)).makeOrder(m -> got[0] = m, order);
		Backend.waitFor(() -> got[0] != null);
	}

	/** The stock that the replacement answers for the product. */
	private static int stock(String productId) {
		ServiceMessage[] got = new ServiceMessage[1];
		Map<String, String> query = new HashMap<>();
		query.put("productid", productId);
		((AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT)).getGetProductsStock(m -> got[0] = m, query);
		Backend.waitFor(() -> got[0] != null);
		// The stock is taken from the first entry in the answer's data list.
		return Integer.parseInt(((ApiProductStocks) got[0].content).data.get(0).stock);
	}
}
