/*
 * Checks the start-up screens under Robolectric: Welcome sends a first run to the HelpUseActivity
 * guide and later runs to Tab, or finishes with a toast when there is no active network, and Tab's
 * radio buttons switch its five tabs. The guide's enter button is always pressed on ViewPager page
 * index 2. Later steps depend on earlier ones, since a completed guide changes what the next
 * Welcome and the next guide do.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import com.dradetor.ui.HelpUseActivity;
import com.dradetor.ui.R;
import com.dradetor.ui.Tab;
import com.dradetor.ui.Welcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsTheGuideThenTabAndLaterRunsGoStraightToTab() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent guide = waitForStarted();
		assertEquals(HelpUseActivity.class.getName(), guide.getComponent().getClassName());
		waitFor(welcome::isFinishing);

		HelpUseActivity help = Robolectric.buildActivity(HelpUseActivity.class, guide).setup().get();
		((android.support.v4.view.ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(2);
		help.findViewById(R.id.enter).performClick();
		assertEquals(Tab.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(help.isFinishing());

		// This second Welcome comes after the guide was completed, so it must go straight to Tab.
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals(Tab.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void guideOpenedAgainFromSettingJustCloses() {
		HelpUseActivity first = Robolectric.buildActivity(HelpUseActivity.class).setup().get();
		((android.support.v4.view.ViewPager) first.findViewById(R.id.viewpager)).setCurrentItem(2);
		first.findViewById(R.id.enter).performClick();
		nextStarted();

		// Once one guide has been completed, a later guide's enter must only finish it and start
		// nothing.
		HelpUseActivity again = Robolectric.buildActivity(HelpUseActivity.class).setup().get();
		((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(2);
		again.findViewById(R.id.enter).performClick();
		assertTrue(again.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void withoutNetworkWelcomeSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertEquals("请开启网络后在试！", ShadowToast.getTextOfLatestToast());
		waitFor(welcome::isFinishing);
		assertNull(nextStarted());
	}

	@Test
	public void radioButtonsSwitchTheFiveTabs() {
		Tab tab = Robolectric.buildActivity(Tab.class).setup().get();
		TabHost host = tab.getTabHost();
		int[] buttons = { R.id.categoryBtn, R.id.favorBtn, R.id.diyBtn, R.id.settingBtn, R.id.allBtn };
		// allBtn is pressed last, so the return to tab1 is checked after other tabs were shown;
		// tags[i] belongs to buttons[i].
		String[] tags = { Tab.tab2, Tab.tab3, Tab.tab4, Tab.tab5, Tab.tab1 };
		for (int i = 0; i < buttons.length; i++) {
			tab.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], host.getCurrentTabTag());
		}
	}
}
