/*
 * Robolectric tests of the DIY flow: choosing a phone model in DIY, editing a picked photo in
 * DiyActivity's DiyView, saving or paying for the work, and listing saved works in MyOpus, whose
 * purchases go into the ShoppingFile cart. A picked photo is simulated by writing a PNG to the
 * fake SD card and returning its file URI as the PICK result. Touches are built with explicit
 * pointer lists so that pinch gestures can be sent. Users are created on ShopServer, and saved
 * works are read back from its my_prolist reply.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.http.HttpUtil;
import com.dradetor.local.ShoppingFile;
import com.dradetor.ui.DIY;
import com.dradetor.ui.DiyActivity;
import com.dradetor.ui.Login;
import com.dradetor.ui.MyApplication;
import com.dradetor.ui.MyOpus;
import com.dradetor.ui.Pay;
import com.dradetor.ui.R;
import com.dradetor.utils.ImageCache;
import com.dradetor.view.DiyModel;
import com.dradetor.view.DiyView;
import com.dradetor.vo.DetailItem;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DiyTest extends AppTestBase {

	private static DIY diy() {
		DIY diy = Robolectric.buildActivity(DIY.class).setup().get();
		ListView list = diy.findViewById(R.id.list);
		// A set adapter marks that the model list has loaded.
		waitFor(() -> list.getAdapter() != null);
		return diy;
	}

	private static Intent openModel(DIY diy, int row) {
		// A negative row means the default-model bar rather than a list row. Either way the
		// DiyActivity start is awaited rather than read at once.
		if (row < 0) {
			diy.findViewById(R.id.layoutModel).performClick();
		} else {
			((ListView) diy.findViewById(R.id.list)).performItemClick(null, row, row);
		}
		return waitForStarted();
	}

	private static Intent pick(DiyActivity act) {
		act.findViewById(R.id.loadBtn).performClick();
		// Item 1 of the load dialog starts an ACTION_PICK intent, which is consumed here so a
		// result can be fed back to it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = nextStarted();
		assertEquals("android.intent.action.PICK", pick.getAction());
		return pick;
	}

	private static DiyActivity picked(DiyActivity act) throws Exception {
		File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A blank 300×300 PNG is enough. It is returned as a file URI in the PICK result.
		shadowOf(act).receiveResult(pick(act), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return act;
	}

	private static MotionEvent touch(int action, float... xy) {
		// Values come as x,y pairs, one pair per pointer, with ids 0 to n-1, and integer division
		// drops an odd trailing value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void modelRowAndDefaultRowOpenDiyWithThatModelsPictures() {
		DIY diy = diy();
		ListView list = diy.findViewById(R.id.list);
		// Row 1 is MI 2 at 69, labelled as the name, three spaces and the bracketed price.
		assertEquals("MI 2   [ 69元 ]", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
		Intent mi2 = openModel(diy, 1);
		assertEquals(DiyActivity.class.getName(), mi2.getComponent().getClassName());
		assertEquals("2", mi2.getStringExtra("MId"));
		assertEquals("MI 2", mi2.getStringExtra("Title"));
		assertEquals("69", mi2.getStringExtra("Price"));
		// MI 2 has three DIY picture URLs, and each must already be cached on the SD card once the
		// start is seen.
		assertEquals(3, mi2.getStringArrayListExtra("diyResUrlList").size());
		for (String url : mi2.getStringArrayListExtra("diyResUrlList")) {
			assertNotNull(ImageCache.getInstance().getUrlFromSd(url));
		}

		// The default bar shows the device model GT-I9300 at 59 and opens it with MId "1".
		assertEquals(View.VISIBLE, diy.findViewById(R.id.layoutModel).getVisibility());
		assertEquals("GT-I9300   [ 59元 ]", ((TextView) diy.findViewById(R.id.current)).getText().toString());
		Intent def = openModel(diy, -1);
		assertEquals("1", def.getStringExtra("MId"));
		assertEquals("GT-I9300", def.getStringExtra("Title"));
		assertEquals("59", def.getStringExtra("Price"));
	}

	@Test
	public void pickedPhotoIsDraggedPinchedSavedAndShownInMyWorks() throws Exception {
		String user = loggedIn("works@diy.cn");
		DiyActivity act = Robolectric.buildActivity(DiyActivity.class, openModel(diy(), 1)).setup().get();
		assertEquals("MI 2", ((TextView) act.findViewById(R.id.textView1)).getText().toString());
		DiyView view = act.findViewById(R.id.diyView);
		assertTrue(view.getWidth() > 0);
		assertNotNull(view.getDiyModel());
		// Save and pay stay disabled until a photo loads. An empty PICK result shows the failure
		// toast and keeps them disabled.
		assertFalse(act.findViewById(R.id.saveBtn).isClickable());
		shadowOf(act).receiveResult(pick(act), Activity.RESULT_OK, new Intent());
		assertEquals("图片获取失败,使用拍照试试！", ShadowToast.getTextOfLatestToast());
		assertFalse(act.findViewById(R.id.payBtn).isClickable());

		picked(act);
		DiyModel model = view.getDiyModel();
		assertNotNull(model.getBitmap());
		assertTrue(act.findViewById(R.id.saveBtn).isClickable());
		assertTrue(act.findViewById(R.id.payBtn).isClickable());
		// ratio fits the model into the view less 80 px per axis and takes the tighter axis. A
		// screen drag of (30, -20) must move the centre by those amounts divided by ratio, so with
		// ratio 2 the centre moves by (15, -10).
		float ratio = Math.min((view.getWidth() - 80) / (float) model.getWidth(), (view.getHeight() - 80) / (float) model.getHeight());
		float x = model.getCenterX(), y = model.getCenterY(), scale = model.getScale();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 80));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 80));
		assertEquals(x + 30 / ratio, model.getCenterX(), 0.01);
		assertEquals(y - 20 / ratio, model.getCenterY(), 0.01);
		assertEquals(scale, model.getScale(), 0.001);
		// Two fingers 100 px apart spread to 200 px apart, so the scale must double while the
		// pinch is held.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 100));
		assertEquals(scale * 2, model.getScale(), 0.001);

		// Saving uploads the work and finishes the activity, after which the server must list
		// exactly one work for this user.
		act.findViewById(R.id.saveBtn).performClick();
		waitFor(act::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		JSONArray works = shop("my_prolist.php?userid=" + user).getJSONArray("myproducts");
		assertEquals(1, works.length());
		String pid = works.getJSONObject(0).getString("pid");

		MyOpus opus = Robolectric.buildActivity(MyOpus.class, new Intent().putExtra("needId", false)).setup().get();
		ViewPager pager = opus.findViewById(R.id.pager);
		// Both the adapter count and the attached page view are awaited, because the index label
		// is read from the pager's child.
		waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1);
		assertEquals("1/1", ((TextView) pager.getChildAt(0).findViewById(R.id.index)).getText().toString());
		assertEquals(View.GONE, opus.findViewById(R.id.empty).getVisibility());
		// Buy puts the current work in the local cart with isDiy 2. Pay opens Pay from myOpus and
		// keeps the work on MyApplication.
		opus.findViewById(R.id.buy).performClick();
		ShoppingFile cart = ShoppingFile.getInstance(app());
		assertTrue(cart.queryLocalFile(pid));
		assertEquals(2, cart.getItem(0).isDiy());
		opus.findViewById(R.id.pay).performClick();
		Intent pay = nextStarted();
		assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
		assertEquals("myOpus", pay.getStringExtra("from"));
		assertEquals(pid, ((MyApplication) app()).getMyOpus().getId());
	}

	@Test
	public void payWithoutUserLogsInThenUploadsAndOpensPay() throws Exception {
		shop("and_register.php?userName=pay@diy.cn&passWord=pw&format=1");
		// No user is set here, so pay must go through Login first, and the registered account then
		// logs in on the real Login screen.
		DiyActivity act = picked(Robolectric.buildActivity(DiyActivity.class, openModel(diy(), -1)).setup().get());
		act.findViewById(R.id.payBtn).performClick();
		Intent loginIntent = nextStarted();
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("pay@diy.cn");
		((EditText) login.findViewById(R.id.psw)).setText("pw");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		// Login's own result intent is replayed into DiyActivity, which then uploads the work and
		// starts Pay from diy.
		shadowOf(act).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		Intent pay = waitForStarted();
		assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
		assertEquals("diy", pay.getStringExtra("from"));
		DetailItem order = ((MyApplication) app()).getDiyOrder();
		String user = shadowOf(login).getResultIntent().getStringExtra("userId");
		JSONArray works = shop("my_prolist.php?userid=" + user).getJSONArray("myproducts");
		// The order id is the uploaded work's pid, with count 1 and the default model's price 59.
		assertEquals(works.getJSONObject(0).getString("pid"), order.getId());
		assertEquals(1, order.getCount());
		assertEquals("59", order.getPrice());
	}

	@Test
	public void myWorksKeepEachWorksQuantityAndOutliveARotation() throws Exception {
		String user = loggedIn("two@diy.cn");
		Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		// Two works are uploaded directly through HttpUtil with the same 40×60 bitmap, and each
		// upload is awaited before the next starts.
		for (int i = 0; i < 2; i++) {
			String[] reply = new String[1];
			HttpUtil util = new HttpUtil();
			util.setLoadFinishListener((result, code) -> reply[0] = result);
			util.uploadPhoto(Integer.parseInt(user), 2, photo, photo);
			waitFor(() -> reply[0] != null);
		}
		JSONArray works = shop("my_prolist.php?userid=" + user).getJSONArray("myproducts");
		ActivityController<MyOpus> c = Robolectric.buildActivity(MyOpus.class, new Intent().putExtra("needId", false)).setup();
		ViewPager pager = c.get().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
		// Two adds raise page 0's quantity to 3. Work 1 is bought before work 0, and the cart is
		// then checked against the server's order of works, each with its own quantity.
		pager.getChildAt(0).findViewById(R.id.add).performClick();
		pager.getChildAt(0).findViewById(R.id.add).performClick();
		pager.setCurrentItem(1, false);
		c.get().findViewById(R.id.buy).performClick();
		pager.setCurrentItem(0, false);
		c.get().findViewById(R.id.buy).performClick();
		ShoppingFile cart = ShoppingFile.getInstance(app());
		assertEquals(works.getJSONObject(0).getString("pid"), cart.getItem(0).getId());
		assertEquals(3, cart.getItem(0).getCount());
		assertEquals(works.getJSONObject(1).getString("pid"), cart.getItem(1).getId());
		assertEquals(1, cart.getItem(1).getCount());

		// recreate plays a rotation, and the new instance must reload both works and show its
		// first page as 1/2.
		c.recreate();
		ViewPager again = c.get().findViewById(R.id.pager);
		waitFor(() -> again.getAdapter().getCount() == 2 && again.getChildCount() == 2);
		assertEquals("1/2", ((TextView) again.getChildAt(0).findViewById(R.id.index)).getText().toString());
	}

	@Test
	public void myWorksWithoutWorksShowsEmptyAndWithoutUserAsksLogin() throws Exception {
		Intent intent = new Intent().putExtra("needId", false);
		MyOpus asks = Robolectric.buildActivity(MyOpus.class, intent).setup().get();
		// With no user, MyOpus starts Login for a result with request code 1.
		IntentForResult login = shadowOf(asks).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		// A user with no works gets the empty view, while layout02 stays hidden.
		loggedIn("none@diy.cn");
		MyOpus opus = Robolectric.buildActivity(MyOpus.class, intent).setup().get();
		waitFor(() -> opus.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, opus.findViewById(R.id.layout02).getVisibility());
	}
}
