/*
 * Robolectric tests of product browsing: the All list and its search, the Category drill-down from
 * craft to model to products, the Detail flipper, and the HTTP and image helpers. Lists page on
 * through PullToRefreshView, whose footer pull is simulated with synthetic touch events.
 * network(false) from the base class makes a load fail, so the error toast and the unchanged row
 * count can be checked. Expected counts come either from the server's fixed data or from asking
 * the server with pagesize=0.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dradetor.http.HttpRequest;
import com.dradetor.http.ImageLoader;
import com.dradetor.ui.All;
import com.dradetor.ui.Category;
import com.dradetor.ui.Detail;
import com.dradetor.ui.R;
import com.dradetor.view.PullToRefreshView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(ListView list) {
		// Returns -1 for a list with no adapter, which tells a detached list apart from an empty
		// one. The search test relies on this.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** Scrolls the list to its end and pulls it up past the footer, as a finger does. */
	private static PullToRefreshView pull(ListView list) {
		// The footer-pull view is the list's parent, and its child 1 is the footer whose
		// visibility the tests check.
		PullToRefreshView view = (PullToRefreshView) list.getParent();
		// Selecting the last row puts the list at its bottom before the touch sequence starts, and
		// idle lets that layout settle.
		list.setSelection(list.getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		// A DOWN at y 300, then MOVEs up in 40 px steps from 280 to 0, then an UP at 0: a 300 px
		// upward drag, with every event sharing one timestamp.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 0; y -= 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
		return view;
	}

	private static void pullAndWait(ListView list) {
		int before = rows(list);
		PullToRefreshView view = pull(list);
		// A positive scrollY right after the UP shows the footer caught the pull. The wait ends
		// only when rows were added and the view has scrolled back to 0.
		assertTrue(view.getScrollY() > 0);
		waitFor(() -> rows(list) > before && view.getScrollY() == 0);
	}

	/** A footer pull while the network is down shows the error, and the footer can be pulled again. */
	private static void pullFails(ListView list) throws Exception {
		int before = rows(list);
		ShadowToast.reset();
		// The network drops before the pull so the load fails. Afterwards the view must be back at
		// scroll 0 with the same rows, ready for another pull.
		network(false);
		PullToRefreshView view = pull(list);
		waitFor(() -> "数据加载错误！".equals(ShadowToast.getTextOfLatestToast()));
		network(true);
		assertEquals(0, view.getScrollY());
		assertEquals(before, rows(list));
	}

	@Test
	public void allShowsTheModelsProductsAndPagesOnWithTheFooterPull() throws Exception {
		All all = Robolectric.buildActivity(All.class).setup().get();
		ListView list = all.getListView();
		// The first page holds 20 rows.
		waitFor(() -> rows(list) == 20);
		View footer = ((PullToRefreshView) list.getParent()).getChildAt(1);
		assertEquals("适用机型： GT-I9300", text(list.getChildAt(0), R.id.desc));
		assertEquals("商品编号： DC0001", text(list.getChildAt(0), R.id.serialNum));
		// The failing pull runs first, to prove the footer still pages on after an error.
		pullFails(list);
		// Pulls until the footer hides, capped at 10 pulls, so a footer that never hides ends in a
		// failed assertion rather than a loop that never stops.
		for (int i = 0; i < 10 && footer.getVisibility() == View.VISIBLE; i++) {
			pullAndWait(list);
		}
		assertEquals(View.GONE, footer.getVisibility());
		// The count in the pagesize=0 reply for this model must equal the rows shown once paging
		// stops.
		int shown = shop("pro_list.php?defmodel=GT-I9300&pagesize=0").getInt("proCount");
		assertEquals(shown, rows(list));
		assertEquals("适用机型： GT-I9300", text(list.getChildAt(list.getChildCount() - 1), R.id.desc));
		// With the footer gone, a pull must neither scroll the view nor add rows.
		assertEquals(0, pull(list).getScrollY());
		idle();
		assertEquals(shown, rows(list));

		list.setSelection(0);
		idle();
		// The first row opens Detail with pid "1" as a string extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("pid"));
	}

	@Test
	public void searchRefusesAnEmptyKeywordPagesItsMatchesAndClosingBringsTheListBack() {
		All all = Robolectric.buildActivity(All.class).setup().get();
		ListView list = all.getListView();
		waitFor(() -> rows(list) == 20);
		// Opening the search area detaches the list adapter, so rows reads -1 until a search runs.
		all.findViewById(R.id.searchBtn).performClick();
		assertEquals(View.VISIBLE, all.findViewById(R.id.searchArea).getVisibility());
		assertEquals(-1, rows(list));

		// An empty keyword shows its toast and leaves the list detached.
		all.findViewById(R.id.search).performClick();
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, rows(list));

		((EditText) all.findViewById(R.id.editText)).setText("I9300");
		all.findViewById(R.id.search).performClick();
		waitFor(() -> rows(list) == 20);
		// The keyword matches 27 products: a full page of 20 and then 7 more, after which the
		// footer hides.
		pullAndWait(list);
		assertEquals(27, rows(list));
		assertEquals(View.GONE, ((PullToRefreshView) list.getParent()).getChildAt(1).getVisibility());

		// Closing search brings back the model's first page, and the footer pull must still work
		// on it.
		all.findViewById(R.id.searchBtn).performClick();
		assertEquals(View.GONE, all.findViewById(R.id.searchArea).getVisibility());
		waitFor(() -> rows(list) == 20);
		assertEquals("适用机型： GT-I9300", text(list.getChildAt(0), R.id.desc));
		pullAndWait(list);
	}

	@Test
	public void categoryWalksCraftsModelsProductsToDetailAndBack() {
		Category cat = Robolectric.buildActivity(Category.class).setup().get();
		ListView crafts = cat.findViewById(R.id.handCragft);
		ListView models = cat.findViewById(R.id.type);
		ListView products = cat.getListView();
		TextView title = cat.findViewById(R.id.title);
		// Three crafts load first. Picking the first shows five models, with the device model
		// GT-I9300 in the current-model bar.
		waitFor(() -> rows(crafts) == 3);
		crafts.performItemClick(crafts.getChildAt(0), 0, 0);
		waitFor(() -> rows(models) == 5);
		assertEquals(View.VISIBLE, cat.findViewById(R.id.layoutModel).getVisibility());
		assertEquals("GT-I9300", text(cat.findViewById(R.id.layoutModel), R.id.current));

		// Clicking the current-model bar lists that model's 9 products and puts the model name in
		// the title.
		cat.findViewById(R.id.layoutModel).performClick();
		waitFor(() -> rows(products) == 9);
		assertEquals("GT-I9300", title.getText().toString());
		// Row 2 is product 3, so Detail gets pid "3".
		products.performItemClick(products.getChildAt(2), 2, 2);
		Intent detail = nextStarted();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("pid"));

		// Back from the product list returns to the models and hides the list's parent. Picking
		// model row 1 then lists the 6 MI 2 products, starting at DC0028.
		cat.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, models.getVisibility());
		assertEquals(View.GONE, ((View) products.getParent()).getVisibility());
		models.performItemClick(models.getChildAt(1), 1, 1);
		waitFor(() -> rows(products) == 6);
		assertEquals("MI 2", title.getText().toString());
		assertEquals("商品编号： DC0028", text(products.getChildAt(0), R.id.serialNum));

		// Each back click climbs one level. At the craft level the title resets and the back
		// button hides.
		cat.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, models.getVisibility());
		cat.findViewById(R.id.back).performClick();
		assertEquals(View.VISIBLE, crafts.getVisibility());
		assertEquals("工艺", title.getText().toString());
		assertEquals(View.GONE, cat.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void categoryPagesTheDefaultModelOnAfterDetailAndReportsFailedLoads() throws Exception {
		// A load with no network must show the error toast and leave the latest dialog closed.
		network(false);
		Robolectric.buildActivity(Category.class).setup();
		waitFor(() -> "数据加载错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network(true);

		// With the device model switched to Nexus 4, the products come from craft row 2 and that
		// model. The final count is checked against the server query with gid=3 and jid=5.
		ShadowBuild.setModel("Nexus 4");
		ActivityController<Category> c = Robolectric.buildActivity(Category.class).setup();
		Category cat = c.get();
		ListView crafts = cat.findViewById(R.id.handCragft);
		ListView products = cat.getListView();
		waitFor(() -> rows(crafts) == 3);
		crafts.performItemClick(crafts.getChildAt(2), 2, 2);
		waitFor(() -> cat.findViewById(R.id.layoutModel).getVisibility() == View.VISIBLE);
		cat.findViewById(R.id.layoutModel).performClick();
		waitFor(() -> rows(products) == 20);
		pullFails(products);
		products.performItemClick(products.getChildAt(0), 0, 0);
		Intent detail = nextStarted();
		// The return from Detail is replayed as pause, a canceled result and resume, and paging
		// must still go on afterwards.
		c.pause();
		shadowOf(cat).receiveResult(detail, Activity.RESULT_CANCELED, null);
		c.resume();
		pullAndWait(products);
		// After the last page the rows equal the server's full count and the footer hides, and the
		// last visible row still names Nexus 4.
		assertEquals(shop("pro_list.php?gid=3&jid=5&pagesize=0").getInt("proCount"), rows(products));
		assertEquals(View.GONE, ((PullToRefreshView) products.getParent()).getChildAt(1).getVisibility());
		assertEquals("适用机型： Nexus 4", text(products.getChildAt(products.getChildCount() - 1), R.id.desc));
	}

	@Test
	public void detailShowsTheProductKeepsTheQuantityInRangeAndFlingsToTheNext() throws Exception {
		// Product 110 is opened so that a forward fling has product 111 to show.
		Detail detail = Robolectric.buildActivity(Detail.class, new Intent().putExtra("pid", "110")).setup().get();
		ViewFlipper flipper = detail.findViewById(R.id.ViewFlipper01);
		waitFor(() -> text(flipper.getCurrentView(), R.id.id).equals("DC0110"));
		JSONObject p = shop("pro_details.php?pid=110").getJSONObject("proDatails");
		View page = flipper.getCurrentView();
		// The page fields are compared with the server's own details reply, so no price is
		// hard-coded.
		assertEquals("￥ " + p.getString("Price") + " 元 (支持货到付款)", text(page, R.id.price));
		assertEquals(p.getString("Tech"), text(page, R.id.handCraft));
		assertEquals(p.getString("ModelName"), text(page, R.id.type));
		// The detail picture arrives separately from the text, so it gets its own wait.
		waitFor(() -> bitmap(page.findViewById(R.id.detail)) != null);

		// The quantity stays within 1 to 10: decrease at 1 leaves 1, and eleven increases starting
		// from 1 stop at 10.
		page.findViewById(R.id.decrease).performClick();
		assertEquals("1", text(page, R.id.num));
		for (int i = 0; i < 11; i++) {
			page.findViewById(R.id.add).performClick();
		}
		assertEquals("10", text(page, R.id.num));

		// A drag from x 400 to 200 moves forward. The flipper then shows a new page for product
		// 111 with its quantity reset to 1.
		assertTrue(fling(detail, 200));
		waitFor(() -> text(flipper.getCurrentView(), R.id.id).equals("DC0111"));
		View next = flipper.getCurrentView();
		assertNotSame(page, next);
		assertEquals("1", text(next, R.id.num));
		next.findViewById(R.id.add).performClick();

		// A second forward fling from 111 is accepted, but the same page, id and raised quantity 2
		// must stay.
		assertTrue(fling(detail, 200));
		idle();
		assertSame(next, flipper.getCurrentView());
		assertEquals("DC0111", text(next, R.id.id));
		assertEquals("2", text(next, R.id.num));

		// a failed load leaves the product shown, and the next fling goes on from it
		network(false);
		// Ending at x 600 is a drag to the right, which moves back towards 110.
		assertTrue(fling(detail, 600));
		waitFor(() -> "加载数据错误！".equals(ShadowToast.getTextOfLatestToast()));
		network(true);
		assertTrue(fling(detail, 600));
		waitFor(() -> text(flipper.getCurrentView(), R.id.id).equals("DC0110"));
	}

	/**
	 * Both events share one down time, with the UP 100 ms later. The same -2000 x velocity is
	 * passed whichever way the drag goes, so only the end x differs between calls.
	 */
	private static boolean fling(Detail detail, float toX) {
		long t = SystemClock.uptimeMillis();
		return detail.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0), -2000, 0);
	}

	@Test
	public void eachRequestAnswersItsOwnCallback() {
		// Two requests run at once with separate callbacks, and each reply must land in its own
		// slot. Both go through the proxy settings to ShopServer whatever host the URL names.
		HttpRequest request = new HttpRequest(app());
		String[] got = new String[2];
		request.httpGet("http://app.store.example/android/pro_tech.php", (json, code) -> got[0] = json);
		request.httpGet("http://app.store.example/android/pro_details.php?pid=1", (json, code) -> got[1] = json);
		waitFor(() -> got[0] != null && got[1] != null);
		assertTrue(got[0].contains("\"tech\""));
		assertTrue(got[1].contains("\"proDatails\""));
	}

	@Test
	public void imageLoaderShowsThePictureOnlyInTheViewStillWaitingForIt() throws Exception {
		// ImageLoader is a shared singleton, so its cache is kept across calls.
		ImageLoader loader = ImageLoader.getInstance();
		String oldUrl = "http://img.shop.example/android/diy/2_back.png";
		String newUrl = "http://img.shop.example/android/diy/3_back.png";
		ImageView first = new ImageView(app());
		// Loads newUrl first so its bitmap is already cached before the race below.
		loader.setImg(newUrl, first);
		waitFor(() -> bitmap(first) != null);

		ImageView row = new ImageView(app());
		idle();
		// Starts an oldUrl load for row, then sleeps without idling until that load has posted its
		// result to the main looper but the result has not yet run.
		loader.setImg(oldUrl, row);
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// Reassigning row to the cached newUrl shows that bitmap at once. When the stale oldUrl
		// result then runs, it must not replace it, so the same bitmap object is still there.
		loader.setImg(newUrl, row);
		assertSame(bitmap(first), bitmap(row));
		idle();
		assertSame(bitmap(first), bitmap(row));
		assertNotNull(bitmap(row));
	}
}
