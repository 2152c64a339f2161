/*
 * Drives the address screens as a user would, against the in-process backend. Each test registers
 * its own mobile number with its own addresses, so accounts never collide, and opens the picker
 * from home. Steps use clicks, synthesized touches for touch-driven views, and the latest dialog.
 * After each step a test waits on the main looper until the expected screen, row count or toast
 * appears. onServer then checks what the backend holds, beside what the screen shows.
 */
package com.melvitia.micro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.MelvitiaApp;
import com.melvitia.micro.R;
import com.melvitia.micro.me.ManageAddressFragment;
import com.melvitia.micro.me.MeFragment;
import com.melvitia.micro.model.LocationdetaiModel;
import com.melvitia.micro.model.api.ApiAdressListModel;
import com.melvitia.micro.service.ServiceFactory;
import com.melvitia.micro.service.UserService;
import com.melvitia.micro.store.StoreFragment;
import com.melvitia.micro.utils.alipay.ServiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Delivery addresses: the picker, locate me, the form and map picker, office binding, manage. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Longitude first, then latitude, the order register splits on; the map test below passes them
	 * reversed to LatLng.
	 */
	private static final String JINGAN = "121.448,31.229";

	@Test
	public void pickerPicksFiltersAndDeletesButNotTheCurrent() {
		// Two addresses: the first at Backend.LOCATION, the second at JINGAN.
		MainActivity main = picker("13914000001", "甲先生", Backend.LOCATION, "乙女士", JINGAN);
		ListView rows = rows(main, 2);
		view(main, R.id.btn_search).performClick();
		((EditText) view(main, R.id.et_search)).setText("乙");
		assertEquals(1, rows.getCount());
		view(main, R.id.btn_cancel).performClick();
		// Picking the second row makes its address current and switches the app to its office.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		at(main, HomeFragment.class);
		assertEquals("12", MelvitiaApp.getInstance().getOffice_id());
		assertTrue(text(main, R.id.send_address).endsWith("[静安门店]"));
		main.findViewById(R.id.main_tab_store).performClick();
		at(main, StoreFragment.class);
		// The store tab loads its own label, so it is awaited rather than read at once.
		Backend.waitFor(() -> text(main, R.id.fixed_location).endsWith("[静安门店]"));

		main.findViewById(R.id.main_tab_home).performClick();
		// fixed_location reacts to touch events, not to performClick, so it is tapped.
		tap(view(main, R.id.fixed_location));
		rows = rows(main, 2);
		// Row 1 is the address made current above, and its deletion is refused. Row 0 can be
		// deleted.
		swipeDelete(rows, 1);
		assertEquals("当前选中的地址不能删除!!!", toast());
		swipeDelete(rows, 0);
		Backend.waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, rows.getCount());
		assertEquals(1, onServer().size());
		assertEquals("乙女士", onServer().get(0).consignee);
	}

	@Test
	public void locateMeOpensTheFormFilledWithTheFixAndSaysSoWithoutOne() {
		MainActivity main = picker("13914000002");
		// The fix comes from the baidu.location property that Backend.start sets. Its city and
		// district fill the area ("上海市 徐汇区") and its last field fills the detail.
		View locate = view(main, R.id.circular_progress_update);
		locate.performClick();
		at(main, AddAddressFragment.class);
		assertEquals("上海市 徐汇区", text(main, R.id.add_address_area));
		assertEquals("漕溪北路90号", text(main, R.id.add_address_detail));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		String fix = System.getProperty("baidu.location");
		// Without the property there is no fix, so the app shows a toast and stays on the picker.
		// The finally block restores the fix for later tests.
		System.clearProperty("baidu.location");
		try {
			locate.performClick();
			Backend.waitFor(() -> "坐标获取失败".equals(toast()));
			assertTrue(main.getCurrentFragment() instanceof FixedPositionFragment);
		} finally {
			System.setProperty("baidu.location", fix);
		}
	}

	@Test
	public void addAndEditAnAddressWithTheFormAndTheMapPicker() {
		MainActivity main = picker("13914000003");
		tap(view(main, R.id.title_right_menu_text));
		at(main, AddAddressFragment.class);
		// Saving an empty form names the first missing field.
		view(main, R.id.add_address_save).performClick();
		assertEquals("请填写联系人", toast());
		fill(main, "丙先生", "3号楼101");
		// A new address is offered the offices near it; the user closes that for now.
		dialog(R.id.lvOffices).findViewById(R.id.confirm_no).performClick();
		ListView rows = rows(main, 1);
		LocationdetaiModel saved = onServer().get(0);
		// The saved area is what fill took from the map picker; the detail is what was typed.
		assertEquals("小区3号楼101", saved.consignee_area + saved.consignee_address);
		// Coordinates and office id are compared as one joined string.
		assertEquals("121.437,31.1885,11", saved.longitude + "," + saved.latitude + "," + saved.office_id);

		// The row's edit icon opens the same form, titled for editing and filled from the row.
		rows.getChildAt(0).findViewById(R.id.iv_edit_address).performClick();
		at(main, AddAddressFragment.class);
		assertEquals("修改地址", text(main, R.id.tv_top_title));
		assertEquals("丙先生", text(main, R.id.add_address_consignee));
		((EditText) view(main, R.id.add_address_detail)).setText("5号楼202");
		view(main, R.id.add_address_save).performClick();
		// An edit also offers nearby offices, and that dialog is closed again.
		dialog(R.id.lvOffices).findViewById(R.id.confirm_no).performClick();
		rows(main, 1);
		// The row text changes only after the list reloads, so it is awaited.
		Backend.waitFor(() -> text(main, R.id.lv_item_linkman_address).equals("小区5号楼202"));
		assertEquals("5号楼202", onServer().get(0).consignee_address);
	}

	@Test
	public void mapPickerFollowsTheMapAndSuggestsAsOneTypes() {
		MainActivity main = picker("13914000004");
		tap(view(main, R.id.title_right_menu_text));
		at(main, AddAddressFragment.class);
		view(main, R.id.add_address_area).performClick();
		ListView near = rows(main, 1, R.id.near_address_list);
		// The user drags the map to Jing'an: the places near the new centre are listed.
		((MapView) view(main, R.id.salon_mapmode_map)).getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.229, 121.448)));
		// The first nearby place shows the map centre as "lng,lat". The wait ends once the drag's
		// centre is listed.
		Backend.waitFor(() -> ((TextView) near.getChildAt(0).findViewById(R.id.place_name_detail)).getText()
				.toString().equals(JINGAN));

		EditText search = (EditText) view(main, R.id.location_search_edit);
		search.requestFocus();
		// Focusing the search field switches the screen to its list mode.
		assertEquals(View.VISIBLE, view(main, R.id.address_list_model).getVisibility());
		search.setText("人民广场");
		ListView suggested = rows(main, 1, R.id.seach_poi_list);
		// Choosing a suggestion returns to the form with that place as the area.
		suggested.performItemClick(suggested.getChildAt(0), 0, 0);
		at(main, AddAddressFragment.class);
		assertEquals("上海市徐汇区人民广场", text(main, R.id.add_address_area));
	}

	@Test
	public void bindingAnAddressToANearbyOfficeMovesItThere() {
		MainActivity main = picker("13914000005", "丁女士", Backend.LOCATION);
		View office = rows(main, 1).getChildAt(0).findViewById(R.id.lv_item_store_info);
		office.performClick();
		Dialog offices = dialog(R.id.lvOffices);
		ListView list = (ListView) offices.findViewById(R.id.lvOffices);
		// The office dialog lists two offices; only the first, the address's current office, shows
		// the current mark.
		Backend.waitFor(() -> list.getChildCount() == 2);
		assertEquals("徐汇门店", ((TextView) list.getChildAt(0).findViewById(R.id.textItem)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.currentOffice).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.currentOffice).getVisibility());

		// Confirming opens a map dialog whose first marker is checked as "lat,lng".
		offices.findViewById(R.id.confirm_yes).performClick();
		Dialog mapDialog = dialog(R.id.sta_loc_map);
		LatLng marked = ((MapView) mapDialog.findViewById(R.id.sta_loc_map)).getMap().markers.get(0).position;
		assertEquals("31.188,121.4365", marked.latitude + "," + marked.longitude);
		mapDialog.findViewById(R.id.dialog_list_cancel).performClick();

		office.performClick();
		ListView again = (ListView) dialog(R.id.lvOffices).findViewById(R.id.lvOffices);
		Backend.waitFor(() -> again.getChildCount() == 2);
		// Choosing the second office rebinds the address on the server and makes it the app's
		// office.
		again.performItemClick(again.getChildAt(1), 1, 1);
		at(main, HomeFragment.class);
		assertEquals("12", onServer().get(0).office_id);
		assertEquals("12", MelvitiaApp.getInstance().getOffice_id());
		assertTrue(text(main, R.id.send_address).endsWith("[静安门店]"));
	}

	@Test
	public void manageAddressesFromTheMeTab() {
		MainActivity main = picker("13914000006", "戊先生", Backend.LOCATION, "己女士", JINGAN);
		// The back key leaves the picker before the me tab is opened.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.findViewById(R.id.main_tab_me).performClick();
		at(main, MeFragment.class);
		view(main, R.id.me_manage_receive_address).performClick();
		ListView rows = rows(main, 2);
		// The office area of a row binds offices in the picker only; here a tap does nothing.
		rows.getChildAt(0).findViewById(R.id.lv_item_store_info).performClick();

		// Unlike in the picker, row 0 is deleted here without a refusal.
		swipeDelete(rows, 0);
		Backend.waitFor(() -> "删除成功".equals(toast()));
		assertEquals(1, rows.getCount());
		assertEquals("己女士", onServer().get(0).consignee);

		tap(view(main, R.id.title_right_menu_text));
		at(main, AddAddressFragment.class);
		fill(main, "庚先生", "7号楼");
		rows(main, 2);
		// After saving, the screen returns to the manage list, not to the picker.
		assertTrue(main.getCurrentFragment() instanceof ManageAddressFragment);
		assertEquals(2, onServer().size());
	}

	/** Launches, registers an account with these addresses (name, "lng,lat", ...), opens the picker. */
	private static MainActivity picker(String mobile, String... addresses) {
		MainActivity main = Backend.launchMain();
		Backend.register(mobile, addresses);
		tap(view(main, R.id.fixed_location));
		at(main, FixedPositionFragment.class);
		// after a login the picker loads its list twice (on create and on resume): let both answer
		long settled = System.currentTimeMillis() + 500;
		// The wait keeps idling the main looper for 500 ms so both loads answer before the test
		// reads the list.
		Backend.waitFor(() -> System.currentTimeMillis() > settled);
		return main;
	}

	/** Fills the form shown, its area from the first place the map picker lists, and saves it. */
	private static void fill(MainActivity main, String consignee, String detail) {
		((EditText) view(main, R.id.add_address_consignee)).setText(consignee);
		((EditText) view(main, R.id.add_address_phone)).setText("13914000999");
		// The area comes from the first nearby place in the map picker, which the next assertion
		// expects to be "小区".
		view(main, R.id.add_address_area).performClick();
		ListView near = rows(main, 1, R.id.near_address_list);
		near.performItemClick(near.getChildAt(0), 0, 0);
		at(main, AddAddressFragment.class);
		assertEquals("小区", text(main, R.id.add_address_area));
		((EditText) view(main, R.id.add_address_detail)).setText(detail);
		view(main, R.id.add_address_save).performClick();
	}

	/** The addresses the replacement holds for the user logged in. */
	private static List<LocationdetaiModel> onServer() {
		// The service is called directly, bypassing the screens, and the looper runs until its
		// answer arrives.
		ServiceMessage[] got = new ServiceMessage[1];
		((UserService) ServiceFactory.ins().getService(ServiceFactory.SERVICE_USER)).getAddressList(m -> got[0] = m);
		Backend.waitFor(() -> got[0] != null);
		return ((ApiAdressListModel) got[0].content).data;
	}

	private static void at(MainActivity main, Class<?> screen) {
		Backend.waitFor(() -> screen.isInstance(main.getCurrentFragment()));
	}

	/** A list of the screen shown, once it shows n rows (the address list unless named). */
	private static ListView rows(MainActivity main, int n, int... id) {
		// The optional id defaults to the address list.
		int list = id.length > 0 ? id[0] : R.id.list_view_address;
		// view is null while the fragment has no view yet. getChildCount counts the rows laid out,
		// not the adapter's count.
		Backend.waitFor(() -> view(main, list) != null && ((ListView) view(main, list)).getChildCount() == n);
		return (ListView) view(main, list);
	}

	private static Dialog dialog(int id) {
		// The latest dialog must be showing and hold the id, so an earlier dialog cannot satisfy
		// the wait.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static View view(MainActivity main, int id) {
		// The current fragment must exist; a fragment whose view is not yet created gives null.
		View shown = main.getCurrentFragment().getView();
		return shown == null ? null : shown.findViewById(id);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) view(main, id)).getText().toString();
	}

	/** Swipes the row open and taps its delete button, as a finger does. */
	private static void swipeDelete(ListView list, int row) {
		View r = list.getChildAt(row);
		// Points sit at the row's vertical middle and are measured from the list's right edge.
		float y = (r.getTop() + r.getBottom()) / 2f, right = list.getWidth();
		// The finger goes down 10 px from the right, moves left to 300 px in, and lifts there,
		// which opens the row's delete button. The second touch taps 20 px from the edge, where
		// that button sits.
		touch(list, new float[] { right - 10, y }, new float[] { right - 60, y }, new float[] { right - 300, y },
				new float[] { right - 300, y });
		touch(list, new float[] { right - 20, y }, new float[] { right - 20, y });
	}

	/** A tap on a view whose command comes from its touch listener. */
	private static void tap(View view) {
		// Down and up at the view's own point (1, 1), with no move between them.
		touch(view, new float[] { 1, 1 }, new float[] { 1, 1 });
	}

	/** A finger put down at the first point, moved through the others and lifted at the last. */
	private static void touch(View target, float[]... points) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN and the last is UP. With only two points, no MOVE is sent.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share one down time and come 20 ms apart, e.g. 0, 20, 40 and 60 ms for
			// four points.
			MotionEvent e = MotionEvent.obtain(down, down + 20 * i, action, points[i][0], points[i][1], 0);
			target.dispatchTouchEvent(e);
			e.recycle();
		}
		// The always-true wait idles the main looper once, so work the touch posted runs before
		// the next step.
		Backend.waitFor(() -> true);
	}

	private static String toast() {
		// Reads the text view of the app's own toast layout in the latest toast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toastshow)).getText().toString();
	}
}
