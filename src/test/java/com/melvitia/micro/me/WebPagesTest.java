/*
 * Opens the help, about and feedback rows of the me tab under Robolectric, checks that each web
 * view loaded an address of the replacement, and fetches that address directly to read the page.
 * It also feeds the help page's WebViewClient a redirect by hand, then waits for the Timer threads
 * that timers counts to end. It then checks the help page's phone menu and its dial intent. No
 * login happens in this test, so the feedback address carries an empty mobile.
 */
package com.melvitia.micro.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvitia.micro.Backend;
import com.melvitia.micro.MainActivity;
import com.melvitia.micro.R;
import com.melvitia.micro.utils.ConstData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The help, about and feedback pages of the "me" tab: web views of the replacement's pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void helpAboutAndFeedbackLoadTheReplacementsPagesAndHelpListsTheServicePhones() throws IOException {
		MainActivity main = Backend.launchMain();
		View help = open(main, R.id.me_help);
		assertEquals("帮助", ((TextView) help.findViewById(R.id.tv_top_title)).getText().toString());
		assertTrue(page(help, ConstData.REQUEST_URL + "app/help").contains("帮助中心"));
		WebView web = help.findViewById(R.id.html_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Timer threads before the callbacks: two starts, the second at the redirected address,
		// and one finish must bring the count back to no more than this.
		long timers = timers();
		client.onPageStarted(web, ConstData.REQUEST_URL + "help", null);
		client.onPageStarted(web, ConstData.REQUEST_URL + "app/help", null); // redirected
		client.onPageFinished(web, ConstData.REQUEST_URL + "app/help");
		Backend.waitFor(() -> timers() <= timers); // the progress ticks of both starts stop

		// The right menu opens a dialog of two service phones; the first one dials 400-600-7788
		// through ACTION_DIAL.
		tap(help.findViewById(R.id.title_right_menu_text));
		Dialog phones = ShadowDialog.getLatestDialog();
		ViewGroup list = phones.findViewById(R.id.dialog_list_content_layout);
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-600-7788", dial.getDataString());
		// The left menu leaves the page before the next row is opened.
		tap(help.findViewById(R.id.title_left_menu));

		View about = open(main, R.id.me_about);
		assertTrue(page(about, ConstData.REQUEST_URL + "app/about_us").contains("关于我们"));
		tap(about.findViewById(R.id.title_left_menu));

		View feedback = open(main, R.id.feed_back);
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.tv_top_title)).getText().toString());
		// The address carries an empty mobile and user_type consumer; the page must hold the
		// content text area.
		assertTrue(page(feedback, ConstData.REQUEST_URL + "app/add_feedback?mobile=&user_type=consumer")
				.contains("<textarea name=\"content\">"));
	}

	/** Opens a row of the "me" tab; the page that it shows. */
	private static View open(MainActivity main, int row) {
		// Waits until a WebViewFragment is current and has its view, and returns that view.
		main.findViewById(R.id.main_tab_me).performClick();
		Backend.waitFor(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		Backend.waitFor(() -> main.getCurrentFragment() instanceof WebViewFragment
				&& main.getCurrentFragment().getView() != null);
		return main.getCurrentFragment().getView();
	}

	/** Checks the web view loads this address of the replacement, and gets that page as it comes. */
	private static String page(View page, String url) throws IOException {
		// The address must start with Backend.start().url() and must be the last one that the web
		// view loaded before it is read over HTTP as UTF-8.
		assertTrue(url, url.startsWith(Backend.start().url()));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.html_view)).getLastLoadedUrl());
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The live threads of java.util.Timer (the web page's progress ticks). */
	private static long timers() {
		// Counts threads whose names start with Timer-, the default names of java.util.Timer
		// threads; any other thread with that prefix would count too.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** A finger taps the view (the title bar's widgets answer touches). */
	private static void tap(View v) {
		// A down and an up at (1, 1), 50 ms apart, then a wait whose condition holds at once.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Backend.waitFor(() -> true);
	}
}
