/*
 * Follows the app from its launcher intent, building each activity that the previous one starts
 * and printing its name. The guide is passed by moving its ViewPager to page index 2 and pressing
 * enter. On Tab the All list is built and awaited, and the run ends by printing how many products
 * it lists; it also ends when no next intent comes.
 */
package com.dradetor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradetor.ui.All;
import com.dradetor.ui.HelpUseActivity;
import com.dradetor.ui.R;
import com.dradetor.ui.Tab;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the program (README): the shop server stand-in, then the manifest's launcher activity with
 * MyApplication under Robolectric, the host here, following each screen it opens.
 * Run it with: mvn -q test -Dtest=RunShop -Dsurefire.failIfNoSpecifiedTests=false
 */
public class RunShop extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("shop server stand-in on 127.0.0.1:" + server.getPort());
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof HelpUseActivity) {
				((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
				screen.findViewById(R.id.enter).performClick();
			}
			if (screen instanceof Tab) {
				All all = Robolectric.buildActivity(All.class).setup().get();
				ListView list = all.getListView();
				waitFor(() -> list.getAdapter().getCount() > 0);
				System.out.println("All: " + list.getAdapter().getCount() + " products for the model GT-I9300");
				return;
			}
			intent = waitForStarted();
		}
	}
}
