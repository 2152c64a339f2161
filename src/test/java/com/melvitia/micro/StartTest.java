package com.melvitia.micro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melvitia.micro.home.HomeFragment;
import com.melvitia.micro.utils.slider.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsTheWelcomeThenHomeAndALaterLaunchGoesStraightHome() {
		Activity first = Backend.launch();
		assertTrue(first instanceof WelcomeActivity);
		first.findViewById(R.id.welcome_start).performClick();
		MainActivity main = Backend.next(first);

		Backend.waitFor(() -> main.getCurrentFragment() instanceof HomeFragment
				&& ((SliderLayout) main.findViewById(R.id.salon_listmode_slider)).getCurrentSlider() != null);
		TextView address = (TextView) main.findViewById(R.id.send_address);
		assertTrue(address.getText().toString(), address.getText().toString().contains("[徐汇门店]"));

		assertTrue(Backend.launch() instanceof MainActivity);
	}
}
