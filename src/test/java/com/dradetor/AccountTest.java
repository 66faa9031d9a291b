/*
 * Robolectric tests of registration, login and the order screens, driving the real activities
 * against the local ShopServer. They check toasts, the stored preferences and the user id kept on
 * MyApplication. Small helpers type into fields and click buttons, refused runs a table of
 * rejected inputs, and order posts an order straight to the server so the order list has data.
 * Each test registers its own mail name, so accounts on the shared server never collide between
 * tests.
 */
package com.dradetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.http.JsonParse;
import com.dradetor.ui.Login;
import com.dradetor.ui.MyApplication;
import com.dradetor.ui.OrderDetail;
import com.dradetor.ui.OrderManager;
import com.dradetor.ui.R;
import com.dradetor.ui.Register;
import com.dradetor.utils.SharedPreferencesUtil;
import com.dradetor.vo.DetailItem;
import com.dradetor.vo.UserAddress;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Reads the logged-in id through getUserId_2, and the tests treat null as no user logged in.
	 */
	private static String userId() {
		return ((MyApplication) app()).getUserId_2();
	}

	private static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each row is name, password and the expected toast. The toast is reset first so waitFor only
	 * sees this click's message, even when that message comes back after a server round trip.
	 * After all rows the activity must still be open and no user id may be set.
	 */
	private static void refused(Activity a, int psw, int button, String[][] cases) {
		for (String[] c : cases) {
			ShadowToast.reset();
			type(a, R.id.name, c[0]);
			type(a, psw, c[1]);
			a.findViewById(button).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(a.isFinishing());
		assertNull(userId());
	}

	private Login login() {
		// setup() takes Login through create, start and resume, so its fields and any remembered
		// credentials are in place before the test types.
		return Robolectric.buildActivity(Login.class, new Intent().putExtra("anim", true)).setup().get();
	}

	private static void order(String id) throws Exception {
		UserAddress a = new UserAddress();
		a.setName("张三");
		a.setPhoneNum("13800138000");
		a.setAddress("人民路1号");
		List<DetailItem> lines = new ArrayList<>();
		// Two lines, product 3 twice and product 5 once, both priced 0, which the detail test
		// later expects as DC0003 and DC0005.
		for (String pid : new String[] { "3", "5" }) {
			DetailItem d = new DetailItem();
			d.setId(pid);
			d.setPrice("0");
			d.setCount(pid.equals("3") ? 2 : 1);
			lines.add(d);
		}
		// Both JSON parts are URL-encoded because they travel as fields of a form body. The 1
		// passed to packOrderList is kept as the tests use it.
		String form = "address=" + URLEncoder.encode(JsonParse.packAddressInfo(a, id), "UTF-8") + "&orderList="
				+ URLEncoder.encode(JsonParse.packOrderList(lines, id, 1), "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/android/pro_order.php").openConnection();
		// Writing to the output stream turns the request into a POST, and reading the reply fails
		// the test unless it contains true.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("true"));
	}

	@Test
	public void registerWithMailOrPhoneLogsInAndStoresTheName() throws Exception {
		// Covers one mail name and one phone-number name. The password holds & and +, which break
		// any query the app builds without encoding.
		for (String name : new String[] { "reg+1@mail.com", "13912345678" }) {
			Register r = Robolectric.buildActivity(Register.class).setup().get();
			type(r, R.id.name, name);
			type(r, R.id.password, "se&c+ret");
			r.findViewById(R.id.register).performClick();
			waitFor(r::isFinishing);
			assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
			// The expected id comes from logging in to the server directly with encoded
			// credentials, so the test checks that the app stored the same id the server hands
			// out.
			assertEquals(shop("and_login.php?userName=" + URLEncoder.encode(name, "UTF-8") + "&passWord="
					+ URLEncoder.encode("se&c+ret", "UTF-8")).getString("userid"), userId());
			SharedPreferencesUtil sp = new SharedPreferencesUtil(app());
			assertEquals(name, sp.getName());
			assertEquals("se&c+ret", sp.getPassWord());
		}
	}

	@Test
	public void registerRefusesBadInputAndShowsTheServersError() throws Exception {
		// Registers the name first, so the last case gets the server's already-registered reply.
		shop("and_register.php?userName=taken@mail.com&passWord=pw&format=1");
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		// Rows cover an empty name, a mail name with two dots in a row, an empty password and the
		// name registered above.
		String[][] cases = { { "", "pw", "用户名不能为空" }, { "a..b@mail.com", "pw", "用户名不合法" },
				{ "new@mail.com", "", "密码不能为空" }, { "taken@mail.com", "pw", "该用户名已被注册" } };
		refused(r, R.id.password, R.id.register, cases);
	}

	@Test
	public void loginReturnsTheIdAndTheRememberedMailNameLogsInAgain() throws Exception {
		String id = shop("and_register.php?userName=li@mail.com&passWord=pw&format=1").getString("userid");
		Login first = login();
		type(first, R.id.name, "li@mail.com");
		type(first, R.id.psw, "pw");
		first.findViewById(R.id.login).performClick();
		waitFor(first::isFinishing);
		// Login reports back to its caller with RESULT_OK and the id in the userId extra, and it
		// also stores the id on MyApplication.
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		assertEquals(id, shadowOf(first).getResultIntent().getStringExtra("userId"));
		assertEquals(id, userId());

		((MyApplication) app()).setUserId(null);
		// The id was cleared just above, so this second Login starts without a user. Its fields
		// must come prefilled from what the first login remembered, and one click must log in
		// again.
		Login second = login();
		View top = second.getWindow().getDecorView();
		assertEquals("li@mail.com", text(top, R.id.name));
		assertEquals("pw", text(top, R.id.psw));
		second.findViewById(R.id.login).performClick();
		waitFor(second::isFinishing);
		assertEquals(id, userId());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersError() throws Exception {
		shop("and_register.php?userName=wu@mail.com&passWord=pw&format=1");
		Login l = login();
		// The login messages end in a full-width exclamation mark while the register ones don't,
		// so the two expected tables differ.
		String[][] cases = { { "", "pw", "用户名不能为空！" }, { "wu@mail.com", "", "密码不能为空！" },
				{ "wu@mail.com", "wrong", "用户名或密码错误" } };
		refused(l, R.id.psw, R.id.login, cases);
	}

	@Test
	public void myOrdersListTheOrderAndItsDetailShowsEveryLine() throws Exception {
		// The order is posted before OrderManager opens, and the expected number, time and total
		// are read back from the server's order list instead of being hard-coded.
		String id = loggedIn("buyer@mail.com");
		order(id);
		JSONObject o = shop("my_orderlist.php?userid=" + id).getJSONArray("orderList").getJSONObject(0);
		OrderManager m = Robolectric.buildActivity(OrderManager.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.orderList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, m.findViewById(R.id.empty).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("订单号 ：" + o.getString("orderNum"), text(row, R.id.orderNum));
		// A freshly posted order is expected in the not-shipped state.
		assertEquals("状态 ：未发货", text(row, R.id.state));
		assertEquals(o.getString("orderTime"), text(row, R.id.date));
		assertEquals("￥" + o.getString("orderTotal") + " 元", text(row, R.id.total));
		// The click must start OrderDetail with the order's server id as the id extra, and that
		// same intent is then used to build the detail screen.
		list.performItemClick(row, 0, 0);
		Intent open = nextStarted();
		assertEquals(OrderDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(o.getString("id"), open.getStringExtra("id"));

		OrderDetail d = Robolectric.buildActivity(OrderDetail.class, open).setup().get();
		// OrderDetail fills its views after an asynchronous load, so a non-empty date marks that
		// the reply has been shown.
		waitFor(() -> ((TextView) d.findViewById(R.id.date)).getText().length() > 0);
		View top = d.getWindow().getDecorView();
		assertEquals("订单号 ：" + o.getString("orderNum"), text(top, R.id.proNum));
		assertEquals(o.getString("orderTime"), text(top, R.id.date));
		List<View> rows = rows(d);
		// Four rows in order: total and payment, consignee and phone, then one row per order line
		// in the order they were posted.
		assertEquals(4, rows.size());
		assertEquals("总金额：￥" + o.getString("orderTotal") + "元", text(rows.get(0), R.id.left));
		assertEquals("支付方式：货到付款", text(rows.get(0), R.id.right));
		assertEquals("收货人：张三", text(rows.get(1), R.id.left));
		assertEquals("电话：13800138000", text(rows.get(1), R.id.right));
		assertEquals("编号 ：DC0003", text(rows.get(2), R.id.title));
		assertEquals("2", text(rows.get(2), R.id.num));
		// The price is compared with the product's server price, although the order was posted
		// with price 0.
		assertEquals(shop("pro_details.php?pid=3").getJSONObject("proDatails").getString("Price"), text(rows.get(2), R.id.price));
		assertEquals("编号 ：DC0005", text(rows.get(3), R.id.title));
	}

	@Test
	public void myOrdersWithoutUserAskForLoginAndShowTheEmptyView() throws Exception {
		// No user is set, so OrderManager must start Login. Feeding back RESULT_OK with a new
		// user's id has to load that user's empty list, while RESULT_CANCELED has to close the
		// screen.
		String id = shop("and_register.php?userName=none@mail.com&passWord=pw&format=1").getString("userid");
		OrderManager m = Robolectric.buildActivity(OrderManager.class).setup().get();
		Intent login = nextStarted();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		shadowOf(m).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("userId", id));
		waitFor(() -> m.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		OrderManager gaveUp = Robolectric.buildActivity(OrderManager.class).setup().get();
		shadowOf(gaveUp).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertTrue(gaveUp.isFinishing());
	}

	/**
	 * Walks from container to its first child and then to that child's first child, which holds
	 * the detail lines. It keeps only child ViewGroups and skips any plain views between them.
	 */
	private static List<View> rows(OrderDetail d) {
		ViewGroup lines = (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lines.getChildCount(); i++)
			if (lines.getChildAt(i) instanceof ViewGroup)
				rows.add(lines.getChildAt(i));
		return rows;
	}
}
