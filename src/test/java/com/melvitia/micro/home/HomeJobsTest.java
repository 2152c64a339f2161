/*
 * Drives the home tab and the screens it opens under Robolectric, and asserts on views, toasts,
 * cart counts and the credits service. Each test starts from Backend.launchMain. The ready helper
 * registers an account with addresses and picks one. The pick helper waits until the app's
 * delivery rule object changes, which is how the tests know home has reloaded for the new office.
 * Every read of the index, a detail or a grid polls through Backend.waitFor, because that data
 * arrives asynchronously. Cart state comes from the ShopCartService in ServiceFactory and is
 * compared with the static MainActivity.num badge.
 */
package com.melvitia.micro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.login.LoginActivity;
import com.melvitia.micro.me.ExchangeProductListFragment;
import com.melvitia.micro.me.WebViewFragment;
import com.melvitia.micro.model.api.ApiCreditsModel;
import com.melvitia.micro.service.AboutProductService;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.store.EvaluateFragment;
import com.melvitia.micro.utils.SharedPref;
import com.melvitia.micro.utils.alipay.ServiceMessage;
import com.melvitia.micro.utils.slider.SliderLayout;
import com.melvitia.micro.view.TagGroupView;
import com.melvitia.micro.view.UpgradeDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Home, the self-update, product detail, promotion grids, search, the grid "+" and credit exchange. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Test
	public void homeShowsTheOfficeIndexAndReloadsWhenTheOfficeChanges() {
		MainActivity main = Backend.launchMain();
		View home = home(main);
		assertNotNull(((SliderLayout) home.findViewById(R.id.salon_listmode_slider)).getCurrentSlider());
		// These counts come from the adapters, so a list that is hidden or has no adapter yet
		// counts 0 (see count).
		assertEquals(2, count(home, R.id.lv_active_goods));
		assertEquals(2, count(home, R.id.lv_ads_goods));
		assertEquals(3, count(home, R.id.gv_promotion_goods));
		// The cart starts empty here, so bottomBar returns the first office's lowest-order text
		// for 15 rather than a cart total.
		assertEquals(bottomBar("15"), main.tBeginSend.getText().toString());
		assertTrue(text(main, R.id.send_address).endsWith("[徐汇门店]"));

		// This adds a second address, and picking row 1 switches home to the second office; the
		// wait then holds until the bar shows that office's lowest order of 20.
		ready(main, "13910000001", "甲", Backend.LOCATION, "乙", "121.448,31.229");
		pick(main, 1);
		Backend.waitFor(() -> main.tBeginSend.getText().toString().equals(bottomBar("20")));
		assertEquals("乙家[静安门店]", text(main, R.id.send_address));
		// The help icon must open a WebViewFragment whose "link" argument ends with the help path.
		home.findViewById(R.id.ll_icon_img4).performClick(); // 帮助中心
		assertTrue(main.getCurrentFragment().getArguments().getString("link").endsWith("app/help"));
		assertTrue(main.getCurrentFragment() instanceof WebViewFragment);
	}

	@Test
	public void selfUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
		MainActivity main = Backend.launchMain();
		home(main);
		// The update prompt is found among all dialogs shown so far by the start of its text,
		// since other dialogs may be open too.
		Dialog ask = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.dialog_text01) != null && text(d.findViewById(R.id.dialog_text01), 0).startsWith("1.2.5 版本更新")) {
				ask = d;
			}
		}
		// This is set before the confirm click, so the download starts with external storage
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ask.findViewById(R.id.confirm_yes).performClick();

		// The one-element array lets the lambda keep the intent it polled, because
		// getNextStartedActivity removes the intent it returns.
		Intent[] install = new Intent[1];
		Backend.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent points at the downloaded file, so its name, body and length are
		// checked against the 1.2.5 package.
		File apk = new File(install[0].getData().getPath());
		assertEquals("micro-1.2.5.apk", apk.getName());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("version 1.2.5"));
		assertEquals("下载完成", text(UpgradeDialogManager.build.findViewById(R.id.tv_progress_version_code), 0));
		// The bar's maximum must equal the file's size on disk, and the dialog must be closed once
		// the download completes.
		assertEquals(apk.length(), ((ProgressBar) UpgradeDialogManager.build.findViewById(R.id.progressBar1)).getMax());
		assertFalse(UpgradeDialogManager.build.isShowing());
	}

	@Test
	public void productDetailShowsTheProductAndAddsTheChosenStandardToTheCart() {
		MainActivity main = ready(Backend.launchMain(), "13910000002", "甲", Backend.LOCATION);
		AdapterView<?> grid = home(main).findViewById(R.id.gv_promotion_goods);
		// This opens the detail of the second promoted product; detail then waits until that
		// product's name is shown.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		View detail = detail(main, "鲜牛奶");
		assertEquals("6.00", text(detail, R.id.month_detail_goods_price));
		assertEquals("¥7.00", text(detail, R.id.month_detail_goods_older_price));
		assertEquals("可选规格  (库存充足)", text(detail, R.id.goods_standard_name));
		assertEquals(View.GONE, detail.findViewById(R.id.iv_no_more).getVisibility());
		assertNotNull(((SliderLayout) detail.findViewById(R.id.month_detail_goods_imgs)).getCurrentSlider());

		// The baselines come from live state, so the test holds whatever earlier tests left in the
		// cart.
		int before = cart().getSingGoodsNum("101", null), badge = MainActivity.num;
		detail.findViewById(R.id.goods_add_to_shopping_car).performClick();
		View pop = shadowOf(MelvitiaApp.getInstance()).getLatestPopupWindow().getContentView();
		TagGroupView tags = pop.findViewById(R.id.rv_tags);
		assertEquals(2, tags.getChildCount());
		// This picks the second of the two standards, and the price field then shows that
		// standard's price.
		tags.getChildAt(1).performClick();
		assertEquals("¥18", text(pop, R.id.stand_current_price));
		// One "+" and the buy press together add two units, as the assertions below expect.
		pop.findViewById(R.id.item_grid_view_add).performClick();
		pop.findViewById(R.id.bt_buy_current).performClick();
		assertEquals("已添加到购物车", toast());
		assertEquals(before + 2, cart().getSingGoodsNum("101", null));
		assertEquals(badge + 2, MainActivity.num);
		assertEquals(String.valueOf(cart().getGoodsNum()), text(detail, R.id.home_commodity_number));
		// With a null lowest value, bottomBar always returns the cart total.
		assertEquals(bottomBar(null), text(detail, R.id.shop_cart_total_num_price));
		assertEquals(bottomBar(null), main.tBeginSend.getText().toString());

		// The title's right menu reacts to touch, so tap sends down and up events where
		// performClick would not reach it.
		tap(detail.findViewById(R.id.title_right_menu_text));
		assertEquals("失败", toast());
		detail.findViewById(R.id.go_evaluate_detail).performClick();
		assertTrue(main.getCurrentFragment() instanceof EvaluateFragment);
		assertEquals("101", main.getCurrentFragment().getArguments().getString("productId"));
		// Two back presses leave the evaluation screen and then the detail, and home is awaited
		// afterwards.
		for (int i = 0; i < 2; i++) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		home(main);
		assertEquals(before + 2, cart().getSingGoodsNum("101", null));
		// Back on home, the badge must equal the cart's total count.
		assertEquals(cart().getGoodsNum(), MainActivity.num);
	}

	@Test
	public void promotionAndAdGridsListTheirGoodsAndOpenTheDetail() {
		MainActivity main = ready(Backend.launchMain(), "13910000003", "甲", Backend.LOCATION);
		View home = home(main);
		home.findViewById(R.id.ll_icon_img3).performClick();
		// grid waits until the top fragment is a PromotionGoodsFragment and its grid has goods.
		AdapterView<?> promoted = grid(main, PromotionGoodsFragment.class, R.id.gv_promotion_goods);
		assertEquals("牛奶礼盒", names(promoted));
		main.backAndPop();

		AdapterView<?> ads = home.findViewById(R.id.lv_ads_goods);
		// The first ad row opens the same fragment type, listing that ad's goods.
		ads.performItemClick(ads.getChildAt(0), 0, 0);
		AdapterView<?> ad = grid(main, PromotionGoodsFragment.class, R.id.gv_promotion_goods);
		assertEquals("鲜牛奶;全麦面包", names(ad));
		// cell passes an item view built by the adapter instead of a laid-out child.
		ad.performItemClick(cell(ad, 1), 1, 1);
		View detail = detail(main, "全麦面包"); // no standards: the product's own stock counts
		int before = cart().getSingGoodsNum("104", null);
		detail.findViewById(R.id.goods_add_to_shopping_car).performClick();
		View pop = shadowOf(MelvitiaApp.getInstance()).getLatestPopupWindow().getContentView();
		// As in the standard case, one "+" and the buy press add two units.
		pop.findViewById(R.id.item_grid_view_add).performClick();
		pop.findViewById(R.id.bt_buy_current).performClick();
		assertEquals("已添加到购物车", toast());
		assertEquals(before + 2, cart().getSingGoodsNum("104", null));
	}

	@Test
	public void searchKeepsItsHistoryAndShowsResultsOrNone() {
		MainActivity main = ready(Backend.launchMain(), "13910000004", "甲", Backend.LOCATION);
		// The search field reacts to touch, so it is opened with tap.
		tap(home(main).findViewById(R.id.home_search));
		View search = main.getCurrentFragment().getView();
		EditText box = search.findViewById(R.id.salon_search_edit);
		box.setText("牛奶");
		search.findViewById(R.id.search_submit).performClick();
		assertEquals("牛奶礼盒;鲜牛奶;低脂牛奶", names(grid(main, SearchGoodsFragment.class, R.id.gv_searched_goods)));

		box.setText("咖啡");
		search.findViewById(R.id.search_submit).performClick();
		// An unknown word hides the grid and shows the empty view; the wait covers the
		// asynchronous reply.
		Backend.waitFor(() -> search.findViewById(R.id.no_search_detail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.gv_searched_goods).getVisibility());
		assertEquals("没有找到相关商品", toast());

		// Clearing the box shows the history, which holds both terms searched.
		search.findViewById(R.id.salon_search_clear).performClick();
		ListView history = search.findViewById(R.id.recent_search_recode);
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_recent_search).getVisibility());
		assertEquals(2, history.getCount());
		search.findViewById(R.id.search_recode_clear).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_recode).getVisibility());
		assertEquals(View.GONE, history.getVisibility());
		// The stored value must be an empty string under search_history, because a missing key
		// would return the null default.
		assertEquals("", new SharedPref(main, "app_base_micro").getString("search_history", null));
	}

	@Test
	public void gridPlusAsksForAnAddressThenAddsOneUpToTheLimit() {
		MainActivity main = Backend.launchMain();
		// Logged out, "+" asks for an address first by opening the address picker.
		plus(home(main));
		Backend.waitFor(() -> main.getCurrentFragment() instanceof FixedPositionFragment);
		// logged out, the picker's list answers 401 and the login screen opens
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && LoginActivity.class.getName()
				.equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
		// The picker is closed before logging in with an account.
		main.backAndPop();

		ready(main, "13910000005", "甲", Backend.LOCATION);
		int before = cart().getSingGoodsNum("106", null), badge = MainActivity.num;
		ViewGroup layout = main.findViewById(R.id.main_layout);
		int views = layout.getChildCount();
		plus(home(main));
		// If the gift box was not in the cart, the first "+" adds it, so one view joins
		// main_layout and the badge rises by one; a second "+" then hits the per-order limit. If
		// it was already there, the first "+" hits the limit at once.
		if (before == 0) {
			assertEquals(views + 1, layout.getChildCount());
			assertEquals(badge + 1, MainActivity.num);
			// A condition that is always true only lets pending work run before the next tap.
			Backend.waitFor(() -> true);
			plus(home(main));
		}
		// The cart must hold one unit, or the earlier count if that was larger; for example,
		// before 0 gives 1.
		assertEquals(Math.max(before, 1), cart().getSingGoodsNum("106", null));
		assertEquals("库存不足或已到限购数", toast());
	}

	@Test
	public void creditExchangeLowersTheCreditsAndShowsInMyExchanges() {
		MainActivity main = Backend.launchMain();
		// This uses the fixed account and its first saved address.
		Backend.logIn(Backend.MOBILE, Backend.PASSWORD);
		pick(main, 0);
		int before = credits();
		home(main).findViewById(R.id.ll_icon_img2).performClick();
		AdapterView<?> goods = grid(main, ExchangeGoodsFragment.class, R.id.gv_promotion_goods);
		assertEquals(2, goods.getCount());
		goods.performItemClick(cell(goods, 0), 0, 0);
		View detail = detail(main, "保温袋");
		// Evaluate must open with this product's id; back returns to the detail.
		detail.findViewById(R.id.go_evaluate_detail).performClick();
		assertEquals("301", main.getCurrentFragment().getArguments().getString("productId"));
		main.backAndPop();
		detail.findViewById(R.id.goods_add_to_shopping_imt).performClick();
		Dialog[] ask = new Dialog[1];
		// The poll stores the latest dialog and ends only when it is showing and has a confirm
		// button.
		Backend.waitFor(() -> (ask[0] = ShadowDialog.getLatestDialog()) != null && ask[0].isShowing()
				&& ask[0].findViewById(R.id.confirm_yes) != null);
		assertEquals("兑换详情", text(ask[0].findViewById(R.id.title), 0));
		ask[0].findViewById(R.id.confirm_yes).performClick();
		Backend.waitFor(() -> "兑换成功".equals(toast()));
		// The exchange must cost 200 credits, read again from the service after the success toast.
		assertEquals(before - 200, credits());

		// Two back presses return to the main screen before the "me" tab is opened.
		main.backAndPop();
		main.backAndPop();
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(R.id.me_exchange) != null);
		main.findViewById(R.id.me_exchange).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof ExchangeProductListFragment
				&& ((ListView) main.findViewById(R.id.evaluate_product_fragment)).getChildCount() > 0);
		ListView rows = main.findViewById(R.id.evaluate_product_fragment);
		// The first row of "my exchanges" must be the product just exchanged.
		assertEquals("保温袋", text(rows.getChildAt(0), R.id.item_list_order_goods_name));
	}

	// ---- helpers ----

	/** Registers an account on the register screen, saves addresses ("name", "lng,lat", ...) and picks the first. */
	private static MainActivity ready(MainActivity main, String mobile, String... addresses) {
		// Home is awaited first, so registration starts with the index loaded.
		home(main);
		Backend.register(mobile, addresses);
		pick(main, 0);
		return main;
	}

	/** Picks the address in the given row of the picker that the address bar opens, and waits for home's reload. */
	private static void pick(MainActivity main, int row) {
		// The rule is captured by reference, and the final wait compares with != so that it ends
		// only once a new rule object has been set.
		Object rule = MelvitiaApp.getInstance().getDeliveryRule();
		tap(main.findViewById(R.id.fixed_location));
		// The list must have more than row children, so the row exists before it is clicked.
		Backend.waitFor(() -> main.getCurrentFragment() instanceof FixedPositionFragment
				&& ((ListView) main.findViewById(R.id.list_view_address)).getChildCount() > row);
		ListView list = main.findViewById(R.id.list_view_address);
		list.performItemClick(list.getChildAt(row), row, row);
		Backend.waitFor(() -> main.getCurrentFragment() instanceof HomeFragment
				&& MelvitiaApp.getInstance().getDeliveryRule() != rule);
	}

	/** The home tab once its index has arrived. */
	private static View home(MainActivity main) {
		// Home counts as ready only when its promotion grid has at least one item.
		Backend.waitFor(() -> main.getCurrentFragment() instanceof HomeFragment
				&& count(main.getCurrentFragment().getView(), R.id.gv_promotion_goods) > 0);
		return main.getCurrentFragment().getView();
	}

	/** The detail screen on top once the product named has loaded. */
	private static View detail(MainActivity main, String name) {
		// The null checks cover the moment when the new fragment is not yet attached or has no
		// view.
		Backend.waitFor(() -> main.getCurrentFragment() != null && main.getCurrentFragment().getView() != null
				&& name.equals(text(main.getCurrentFragment().getView(), R.id.month_detail_goods_name)));
		return main.getCurrentFragment().getView();
	}

	/** The grid of the screen on top once its goods have arrived. */
	private static AdapterView<?> grid(MainActivity main, Class<?> screen, int id) {
		// screen.isInstance matches the fragment class that the caller passes.
		Backend.waitFor(() -> screen.isInstance(main.getCurrentFragment())
				&& count(main.getCurrentFragment().getView(), id) > 0);
		return main.getCurrentFragment().getView().findViewById(id);
	}

	/**
	 * Returns the adapter size of the AdapterView with this id, or 0 while it has no adapter or is
	 * not VISIBLE; for example, a hidden grid holding 3 goods counts 0.
	 */
	private static int count(View root, int id) {
		AdapterView<?> list = root.findViewById(id);
		return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
	}

	private static View cell(AdapterView<?> grid, int position) {
		// Passing null as the recycled view makes the adapter build a new item view for the
		// position, even one not laid out on screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String names(AdapterView<?> grid) {
		// Joins item names with ";" in adapter order, so two goods give "A;B" and an empty grid
		// gives "".
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			names.append(i > 0 ? ";" : "").append(text(cell(grid, i), R.id.item_grid_view_goods_name));
		}
		return names.toString();
	}

	/** Taps the "+" of the first home grid cell (the gift box: no standards, one per order). */
	private static void plus(View home) {
		ViewGroup grid = home.findViewById(R.id.gv_promotion_goods);
		// Waits until the grid has laid out children, because getChildAt(0) needs one.
		Backend.waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.item_grid_view_add).performClick();
	}

	private static ShopCartService cart() {
		return (ShopCartService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_SHOPCART);
	}

	/** The cart total, or the office's lowest order when the cart is empty. */
	private static String bottomBar(String lowest) {
		// Returns the total when the badge is above zero or lowest is null: the cart's price sum
		// divided by 100 at scale 2 behind "¥". Otherwise it returns lowest between a full-width
		// yen sign and the suffix, so "15" gives "￥15起送".
		return MainActivity.num > 0 || lowest == null
				? "¥" + DecimalUtil.divideStringScaled(ShopCartService.caculatePrice(cart().getShopCartList()), "100", 2)
				: "￥" + lowest + "起送";
	}

	/** The credits that the replacement holds for the user logged in. */
	private static int credits() {
		// The one-element array receives the callback's message, and the wait below holds until it
		// arrives.
		ServiceMessage[] got = new ServiceMessage[1];
		((AboutProductService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_PRODUCT_ABOUT)).getCredits(m -> got[0] = m);
		Backend.waitFor(() -> got[0] != null);
		return Integer.parseInt(((ApiCreditsModel) got[0].content).data.credits);
	}

	/** The text of the view with this id under root (0: root itself). */
	private static String text(Object root, int id) {
		// An id of 0 means root is the view itself; otherwise root must be a View or a
		// MainActivity, since any other object fails the cast.
		View view = id == 0 ? (View) root : root instanceof View ? ((View) root).findViewById(id)
				: ((MainActivity) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** A tap on a view whose command comes from its touch listener. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Both events share one timestamp and the point (1,1), and each is recycled after
		// dispatch; the final wait lets the command's work run.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Backend.waitFor(() -> true);
	}

	private static String toast() {
		// Prefers the text of a custom toast layout holding txt_toastshow, and otherwise falls
		// back to the plain toast text; String.valueOf turns a missing one into "null".
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		View custom = view == null ? null : view.findViewById(R.id.txt_toastshow);
		return custom != null ? text(custom, 0) : String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
