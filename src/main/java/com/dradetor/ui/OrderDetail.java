/*
 * Shows the details of one order. onCreate reads the order id from the launching intent, shows a
 * progress dialog and sends an HTTP GET for that id, with this activity registered as the listener
 * for the result. When loadResult gets state 0, the response is parsed into detailMap and
 * createView builds a scrolling column of rows inside the container layout, then dismisses the
 * dialog. Any other state dismisses the dialog and shows an error toast instead. The three private
 * helpers build the divider lines, text views and horizontal rows that createView adds.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.ImageLoader;
import com.dradetor.http.JsonParse;
import com.dradetor.vo.OrderDetailItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详细信息
 */
public class OrderDetail extends Activity implements HttpUtil.loadFinishListener {

	/**
	 * Read from the "id" extra, which OrderManager puts in. It is added unchanged as the id query
	 * parameter.
	 */
	private String id;
	private TextView orderNumtTextView;
	private Button backBtn;
	/**
	 * Replaced by the parsed result in loadResult. createView reads its keys by name.
	 */
	private Map<String, Object> detailMap;
	private ProgressDialog progressDialog;
	private TextView date;
	private LinearLayout containerLayout;
	private ImageLoader loader;

	private final static String ORDER_DETAIL_BASE_URL = "http://mobile.shop.example/android/my_orderdetails.php?";
	/**
	 * Full width and content height. This single instance is shared by the scroll view, its inner
	 * column and every horizontal row.
	 */
	private LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// getExtras() must not be null here, so the activity can only be started with extras.
		this.id = getIntent().getExtras().getString("id");
		loader = ImageLoader.getInstance();
		HttpUtil util = new HttpUtil();
		util.setLoadFinishListener(this);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		orderNumtTextView = (TextView) findViewById(R.id.proNum);
		date = (TextView) findViewById(R.id.date);
		backBtn = (Button) findViewById(R.id.backBtn);
		detailMap = new HashMap<String, Object>();
		progressDialog = new ProgressDialog(this);
		// Touching outside cannot close the dialog, so it stays up until loadResult's error branch
		// or the end of createView dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		Log.e("#########", ORDER_DETAIL_BASE_URL + "id=" + this.id);
		// The response comes back through loadResult rather than from this call.
		util.httpGet(ORDER_DETAIL_BASE_URL + "id=" + this.id);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void loadResult(String result, int state) {

		// State 0 counts as success. On this path the dialog is dismissed by createView, not here.
		if (state == 0) {
			detailMap = JsonParse.getMyOrderDetail(result);
			createView();
		} else {
			progressDialog.dismiss();
			Toast.makeText(this, "数据加载错误！", Toast.LENGTH_SHORT).show();
		}

	}

	private void createView() {

		// A missing key gives null, and TextUtils.isEmpty treats null as empty, so the row that
		// needs that value is skipped.
		String orderTotal = (String) detailMap.get("orderTotal");
		String orderNum = (String) detailMap.get("orderNum");
		String PayMode = (String) detailMap.get("PayMode");

		String Consignee = (String) detailMap.get("Consignee");
		String Phone = (String) detailMap.get("Phone");
		String orderState = (String) detailMap.get("orderState");
		String ExpressCompany = (String) detailMap.get("ExpressCompany");
		String ExpressNum = (String) detailMap.get("ExpressNum");
		String orderTime = (String) detailMap.get("orderTime");
		String LssueTime = (String) detailMap.get("LssueTime");
		List<OrderDetailItem> list = (List<OrderDetailItem>) detailMap.get("orderProList");
		date.setText(orderTime);
		orderNumtTextView.setText("订单号 ：" + orderNum);

		// A ScrollView holds only one child, so every row goes into the vertical layout added
		// next. Each call adds another ScrollView to the container.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(LP_FW);
		containerLayout.addView(scrollView);

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(LP_FW);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		// Paired rows appear only when both values are non-empty. For example, an empty PayMode
		// also hides the total.
		if (!TextUtils.isEmpty(orderTotal) && !TextUtils.isEmpty(PayMode)) {
			View v = LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
			((TextView) v.findViewById(R.id.left)).setText("总金额：￥" + orderTotal + "元");
			((TextView) v.findViewById(R.id.right)).setText("支付方式：" + PayMode);
			layout.addView(v);
		}

		if (!TextUtils.isEmpty(Consignee) && !TextUtils.isEmpty(Phone)) {
			View v = LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
			((TextView) v.findViewById(R.id.left)).setText("收货人：" + Consignee);
			((TextView) v.findViewById(R.id.right)).setText("电话：" + Phone);
			layout.addView(v);
		}

		if (!TextUtils.isEmpty(orderState) && !TextUtils.isEmpty(ExpressCompany)) {
			View v = LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
			((TextView) v.findViewById(R.id.left)).setText("订单状态：" + orderState);
			((TextView) v.findViewById(R.id.right)).setText("快递公司：" + ExpressCompany);
			layout.addView(v);
		}

		// Single-value rows are built in code rather than inflated, and each is followed by a
		// divider.
		if (!TextUtils.isEmpty(ExpressNum)) {
			LinearLayout layout2 = createLinearLayout();
			layout2.addView(createTextView("运单号：" + ExpressNum));
			layout.addView(layout2);
			layout.addView(createDivideView());
		}

		// The row is also skipped when the value is the four-letter text "null".
		if (!TextUtils.isEmpty(LssueTime) && !LssueTime.equals("null")) {
			LinearLayout layout1 = createLinearLayout();
			layout1.addView(createTextView("发货时间 ：" + LssueTime));
			layout.addView(layout1);
			layout.addView(createDivideView());
		}

		// Adds one inflated row and one divider for each product. Each image is set through the
		// shared ImageLoader, and price and count are shown as received.
		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				View v = LayoutInflater.from(this).inflate(R.layout.order_detail_list_item, null);
				loader.setImg(list.get(i).getPicUrl(), ((ImageView)v.findViewById(R.id.itembmp)));
				((TextView)v.findViewById(R.id.title)).setText("编号 ："+list.get(i).getProNum());
				((TextView)v.findViewById(R.id.type)).setText("机型 ："+list.get(i).getModelName());
				((TextView)v.findViewById(R.id.price)).setText(list.get(i).getPrice());
				((TextView)v.findViewById(R.id.num)).setText(list.get(i).getNum());
				layout.addView(v);
				layout.addView(createDivideView());
			}

		}
		// Dismissed only after every row has been added.
		progressDialog.dismiss();
		containerLayout.invalidate();

	}

	private View createDivideView() {
		View view = new View(this);

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		view.setBackgroundColor(Color.rgb(204, 204, 204));

		return view;
	}

	/**
	 * Padding is 12 left, 20 top, 5 right and 20 bottom, with 16 black text, so single-value rows
	 * stand as tall as the inflated ones.
	 */
	private TextView createTextView(String str) {
		TextView textView = new TextView(this);
		textView.setLayoutParams(LP_WW);
		textView.setPadding(12, 20, 5, 20);
		textView.setTextSize(16f);
		textView.setTextColor(Color.BLACK);
		textView.setText(str);
		return textView;
	}

	/**
	 * A horizontal row with full width, holding one text view from createTextView.
	 */
	private LinearLayout createLinearLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(LP_FW);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}
}
