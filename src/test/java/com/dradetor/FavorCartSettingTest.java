/*
 * Drives the favourites, cart and settings screens under Robolectric and checks what they show,
 * toast and start, and the JSON files they write in the DIY folder of the shadowed external
 * storage. Product pages come from loaded, which waits for the price text so the details are
 * filled in before a button is pressed. Dialogs are answered by confirm, which presses the
 * positive button and drains the main looper so the queued work has run. All tests share one
 * temporary SD directory, so files left by one test stay visible to the next, and the cart tests
 * clear ShoppingFile before adding to it.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.local.ShoppingFile;
import com.dradetor.ui.*;
import com.dradetor.utils.ImageCache;
import com.dradetor.vo.DetailItem;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class FavorCartSettingTest extends AppTestBase {
	// one SD card for the whole JVM, as the app's file singletons keep the first one they see
	private static File sd;

	@Before
	public void sameCard() throws Exception {
		// Only the first test creates the directory, but the storage path is set again before
		// every test, as Robolectric resets ShadowEnvironment between tests.
		if (sd == null) {
			sd = Files.createTempDirectory("sd").toFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
	}

	private static Detail loaded(String pid) {
		Detail d = Robolectric.buildActivity(Detail.class, new Intent().putExtra("pid", pid)).setup().get();
		// A non-empty price is the test's sign that the product details have arrived before like,
		// add or buy is pressed.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.price).length() > 0);
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String sdFile(String name) throws Exception {
		// Reads DIY/<name> under the current storage root as UTF-8; a file the app never wrote
		// makes Files.readAllBytes throw and fails the test.
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DIY/" + name).toPath()), "UTF-8");
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so its effects on lists and files
		// can be asserted straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void likedProductsAreListedOpenedRemovedAndUnliked() throws Exception {
		// The like button toggles: on a product not yet liked it shows the added toast and writes
		// it to favor.json, and on a liked one (pid 6 further down) it shows the removed toast and
		// drops it.
		loaded("5").findViewById(R.id.like).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		loaded("6").findViewById(R.id.like).performClick();
		assertTrue(sdFile("favor.json").contains("\"pid\":\"6\""));

		ActivityController<Favor> fc = Robolectric.buildActivity(Favor.class).setup();
		GridView grid = fc.get().findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, fc.get().findViewById(R.id.empty).getVisibility());
		// Position 0 must be pid 5, the first product liked, so the grid keeps the order of
		// liking; the item view passed may be null.
		grid.performItemClick(null, 0, 0);
		assertEquals("5", nextStarted().getStringExtra("pid"));
		// The long-press listener is called directly; after confirming, pid 5 must be gone from
		// both the adapter and favor.json.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		confirm();
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(sdFile("favor.json").contains("\"pid\":\"5\""));

		loaded("6").findViewById(R.id.like).performClick();
		assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
		assertFalse(sdFile("favor.json").contains("\"pid\":\"6\""));
		// The test relies on pause and resume to make Favor reread the favourites; the grid is
		// then empty and the empty view takes its place.
		fc.pause().resume();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, fc.get().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void cartCountsTotalsDeletesAndBuys() throws Exception {
		ShoppingFile.getInstance(app()).clear();
		// Prices come from the same server the app reads, so the totals hold for whatever the
		// catalogue prices are.
		int p2 = shop("pro_details.php?pid=2").getJSONObject("proDatails").getInt("Price");
		int p3 = shop("pro_details.php?pid=3").getJSONObject("proDatails").getInt("Price");
		Detail d = loaded("2");
		d.findViewById(R.id.add).performClick();
		// Each add press raises the quantity from its starting 1, so pid 2 goes in with 3 and pid
		// 3 with 1.
		d.findViewById(R.id.add).performClick();
		d.findViewById(R.id.buy).performClick();
		assertEquals("亲，加入成功！", ShadowToast.getTextOfLatestToast());
		loaded("3").findViewById(R.id.buy).performClick();

		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = cart.findViewById(R.id.buyList);
		// Rows come newest first: pid 3, added last, is child 0 and pid 2 is child 1.
		View row3 = list.getChildAt(0), row2 = list.getChildAt(1);
		assertEquals(2, list.getChildCount());
		assertEquals("3", text(row2, R.id.num));
		// With, say, p2 = 40 and p3 = 55 this expects the total 55 + 3 × 40 = 175.
		assertEquals("合计:￥" + (p3 + 3 * p2) + "元", text(cart.getWindow().getDecorView(), R.id.total));
		// A decrease at quantity 1 must leave it at 1; then pid 3 rises to 2 and pid 2 falls from
		// 3 to 2, giving 2 × 55 + 2 × 40 = 190 with the same sample prices.
		row3.findViewById(R.id.decrease).performClick();
		assertEquals("1", text(row3, R.id.num));
		row3.findViewById(R.id.add).performClick();
		row2.findViewById(R.id.decrease).performClick();
		assertEquals("2", text(row3, R.id.num));
		assertEquals("2", text(row2, R.id.num));
		assertEquals("合计:￥" + (2 * p3 + 2 * p2) + "元", text(cart.getWindow().getDecorView(), R.id.total));

		// Deleting pid 3 must leave the file holding pid 2 with the buyNum of 2 set by the row
		// buttons, so those buttons write through to shoppingCar.json.
		list.getOnItemLongClickListener().onItemLongClick(list, row3, 0, 0);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		JSONArray left = new JSONObject(sdFile("shoppingCar.json")).getJSONArray("shoppingCar");
		assertEquals(1, left.length());
		assertEquals("2", left.getJSONObject(0).getString("pid"));
		assertEquals(2, left.getJSONObject(0).getInt("buyNum"));
		assertEquals("合计:￥" + (2 * p2) + "元", text(cart.getWindow().getDecorView(), R.id.total));

		// Buying from the cart starts Pay with from=ShoppingCart, the value PayTest uses for cart
		// orders.
		cart.findViewById(R.id.buy).performClick();
		Intent pay = nextStarted();
		assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
		assertEquals("ShoppingCart", pay.getStringExtra("from"));
	}

	@Test
	public void rowPictureOpensTheProductOrTheDiyWork() {
		ShoppingFile file = ShoppingFile.getInstance(app());
		file.clear();
		loaded("4").findViewById(R.id.buy).performClick();
		DetailItem work = new DetailItem();
		work.setId("10001");
		// the work shares the product's picture, and still has a row of its own
		work.setPicUrl(file.getItem(0).getPicUrl());
		work.setPrice("59");
		work.setCount(1);
		// diy 2 marks a user's work: its row's picture must open MyOpus with needId and the work's
		// id, while the catalogue product's row opens Detail with its pid.
		work.setDiy(2);
		file.saveItem(work);

		ShoppingCart cart = Robolectric.buildActivity(ShoppingCart.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = cart.findViewById(R.id.buyList);
		assertEquals(2, list.getChildCount());
		// Child 0 is the work, saved after product 4, matching the newest-first order of the cart
		// list.
		list.getChildAt(0).findViewById(R.id.itembmp).performClick();
		Intent opus = nextStarted();
		assertEquals(MyOpus.class.getName(), opus.getComponent().getClassName());
		assertTrue(opus.getBooleanExtra("needId", false));
		assertEquals("10001", opus.getStringExtra("id"));
		list.getChildAt(1).findViewById(R.id.itembmp).performClick();
		Intent detail = nextStarted();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("pid"));
	}

	@Test
	public void clearEmptiesTheImageCache() throws Exception {
		File dir = new File(ImageCache.getDirectory());
		dir.mkdirs();
		File a = new File(dir, "a"), b = new File(dir, "b");
		assertTrue(a.createNewFile() && b.createNewFile());
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.clear).performClick();
		// The files are checked only after the completion toast appears, so the clearing may
		// finish after the click returns.
		waitFor(() -> "清除缓存完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.exists() || b.exists());
	}

	@Test
	public void settingKeepsTheProcessOnRotationAndEndsItOnTheSecondBack() {
		ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
		// Recreating the activity, as on rotation, destroys the first instance and must not kill
		// the process.
		c.recreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Two back presses are made and the kill is checked only after destroy, so the test does
		// not pin down whether it happens in onBackPressed or onDestroy.
		c.get().onBackPressed();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingOpensAboutTheHotlineAndItsOtherScreens() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.about).performClick();
		Intent about = nextStarted();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About a = Robolectric.buildActivity(About.class, about).setup().get();
		a.findViewById(R.id.backBtn).performClick();
		assertTrue(a.isFinishing());

		s.findViewById(R.id.call).performClick();
		// The hotline button only opens a dialog; nothing starts until its positive button is
		// pressed.
		assertNull(nextStarted());
		confirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// buttons[i] must start screens[i], so both arrays keep the same order and length.
		int[] buttons = { R.id.login, R.id.shoppingCar, R.id.myOpus, R.id.myOrder, R.id.welcome };
		Class<?>[] screens = { Login.class, ShoppingCart.class, MyOpus.class, OrderManager.class, HelpUseActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			s.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
