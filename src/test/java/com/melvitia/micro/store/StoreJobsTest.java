/*
 * Drives the store tab, the office switch and order placement from the cart, for each pay way,
 * under Robolectric. It also provides the public helpers that CartJobsTest imports: store opens a
 * logged-in store, then plus, emptyCart, checkout and order build a cart and place it, and row,
 * texts, text, toast, tap, fen and await read or touch the screen. Each helper waits until the
 * expected fragment is current with its view created, so a sequence of calls stays in step with
 * asynchronous loads. Prices are compared in fen with the values the confirm and success screens
 * show.
 */
package com.melvitia.micro.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.shopcart.PayOrderSuccessFragment;
import com.melvitia.micro.shopcart.ShopcartFragment;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.view.base.MelvitiaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The store tab, switching office, and placing an order from the cart, each way it is paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp") // every store row on screen
public class StoreJobsTest {

	@Test
	public void theStoreGroupsGoodsByCategoryAndItsButtonsFillTheCart() {
		MainActivity main = store();
		View store = main.getCurrentFragment().getView();
		ListView menu = store.findViewById(R.id.store_left_menu), goods = store.findViewById(R.id.pinnedListView);
		List<String> categories = List.of("特惠促销", "鲜奶", "酸奶", "面包早点");
		assertEquals(categories, texts(menu, R.id.left_menu_text));
		assertEquals(categories, texts(goods, R.id.textItem));
		// Clicking the fourth category highlights it in the left menu and clears the highlight
		// from the first.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Backend.waitFor(() -> true);
		assertEquals(View.VISIBLE, menu.getChildAt(3).findViewById(R.id.left_menu_default).getVisibility());
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.left_menu_default).getVisibility());

		// The product with id 102's count and the badge are read before the test, so the checks
		// below are relative to whatever the cart already held.
		int had = cart().getSingGoodsNum("102", null), badge = MainActivity.num;
		plus(main, "低脂牛奶");
		assertEquals(had + 1, cart().getSingGoodsNum("102", null));
		assertEquals(String.valueOf(had + 1), text(row(goods, "低脂牛奶"), R.id.item_grid_view_shop_num));
		assertEquals(String.valueOf(badge + 1), text(main.findViewById(R.id.main_cart_num), 0));
		// item_grid_view_add is the minus button, so one click puts the count and the badge back
		// to their starting values.
		row(goods, "低脂牛奶").findViewById(R.id.item_grid_view_add).performClick();
		Backend.waitFor(() -> true);
		assertEquals(had, cart().getSingGoodsNum("102", null));
		assertEquals(badge, MainActivity.num);

		for (int i = 0; i < 2; i++) {
			plus(main, "牛奶礼盒"); // limited to one a customer
		}
		// The second plus exceeds the limit, so the cart still holds one.
		assertEquals("库存不足或已到限购数", toast());
		assertEquals(1, cart().getSingGoodsNum("106", null));
	}

	@Test
	public void switchingTheOfficeOfTheAddressReloadsTheStore() {
		MainActivity main = store();
		try {
			switchOffice(main, "静安门店");
			// The office switch counts as done once the app's delivery rule shows the new office's
			// lowest price.
			Backend.waitFor(() -> "2000".equals(MelvitiaApp.getInstance().getDeliveryRule().lowest_price));
			assertEquals("漕溪北路90号[静安门店]", text(main.getCurrentFragment().getView(), R.id.fixed_location));
			assertEquals("12", MelvitiaApp.getInstance().getOffice_id());
			assertEquals("600", MelvitiaApp.getInstance().getDeliveryRule().delivery_fee);
		} finally {
			Map<String, String> back = new HashMap<>();
			back.put("address_id", new SharedPref(main, "app_base_micro").getString("location_address_id", ""));
			back.put("office_id", "11");
			boolean[] done = new boolean[1];
			((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).changeAddressOffice(m -> done[0] = true, back);
			Backend.waitFor(() -> done[0]);
		}
	}

	@Test
	public void anOrderWithTimeCouponCreditsAndRemarksIsPaidFromTheBalance() {
		MainActivity main = store();
		emptyCart(main);
		for (int i = 0; i < 3; i++) {
			plus(main, "低脂牛奶");
		}
		View v = checkout(main);
		assertEquals("上海市徐汇区漕溪北路90号", text(v, R.id.address_detail));
		// Three milks at 5.50 make 16.50 worth of goods.
		assertEquals(2067, fen(v)); // 16.50 + 5 delivery - 0.83 (5% off paid from the balance)

		v.findViewById(R.id.select_delivery_time).performClick();
		View pop = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.hou_tian).performClick();
		pop.findViewById(R.id.tomorrow).performClick();
		pop.findViewById(R.id.confirm_select).performClick();
		// Choosing the 16:00 slot tomorrow shows that day as MM-dd followed by the time.
		String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM-dd")) + " 16:00";
		assertEquals(tomorrow, text(v, R.id.show_send_time));

		v.findViewById(R.id.select_coupon).performClick();
		ListView coupons = ((PullToRefreshListView) await(main, SelectCouponFragnemt.class).getView()
				.findViewById(R.id.coupon_list)).getRefreshableView();
		Backend.waitFor(() -> texts(coupons, R.id.title).contains("鲜奶专享券"));
		int at = texts(coupons, R.id.title).indexOf("鲜奶专享券") + 1; // after the pull header
		coupons.performItemClick(coupons.getChildAt(at), at, at);
		await(main, PlaceAnOrderFragment.class);
		assertEquals("3元优惠券", text(v, R.id.show_use_coupon));
		// The 3-yuan coupon lowers the total from 2067 to 1767 fen.
		assertEquals(1767, fen(v));

		// The credits model arrives asynchronously, and the switch's effect depends on it, so the
		// test waits for it first.
		Backend.waitFor(() -> ((PlaceAnOrderFragment) main.getCurrentFragment()).cModel != null);
		long credits = Long.parseLong(((PlaceAnOrderFragment) main.getCurrentFragment()).cModel.data.credits);
		v.findViewById(R.id.img_setup_open).performClick();
		// Switching credits on subtracts them as fen; switching them off restores 1767.
		assertEquals(1767 - credits, fen(v)); // a credit is a fen
		v.findViewById(R.id.img_setup_open).performClick();
		assertEquals(1767, fen(v));
		((EditText) v.findViewById(R.id.order_remark)).setText("放门口");

		long balance = Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance);
		// The field is overwritten, yet the last check expects the balance read before it minus
		// 1767; so after paying, the balance does not come from this field.
		MelvitiaApp.getInstance().getUserModel().balance = "1767"; // as if the wallet held just the price
		v.findViewById(R.id.bt_confirm_pay).performClick();
		View done = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("余额支付", text(done, R.id.pay_way_actual));
		assertEquals("¥17.67", text(done, R.id.order_price_actual)); // as shown: 0.825 off, half up
		assertEquals(balance - 1767, Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance));
		// Once the order is placed, the cart no longer holds milk and the badge reads 0.
		assertEquals(0, cart().getSingGoodsNum("102", null));
		assertEquals(0, MainActivity.num);

		done.findViewById(R.id.bt_show_order_detail).performClick();
		View detail = await(main, FragmentCommOrderDetail.class).getView();
		Backend.waitFor(() -> text(detail, R.id.state_content).length() > 0);
		assertEquals("待发货", text(detail, R.id.state_content));
		assertEquals(tomorrow, text(detail, R.id.pei_song_time_content));
		assertEquals("放门口", text(detail, R.id.remark_content));
		// The coupon the order was placed with appears on the order detail.
		assertEquals("- 3.00", text(detail, R.id.goods_coupon_price));
	}

	@Test
	public void cashOnDeliveryIsPlacedAndAlipayLeavesTheOrderUnpaid() {
		MainActivity main = store();
		View done = order(main, "低脂牛奶", 3, R.id.hdfk, PayOrderSuccessFragment.class);
		assertEquals("货到付款", text(done, R.id.pay_way_actual));
		// 16.50 of goods plus the 5.00 delivery fee gives 21.50, with no balance discount.
		assertEquals("¥21.50", text(done, R.id.order_price_actual));
		done.findViewById(R.id.bt_go_home).performClick();
		// The home button leads to a new MainActivity, and the test continues on that one.
		MainActivity home = Backend.next(main);
		await(home, HomeFragment.class);

		home.findViewById(R.id.main_tab_store).performClick();
		// With Alipay chosen, the failed payment lands on the order detail, which waits for
		// payment and shows the pay button.
		View detail = order(home, "草莓蛋糕", 1, R.id.rb_zfb, FragmentCommOrderDetail.class); // pre-sale: no stock taken
		assertEquals("支付失败", toast());
		Backend.waitFor(() -> text(detail, R.id.state_content).length() > 0);
		assertEquals("待支付", text(detail, R.id.state_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_go_pay).getVisibility());
	}

	@Test
	public void aTotalOfNothingGoesStraightToTheSuccessPage() {
		MainActivity main = store();
		emptyCart(main);
		plus(main, "低脂牛奶");
		View v = checkout(main);
		// Choosing pickup removes the delivery fee and the lowest order price, so a single 5.50
		// milk can be ordered.
		v.findViewById(R.id.img_send_way_open).performClick(); // picked up: no delivery fee, no lowest order
		Backend.waitFor(() -> ((PlaceAnOrderFragment) main.getCurrentFragment()).cModel != null);
		v.findViewById(R.id.img_setup_open).performClick(); // the demo's credits cover 5.50
		assertEquals("¥0", text(v, R.id.total_pay_num));
		long balance = Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance);
		v.findViewById(R.id.bt_confirm_pay).performClick();
		View done = await(main, PayOrderSuccessFragment.class).getView();
		assertEquals("在线支付", text(done, R.id.pay_way_actual));
		// A zero total is placed without charging the balance, and the success page names the way
		// 在线支付.
		assertEquals("¥0.00", text(done, R.id.order_price_actual));
		assertEquals(balance, Long.parseLong(MelvitiaApp.getInstance().getUserModel().balance));
	}

	// ---- the way there ----

	/** The demo account logged in, on the store tab, its address picked there (the store reloaded). */
	public static MainActivity store() {
		MainActivity main = Backend.launchMain();
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
		main.findViewById(R.id.main_tab_store).performClick();
		View store = await(main, StoreFragment.class).getView();
		ListView goods = store.findViewById(R.id.pinnedListView);
		// The first adapter is kept, so that after the address is picked the wait can tell the
		// reloaded list apart from the old one.
		Backend.waitFor(() -> goods.getAdapter() != null);
		Object before = goods.getAdapter();
		store.findViewById(R.id.fixed_location).performClick();
		ListView addresses = await(main, FixedPositionFragment.class).getView().findViewById(R.id.list_view_address);
		Backend.waitFor(() -> addresses.getChildCount() > 0);
		// The first listed address is the one every test uses.
		addresses.performItemClick(addresses.getChildAt(0), 0, 0);
		await(main, StoreFragment.class);
		// The wait ends when the list's adapter is a new object and it has rows, which shows the
		// store has reloaded.
		Backend.waitFor(() -> goods.getAdapter() != before && goods.getChildCount() > 0);
		return main;
	}

	/** The store row's plus button (its id is item_grid_view_sub), and the goods flown to the cart. */
	public static void plus(MainActivity main, String name) {
		row(main.getCurrentFragment().getView().findViewById(R.id.pinnedListView), name)
				.findViewById(R.id.item_grid_view_sub).performClick();
		// Moves the main looper on by one second, so that work the click posted with a delay runs
		// before the caller checks counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The cart emptied on its own screen: edit, delete all (all are checked when it opens), back. */
	public static void emptyCart(MainActivity main) {
		// The cart tab is used so the caller ends back on the store.
		main.findViewById(R.id.main_tab_cart).performClick();
		View cart = await(main, ShopcartFragment.class).getView();
		tap(cart.findViewById(R.id.title_right_menu_text));
		cart.findViewById(R.id.bt_shop_car_cancel).performClick();
		tap(cart.findViewById(R.id.title_left_menu));
		await(main, StoreFragment.class);
	}

	/** From the store: the cart, "去结算": the confirm screen. */
	public static View checkout(MainActivity main) {
		main.findViewById(R.id.main_tab_cart).performClick();
		await(main, ShopcartFragment.class).getView().findViewById(R.id.bt_shop_car_balance).performClick();
		return await(main, PlaceAnOrderFragment.class).getView();
	}

	/** The goods alone in the cart, ordered the given way; the screen that follows. */
	public static View order(MainActivity main, String name, int count, int payWay, Class<? extends MelvitiaFragment> next) {
		// The wait for store rows comes first, because the caller may have just come from another
		// screen.
		ListView goods = await(main, StoreFragment.class).getView().findViewById(R.id.pinnedListView);
		Backend.waitFor(() -> goods.getChildCount() > 0);
		emptyCart(main);
		for (int i = 0; i < count; i++) {
			plus(main, name);
		}
		View v = checkout(main);
		// payWay is the id of a pay-way control on the confirm screen, for example hdfk, rb_zfb or
		// rb_wx.
		v.findViewById(payWay).performClick();
		v.findViewById(R.id.bt_confirm_pay).performClick();
		return await(main, next).getView();
	}

	/** The picker's office button on the address, and the office named in the dialog of those near it. */
	private static void switchOffice(MainActivity main, String office) {
		main.getCurrentFragment().getView().findViewById(R.id.fixed_location).performClick();
		ListView addresses = await(main, FixedPositionFragment.class).getView().findViewById(R.id.list_view_address);
		Backend.waitFor(() -> addresses.getChildCount() > 0);
		// The store-info control on the first address row opens the dialog that lists nearby
		// offices.
		addresses.getChildAt(0).findViewById(R.id.lv_item_store_info).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lvOffices) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView offices = dialog.findViewById(R.id.lvOffices);
		// The office is found by its name in the dialog's list, and its row is clicked at that
		// index.
		int at = texts(offices, R.id.textItem).indexOf(office);
		offices.performItemClick(offices.getChildAt(at), at, at);
		await(main, StoreFragment.class);
	}

	// ---- fingers and eyes ----

	public static ShopCartService cart() {
		return (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
	}

	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.item_order_goods_name);
			// Only rows on screen are searched, which is why the tests set a tall window;
			// contentEquals compares the CharSequence without converting it.
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test and names the row that was expected.
		throw new AssertionError("no row " + name);
	}

	/** The texts of the given view in each row shown. */
	public static List<String> texts(ListView list, int id) {
		List<String> all = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			// Rows without this view, such as the pull header, are skipped, so list indexes are
			// one higher than the indexes in this list.
			if (t != null) {
				all.add(t.getText().toString());
			}
		}
		return all;
	}

	/** The text of the view with this id under root (0: root itself). */
	public static String text(View root, int id) {
		// A view that is not a TextView fails with ClassCastException.
		return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
	}

	/** What the last toast says (the screens reuse one toast and change its text). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast with its own layout shows its text in txt_toastshow; otherwise the shadow's
		// plain toast text is used.
		TextView own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.txt_toastshow);
		return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A finger's tap: the title bars' command widgets act on the touch, not on a click. */
	public static void tap(View view) {
		// A down event and then an up event at (0, 0) with time 0 make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Backend.waitFor(() -> true);
	}

	/** The confirm screen's total in fen. */
	public static long fen(View confirm) {
		// The ¥ sign is removed and the decimal point moved two places right, so "¥20.67" gives
		// 2067 and "¥0" gives 0; longValueExact throws on any third decimal place.
		return new BigDecimal(text(confirm, R.id.total_pay_num).replace("¥", "")).movePointRight(2).longValueExact();
	}

	public static <T extends MelvitiaFragment> T await(MainActivity main, Class<T> type) {
		// The wait ends only when the current fragment has the requested type and its view has
		// been created, so getView() is non-null for the caller.
		Backend.waitFor(() -> type.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
		return type.cast(main.getCurrentFragment());
	}
}
