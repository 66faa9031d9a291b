/*
 * Exercises the Pay screen against the shop server: an order of one product from Detail, an order
 * of the whole cart, the province, city and county spinners, and the login Pay asks for when no
 * user is signed in. Each order is checked by querying the server for the user's order list and
 * order details, comparing totals with prices read from the same server. open waits until the
 * province spinner has an adapter, the sign that the region data has loaded, then drains the main
 * looper; choose and submit drain it as well, so spinner listeners and dialog clicks have taken
 * effect before the next check.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradetor.local.ShoppingFile;
import com.dradetor.ui.Detail;
import com.dradetor.ui.Login;
import com.dradetor.ui.Pay;
import com.dradetor.ui.R;
import com.dradetor.vo.DetailItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

	private static Pay open(Intent intent) {
		Pay pay = Robolectric.buildActivity(Pay.class, intent).setup().get();
		waitFor(() -> spinner(pay, R.id.province_spinner).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	private static Intent from(String from) {
		return new Intent(app(), Pay.class).putExtra("from", from);
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private static void choose(Activity a, int id, String item) {
		Spinner s = spinner(a, id);
		// Picks by label, not index, and fails with an AssertionError when the label is not
		// offered; the drained looper lets a new province refill the city and county spinners
		// before returning.
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).equals(item)) {
				s.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	private static String selected(Activity a, int id) {
		return String.valueOf(spinner(a, id).getSelectedItem());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void submit(Pay pay) {
		pay.findViewById(R.id.submit).performClick();
		// Submitting only opens a confirmation dialog; pressing its positive button is what sends
		// the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String price(String pid) throws Exception {
		return shop("pro_details.php?pid=" + pid).getJSONObject("proDatails").getString("Price");
	}

	private static boolean offers(Adapter a, String item) {
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i).equals(item)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void orderFromDetailIsStoredAndItsAddressFillsTheNextPay() throws Exception {
		String user = loggedIn("pay@shop.cn");
		Detail detail = Robolectric.buildActivity(Detail.class, new Intent().putExtra("pid", "5")).setup().get();
		// A clickable pay button is the test's sign that the product has loaded.
		waitFor(() -> detail.findViewById(R.id.pay).isClickable());
		// One add press makes the quantity 2, which the order line and total are checked against
		// below.
		detail.findViewById(R.id.add).performClick();
		detail.findViewById(R.id.pay).performClick();
		Intent intent = nextStarted();
		assertEquals("order", intent.getStringExtra("from"));

		Pay pay = open(intent);
		String[][] refusals = { { "姓名不能为空！", "张三" }, { "手机号码不能为空！", "13800000000" }, { "地址不能为空！", "文三路1号" } };
		int[] fields = { R.id.name, R.id.phone, R.id.address };
		// Each pass submits with the next field still empty: the toast must name that field and no
		// confirmation dialog may show, then the field is filled, so the checks run name, phone,
		// address in that order.
		for (int i = 0; i < 3; i++) {
			pay.findViewById(R.id.submit).performClick();
			assertEquals(refusals[i][0], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			((TextView) pay.findViewById(fields[i])).setText(refusals[i][1]);
		}
		choose(pay, R.id.province_spinner, "浙江省");
		choose(pay, R.id.city_spinner, "宁波市");
		choose(pay, R.id.county_spinner, "北仑区");
		submit(pay);
		waitFor(() -> "谢谢您的购物，祝您生活愉快".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(pay::isFinishing);

		JSONObject order = shop("my_orderlist.php?userid=" + user).getJSONArray("orderList").getJSONObject(0);
		JSONObject details = shop("my_orderdetails.php?id=" + order.getString("id"));
		JSONObject line = details.getJSONArray("orderProList").getJSONObject(0);
		assertEquals("DC0005", line.getString("ProNum"));
		assertEquals("2", line.getString("Num"));
		// The total is quantity times the catalogue price, e.g. a price of 50 must give an
		// orderTotal of 100.
		assertEquals(String.valueOf(2 * Integer.parseInt(price("5"))), order.getString("orderTotal"));
		assertEquals("张三", details.getString("Consignee"));

		// The same intent opened again must show the consignee, phone, address and region of the
		// last order, so the address kept with that order fills the form.
		Pay next = open(intent);
		assertEquals("张三", text(next, R.id.name));
		assertEquals("13800000000", text(next, R.id.phone));
		assertEquals("文三路1号", text(next, R.id.address));
		assertEquals("浙江省", selected(next, R.id.province_spinner));
		assertEquals("宁波市", selected(next, R.id.city_spinner));
		assertEquals("北仑区", selected(next, R.id.county_spinner));
	}

	@Test
	public void choosingAProvinceOffersItsCitiesAndACityItsCounties() throws Exception {
		loggedIn("cities@shop.cn");
		Pay pay = open(from("order"));
		choose(pay, R.id.province_spinner, "浙江省");
		// A new province selects its first city and offers that city's counties.
		assertEquals("杭州市", selected(pay, R.id.city_spinner));
		assertTrue(offers(spinner(pay, R.id.city_spinner).getAdapter(), "温州市"));
		assertTrue(offers(spinner(pay, R.id.county_spinner).getAdapter(), "西湖区"));
		choose(pay, R.id.province_spinner, "福建省");
		assertEquals("福州市", spinner(pay, R.id.city_spinner).getAdapter().getItem(0));
		// Changing province must replace the county list too, not only the cities.
		assertFalse(offers(spinner(pay, R.id.county_spinner).getAdapter(), "西湖区"));
		choose(pay, R.id.city_spinner, "厦门市");
		assertTrue(offers(spinner(pay, R.id.county_spinner).getAdapter(), "思明区"));
	}

	@Test
	public void cartOrderEmptiesTheCartOnlyOnceTheShopTookIt() throws Exception {
		String user = loggedIn("cart@shop.cn");
		ShoppingFile cart = ShoppingFile.getInstance(app());
		int total = 0;
		// pid 999 is not in the catalogue, so the first order is expected to be refused; total
		// counts only pids 3 and 8, e.g. prices 45 and 60 give 2 × 45 + 60 = 150.
		for (String[] it : new String[][] { { "3", "2" }, { "8", "1" }, { "999", "1" } }) {
			DetailItem item = new DetailItem();
			item.setId(it[0]);
			item.setPrice(it[0].equals("999") ? "40" : price(it[0]));
			item.setCount(Integer.parseInt(it[1]));
			item.setDiy(1);
			cart.saveItem(item);
			total += it[0].equals("999") ? 0 : Integer.parseInt(item.getPrice()) * item.getCount();
		}
		Pay pay = open(from("ShoppingCart"));
		((TextView) pay.findViewById(R.id.name)).setText("李四");
		((TextView) pay.findViewById(R.id.phone)).setText("13900000000");
		((TextView) pay.findViewById(R.id.address)).setText("鼓楼路2号");
		submit(pay);
		// The latest dialog closing marks the end of the refused attempt: the cart must still hold
		// all three items and Pay stay open, so the cart is emptied only after a successful order.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, cart.getListSize());
		assertFalse(pay.isFinishing());

		// With 999 removed, the same screen resubmits and must now succeed with two order lines.
		cart.deleteItem("999");
		submit(pay);
		waitFor(() -> "谢谢您的购物，祝您生活愉快".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cart.getListSize());
		JSONObject order = shop("my_orderlist.php?userid=" + user).getJSONArray("orderList").getJSONObject(0);
		assertEquals(String.valueOf(total), order.getString("orderTotal"));
		assertEquals(2, shop("my_orderdetails.php?id=" + order.getString("id")).getJSONArray("orderProList").length());
		waitFor(pay::isFinishing);
	}

	@Test
	public void withoutUserPayAsksForLoginAndClosesWhenLoginGivesNothing() {
		Pay pay = Robolectric.buildActivity(Pay.class, from("order")).setup().get();
		Intent login = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Cancelling Login with no result data must finish Pay rather than leave it open without a
		// user.
		shadowOf(pay).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(pay.isFinishing());
	}
}
