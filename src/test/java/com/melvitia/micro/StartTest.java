/*
 * Starts the app end to end against the in-process backend. The first test runs a fresh install
 * through the welcome screen to the home tab, then expects a second launch to skip the welcome.
 * The second test cuts off the network while the loading screen waits for its init. It waits for
 * the no-network toast, restores the network and sends the connectivity broadcast. It then expects
 * the loading screen to go on to the main screen.
 */
package com.melvitia.micro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.store.StoreJobsTest;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.slider.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheWelcomeThenHomeAndALaterLaunchGoesStraightHome() {
		Activity first = Backend.launch();
		assertTrue(first instanceof WelcomeActivity);
		first.findViewById(R.id.welcome_start).performClick();
		MainActivity main = Backend.next(first);

		// Home counts as loaded once its slider has a current slide, not just once the fragment is
		// shown.
		Backend.waitFor(() -> main.getCurrentFragment() instanceof HomeFragment
				&& ((SliderLayout) main.findViewById(R.id.salon_listmode_slider)).getCurrentSlider() != null);
		TextView address = (TextView) main.findViewById(R.id.send_address);
		assertTrue(address.getText().toString(), address.getText().toString().contains("[徐汇门店]"));

		// The welcome seen a moment ago persists within this test, so this launch goes straight to
		// MainActivity.
		assertTrue(Backend.launch() instanceof MainActivity);
	}

	@Test
	public void aStartWhoseInitIsCutOffGoesOnWhenTheNetworkComesBack() throws Exception {
		Backend.launch(); // the first start keeps the location
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		String url = ConstData.REQUEST_URL;
		// Port 0 picks a free port. The thread accepts each connection, holds it 500 ms and closes
		// it without an answer, so init's request fails. Closing the socket later makes accept
		// throw, which ends the thread.
		ServerSocket cut = new ServerSocket(0); // the network goes while init is on its way
		new Thread(() -> {
			while (true) {
				try (Socket s = cut.accept()) {
					Thread.sleep(500);
				} catch (Exception e) {
					return;
				}
			}
		}).start();
		ConstData.REQUEST_URL = "http://127.0.0.1:" + cut.getLocalPort() + "/";
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Every network is marked disconnected so the app's connectivity check reports no network.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Backend.waitFor(() -> "当前无网络,请设置".equals(StoreJobsTest.toast()));

		// The real URL is restored before the broadcast so the resumed init reaches the backend.
		ConstData.REQUEST_URL = url;
		cut.close();
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		// The test expects this broadcast alone to make the loading screen try again.
		loading.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Backend.next(loading) instanceof MainActivity);
	}
}
