/*
 * Drives the app's order screens under Robolectric and checks what they show against what the
 * order service returns for the same query. Every test starts in startAndLogIn with a newly
 * launched main activity logged in as the demo account, and three of the four tests then place
 * their own orders with place. Each test moves through the UI by clicks, touches and waits on
 * Backend.waitFor, and reads order tabs by their type string through page. Rows are read through
 * row and shownOrders, which skip adapter position 0, the list's pull indicator. openDetail needs
 * the order to be the newest in its tab, so tests place an order just before they open it.
 */
package com.melvitia.micro.me;

import static com.melvitia.micro.Backend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.libary.pullrorefresh.PullToRefreshListView;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.home.FixedPositionFragment;
import com.melvitia.micro.home.FragmentCommOrderDetail;
import com.melvitia.micro.home.GoodsDetail;
import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.me.view.CommOrederItemView;
import com.melvitia.micro.model.ComplexPlayOrderData;
import com.melvitia.micro.model.EvaluateModel;
import com.melvitia.micro.model.SimpleOrderProductModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.model.api.ApiCommOrderItemModel;
import com.melvitia.micro.model.api.ApiEvaluateModel;
import com.melvitia.micro.model.api.ApiPlaceOrderResponseModel;
import com.melvitia.micro.model.api.PlaceOrderResponseModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.shopcart.PayWayFragment;
import com.melvitia.micro.store.AddEvaluateFragment;
import com.melvitia.micro.store.CommOrderDrawbackFragment;
import com.melvitia.micro.store.EvaluateFragment;
import com.melvitia.micro.store.UI.ApiExchangeGoodsModel;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.view.ImageGalleryFragment;
import com.melvitia.micro.view.base.MelvitiaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The demo account's orders from the "me" tab; each test places the orders it needs through the app's service. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Set anew before every test; the helpers read the current fragment and the fragment manager
	 * from it.
	 */
	private MainActivity main;

	/**
	 * Runs before every test, so each one starts on a newly launched main activity that is already
	 * logged in with the demo mobile and password.
	 */
	@Before
	public void startAndLogIn() {
		main = Backend.launchMain();
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
	}

	@Test
	public void orderTabsPageAndOpenTheDetailThatConfirmsReceipt() {
		// Six unpaid one-item orders, one more than the five that a tab page shows, so the tab
		// needs a second page; unpaid keeps the last one placed, which the tab lists first.
		String unpaid = null;
		for (int i = 0; i < 6; i++) {
			unpaid = place("1", "1", "101:1011", 1).order_no;
		}
		// A cash order for delivery with two lines, product 102 with no standard and 103 with
		// standard 1031, two of each; openDetail later finds it in tab 31.
		String no = place("3", "2", "102:,103:1031", 2).order_no;
		openOrders();
		// The row view is taken here and clicked only after the next page has been loaded below
		// it.
		View row = row(page("2"), 0);
		assertEquals(unpaid, orderNo(page("2"), 0));
		assertEquals("待支付", text(row, R.id.item_order_state));
		assertEquals("实付价:¥6.00", text(row, R.id.total_price));
		// Only the first page is shown before the pull, five rows below the indicator.
		assertEquals(5, shownOrders(page("2")).size());
		// A drag up at the end of the list asks for the next page; the rows it adds must match the
		// shop's page 2 for the same state, in the same order.
		pullUp(page("2").getView().findViewById(R.id.month_order_list));
		Backend.waitFor(() -> shownOrders(page("2")).size() > 5);
		assertEquals(shopOrders("2", 2), shownOrders(page("2")).subList(5, shownOrders(page("2")).size()));
		// On an unpaid order the row's action button opens the pay screen for that order number.
		row.findViewById(R.id.item_order_go_bt).performClick();
		assertEquals(unpaid, shown(PayWayFragment.class).getArguments().getString("order_no"));
		main.backAndPop();

		// openDetail finds the delivery order as the newest in tab 31; its detail shows the
		// order's totals and saving.
		View v = openDetail(no).getView();
		assertEquals("待收货", text(v, R.id.state_content));
		assertEquals("¥20", text(v, R.id.goods_total_price));
		assertEquals("5.00", text(v, R.id.goods_save_price));
		assertEquals("¥25", text(v, R.id.goods_reality_price));
		// Confirming receipt returns to the order tabs with a toast, and the order then leaves the
		// first row of tab 31, whose list must match the shop's first page again.
		v.findViewById(R.id.confirm_receive_goods).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof CommOrderFragment);
		assertEquals("确认收货成功", toast());
		Backend.waitFor(() -> !no.equals(orderNo(page("31"), 0)));
		assertEquals(shopOrders("31", 1), shownOrders(page("31")));
		// back in the app after a while, the tabs load afresh; the received order is to review
		leaveAndReturn();
		// After the resume, tab 2 holds the shop's first page only, not the second page that the
		// earlier pull had added.
		assertEquals(shopOrders("2", 1), shownOrders(page("2")));
		// tv_guid3 opens tab 5, where the received order is now first and its action button offers
		// the review.
		main.getCurrentFragment().getView().findViewById(R.id.tv_guid3).performClick();
		Backend.waitFor(() -> no.equals(orderNo(page("5"), 0)));
		assertEquals("去评价", text(row(page("5"), 0), R.id.item_order_go_bt));
	}

	@Test
	public void refundIsAskedWithItsReason() {
		// A cash order for one product 102, placed just now so that openDetail finds it first in
		// its tab.
		String no = place("3", "1", "102:", 1).order_no;
		MelvitiaFragment detail = openDetail(no);
		// The refund screen opens from the detail; submitting it with no reason only shows a toast
		// and stays.
		detail.getView().findViewById(R.id.bt_drawback).performClick();
		View v = shown(CommOrderDrawbackFragment.class).getView();
		v.findViewById(R.id.submit).performClick();
		assertEquals("请填写申请退货理由", toast());
		((EditText) v.findViewById(R.id.the_re_of_drawback)).setText("牛奶破损");
		// With a reason the request goes through and the same detail fragment comes back, checked
		// by identity, now showing the refund state.
		v.findViewById(R.id.submit).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() == detail);
		assertEquals("退款中", text(detail.getView(), R.id.state_content));
		main.backAndPop();
		// tv_guid5 opens tab 32, where the refunding order is listed first.
		main.getCurrentFragment().getView().findViewById(R.id.tv_guid5).performClick();
		Backend.waitFor(() -> no.equals(orderNo(page("32"), 0)));
		assertEquals("退款中", text(row(page("32"), 0), R.id.item_order_state));

		PlaceOrderResponseModel other = place("3", "1", "102:", 1); // received meanwhile: no longer refundable
		openDetail(other.order_no).getView().findViewById(R.id.bt_drawback).performClick();
		View w = shown(CommOrderDrawbackFragment.class).getView();
		// Receipt is confirmed through the service while the refund screen is open, so the screen
		// still offers the refund; the server refuses it and the screen stays after the toast.
		call(c -> service().confirmReceive(c, other.id));
		((EditText) w.findViewById(R.id.the_re_of_drawback)).setText("牛奶破损");
		w.findViewById(R.id.submit).performClick();
		Backend.waitFor(() -> "该订单不能申请退款".equals(toast()));
		assertTrue(main.getCurrentFragment() instanceof CommOrderDrawbackFragment);
	}

	@Test
	public void rateAProductWithAPhotoThenItsReviewsShowIt() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two lines, 103 with standard 1031 and 102 without; receipt is confirmed at once through
		// the service, so the order appears in tab 5.
		PlaceOrderResponseModel order = place("3", "1", "103:1031,102:", 1);
		call(c -> service().confirmReceive(c, order.id));
		openOrders();
		main.getCurrentFragment().getView().findViewById(R.id.tv_guid3).performClick();
		Backend.waitFor(() -> order.order_no.equals(orderNo(page("5"), 0)));
		settle(); // the tab, built and chosen at once, lists each order once
		assertEquals(shopOrders("5", 1), shownOrders(page("5")));
		// The review button opens the list of the order's products, one row per line: two here,
		// and this list has no indicator at position 0.
		row(page("5"), 0).findViewById(R.id.item_order_go_bt).performClick();
		ListView products = shown(EvluateProductListFragment.class).getView().findViewById(R.id.evaluate_product_fragment);
		assertEquals(2, products.getCount());
		// The first product's own button opens the review form.
		products.getAdapter().getView(0, null, products).findViewById(R.id.item_product_go_evaluate).performClick();
		View v = shown(AddEvaluateFragment.class).getView();
		// the add tile, "拍照", and the camera's photo
		GridView photos = v.findViewById(R.id.noScrollgridview);
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.album_img).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_content_layout)).getChildAt(0).performClick();
		// The camera intent carries the file Uri where the app expects the photo; the test writes
		// a 40 by 30 PNG there itself and then reports RESULT_OK as the camera's answer.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		// Two tiles now: the new photo and the add tile.
		assertEquals(2, photos.getAdapter().getCount());
		((EditText) v.findViewById(R.id.evaluate_text)).setText("很新鲜");
		// The property's value is kept so it can be restored after the failing attempt.
		String up = System.getProperty("qiniu.up");
		System.setProperty("qiniu.up", "http://127.0.0.1:1/upload"); // the picture store out of reach
		v.findViewById(R.id.confirm_to_evaluate).performClick();
		Backend.waitFor(() -> "图片上传失败".equals(toast()));
		assertTrue(main.getCurrentFragment() instanceof AddEvaluateFragment); // no review without its photo
		// Restored before the second attempt, which goes through and returns to the order tabs
		// with the success toast.
		System.setProperty("qiniu.up", up);
		v.findViewById(R.id.confirm_to_evaluate).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof CommOrderFragment);
		assertEquals("添加评价成功!!!", toast());
		// the shop has the review and its photo; the upload's answer leaves the user on the orders
		EvaluateModel review = ((ApiEvaluateModel) call(c -> service().getCommentList(c, "103", query(1)))).data.get(0);
		assertEquals("很新鲜", review.content);
		Backend.waitFor(() -> served(ConstData.IMAGE_URL + review.images.get(0)));
		// Half a second more, so a late answer has time to change the screen before the check that
		// the orders stay shown.
		settle();
		assertTrue(main.getCurrentFragment() instanceof CommOrderFragment);

		// the product's reviews, from its page on the home screen; the photos open the gallery
		main.backAndPop();
		// On the home screen the promotion grid is scanned by name until the yogurt item is found,
		// and that position is clicked.
		main.findViewById(R.id.main_tab_home).performClick();
		GridView grid = shown(HomeFragment.class).getView().findViewById(R.id.gv_promotion_goods);
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int yogurt = 0;
		while (!"原味酸奶".equals(text(grid.getAdapter().getView(yogurt, null, grid), R.id.item_grid_view_goods_name))) {
			yogurt++;
		}
		grid.performItemClick(null, yogurt, 0);
		// A condition that holds at once, used only for the pass through waitFor before the
		// current fragment is read.
		Backend.waitFor(() -> true);
		if (main.getCurrentFragment() instanceof FixedPositionFragment) { // asks for the address first
			// The first address is chosen, which returns to home; the product is then clicked
			// again.
			ListView addresses = main.getCurrentFragment().getView().findViewById(R.id.list_view_address);
			Backend.waitFor(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
			addresses.performItemClick(null, 0, 0);
			shown(HomeFragment.class);
			grid.performItemClick(null, yogurt, 0);
		}
		// The detail must show the new review's text; in the review list the first review is at
		// position 1, below the indicator.
		GoodsDetail detail = shown(GoodsDetail.class);
		Backend.waitFor(() -> text(detail.getView(), R.id.evaluate_content).equals("很新鲜"));
		detail.getView().findViewById(R.id.go_evaluate_detail).performClick();
		ListView said = list(shown(EvaluateFragment.class), R.id.salon_evaluate_list);
		Backend.waitFor(() -> said.getCount() > 1);
		View first = said.getAdapter().getView(1, null, said);
		assertEquals("很新鲜", text(first, R.id.evaluate_cmment_txt));
		// Tapped, not clicked, because the layout acts on the touch release; the gallery must
		// open.
		tap(first.findViewById(R.id.evaluate_image_layout));
		shown(ImageGalleryFragment.class);
	}

	@Test
	public void myExchangesListWhatTheShopHas() {
		// The shop's exchange list for this account, read first so that the screen can be compared
		// with it.
		ApiExchangeGoodsModel shop = (ApiExchangeGoodsModel) call(c -> service().getExchangeGoods(c));
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.me_exchange) != null);
		main.findViewById(R.id.me_exchange).performClick();
		ListView rows = shown(ExchangeProductListFragment.class).getView().findViewById(R.id.evaluate_product_fragment);
		// With no exchanges the screen only shows a toast, so the test ends there.
		if (shop.data == null) {
			Backend.waitFor(() -> "您还没有兑换过商品哦~".equals(ShadowToast.getTextOfLatestToast()));
			return;
		}
		Backend.waitFor(() -> rows.getAdapter() != null);
		// This list has no pull indicator, so its count and position 0 match the shop's data
		// directly; the first row must show the 未发货 state and the shop's address.
		assertEquals(shop.data.size(), rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals(shop.data.get(0).name, text(first, R.id.item_list_order_goods_name));
		assertEquals("未发货", text(first, R.id.item_order_state));
		assertEquals(shop.data.get(0).address, text(first, R.id.send_address));
	}

	// ---- helpers ----

	private static AboutProductService service() {
		// The product service from the factory, used here for orders, reviews and exchanges.
		return (AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT);
	}

	/**
	 * Page parameters shared by the review query and the order query; per_page 5 matches the five
	 * rows that a tab page shows.
	 */
	private static Map<String, String> query(int page) {
		Map<String, String> q = new HashMap<>();
		q.put("type", "product");
		q.put("page", String.valueOf(page));
		q.put("per_page", "5");
		return q;
	}

	/** An order as the order screen sends it: pay 1 online, 3 cash; pickup 1 at the office, 2 delivered at once; "product:standard" lines. */
	private static PlaceOrderResponseModel place(String pay, String pickup, String lines, int quantity) {
		// Fixed office 11, order type 0, no coupon or credit, immediate delivery and no remarks;
		// only payment, pickup and lines vary between calls.
		ComplexPlayOrderData order = new ComplexPlayOrderData();
		order.office_id = "11";
		order.order_type = "0";
		// The account must have at least one saved address, since the first one is used.
		order.address_id = ((ApiAdressListModel) call(c -> ((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER))
				.getAddressList(c))).data.get(0).id;
		order.pay_method = pay;
		order.coupon_id = "0";
		order.is_credit = "0";
		order.advance_date = "立即配送";
		order.pickup_type = pickup;
		order.remarks = "";
		order.products = new ArrayList<>();
		// Each comma-separated line becomes one product with the same quantity: for
		// "102:,103:1031", 102 gets an empty standard and 103 gets 1031. The endsWith check is
		// needed because "102:".split(":") yields only "102", so index 1 would be out of range.
		for (String line : lines.split(",")) {
			SimpleOrderProductModel p = new SimpleOrderProductModel();
			p.product_id = line.split(":")[0];
			p.standard_id = line.endsWith(":") ? "" : line.split(":")[1];
			p.quantity = quantity;
			order.products.add(p);
		}
		ApiPlaceOrderResponseModel placed = (ApiPlaceOrderResponseModel) call(c -> service().makeOrder(c, order));
		// The server's code must be 201; its msg is the assertion's message when it is not.
		assertEquals(placed.msg, "201", placed.code);
		return placed.data;
	}

	/** The numbers of the orders that the shop lists on this page of a tab. */
	private static List<String> shopOrders(String state, int page) {
		// The query that a tab sends: page and per_page from query, plus order type 0 and the
		// tab's state. A missing data field gives an empty list.
		Map<String, String> q = query(page);
		q.put("order_type", "0");
		q.put("order_state", state);
		ApiCommOrderItemModel answer = (ApiCommOrderItemModel) call(c -> service().getOrderList(c, q));
		List<String> numbers = new ArrayList<>();
		if (answer.data != null) {
			answer.data.forEach(o -> numbers.add(o.order_no));
		}
		return numbers;
	}

	/**
	 * Opens the order tabs from the me tab with a touch, then waits until tab 2 has a view and
	 * shows either rows past its indicator or its empty view.
	 */
	private void openOrders() {
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.me_general_order) != null);
		tap(main.findViewById(R.id.me_general_order));
		Backend.waitFor(() -> main.getCurrentFragment() instanceof CommOrderFragment && page("2") != null
				&& (list(page("2")).getCount() > 1 || page("2").getView().findViewById(R.id.no_data).isShown()));
	}

	/** The "待收货" tab of the order tabs (opened unless shown), and the row of this order. */
	private MelvitiaFragment openDetail(String no) {
		// Reuses the order tabs if they are shown; tv_guid2 selects tab 31. Only row 0 is checked
		// and clicked, so the order must be the newest there, and the item click uses position 1
		// because position 0 is the indicator. Returns once the detail shows the same order
		// number.
		if (!(main.getCurrentFragment() instanceof CommOrderFragment)) {
			openOrders();
		}
		main.getCurrentFragment().getView().findViewById(R.id.tv_guid2).performClick();
		Backend.waitFor(() -> no.equals(orderNo(page("31"), 0)));
		list(page("31")).performItemClick(row(page("31"), 0), 1, 0);
		Backend.waitFor(() -> main.getCurrentFragment() instanceof FragmentCommOrderDetail
				&& no.equals(text(main.getCurrentFragment().getView(), R.id.din_dan_hao_content)));
		return main.getCurrentFragment();
	}

	/**
	 * Waits until the current fragment is of the given class and has its view, then returns it
	 * cast, so callers can read its views at once.
	 */
	private <T extends Fragment> T shown(Class<T> screen) {
		Backend.waitFor(() -> screen.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().getView() != null);
		return screen.cast(main.getCurrentFragment());
	}

	/**
	 * An order tab counts only once it has a view; the result is null until then.
	 */
	private OrderPagerFragment page(String type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof OrderPagerFragment && type.equals(((OrderPagerFragment) f).getType()) && f.getView() != null) {
				return (OrderPagerFragment) f;
			}
		}
		return null;
	}

	private static ListView list(Fragment f) {
		return list(f, R.id.month_order_list);
	}

	/**
	 * The ListView inside the pull-to-refresh widget; its adapter positions start with the pull
	 * indicator at 0.
	 */
	private static ListView list(Fragment f, int id) {
		return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
	}

	/** The n-th row (0 first) as the list shows it, below its pull indicator. */
	private static View row(Fragment page, int n) {
		// Position n + 1 skips the indicator: row(page, 0) builds the view for adapter position 1,
		// through the adapter with no view to reuse.
		ListView list = list(page);
		return list.getAdapter().getView(n + 1, null, list);
	}

	/**
	 * Reads order numbers from adapter position 1 on; a list that holds only its indicator gives
	 * an empty list.
	 */
	private static List<String> shownOrders(Fragment page) {
		List<String> numbers = new ArrayList<>();
		ListView list = list(page);
		for (int i = 1; i < list.getCount(); i++) {
			numbers.add(((CommOrederItemView) list.getAdapter().getItem(i)).getmOrder().order_no);
		}
		return numbers;
	}

	/**
	 * null when the tab has fewer than n + 1 rows, so a wait on it stays false while the list is
	 * still empty.
	 */
	private static String orderNo(Fragment page, int n) {
		List<String> numbers = shownOrders(page);
		return n < numbers.size() ? numbers.get(n) : null;
	}

	/** A touch on a view that the screens drive by EventWidget (they act on the release). */
	private static void tap(View v) {
		// A down and then an up at (1, 1) inside the view, both stamped with time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The list scrolled to its end, and a finger dragging it up. */
	private static void pullUp(PullToRefreshListView v) {
		// Selecting the last item and idling the main looper for 100 ms puts the list at its end
		// before the drag. The finger goes down at y 600, moves to 560 and then to 100, and lifts
		// there: 500 pixels upward in all.
		v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 560},
				{MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	/** The user leaves the app for a moment (the system pauses its screen) and comes back. */
	private void leaveAndReturn() {
		// Calls Activity's own performPause and performResume through reflection, resuming with
		// false and the reason "back", then settles so that the reloads started by the resume can
		// arrive.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		settle();
	}

	/** Lets answers still on their way arrive (half a second). */
	private static void settle() {
		// A wall-clock deadline 500 ms ahead; the wait ends once it has passed.
		long end = System.currentTimeMillis() + 500;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static boolean served(String url) {
		try {
			// True only for HTTP 200; any IOException counts as not served, so the caller's wait
			// goes on.
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts carry their own layout, so the text is read from the txt_toastshow view
		// inside the latest toast's view.
		return text(ShadowToast.getLatestToast().getView(), R.id.txt_toastshow);
	}
}
