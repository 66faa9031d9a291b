/*
 * Lists the user's orders and opens OrderDetail for the one tapped. onCreate takes the user id
 * from MyApplication. If the id is null it starts Login for a result; otherwise it shows the
 * progress dialog and requests the order list for that id. onActivityResult closes the screen when
 * Login returns no data, or else requests the list with the returned user id. loadResult replaces
 * the list field with the parsed orders, shows or hides the empty image and refreshes MyAdapter,
 * which reads that same field.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.JsonParse;
import com.dradetor.vo.MyOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理
 */
public class OrderManager extends Activity implements HttpUtil.loadFinishListener {

	private Button backBtn;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Read by MyAdapter and the item click handler. It starts empty, so the list shows no rows
	 * before the first load.
	 */
	private List<MyOrderItem> list;
	private HttpUtil util;
	private ProgressDialog progressDialog;
	private ImageView emptyView;

	private String userId;

	private final static String MY_ORDER_BASE_URL = "http://mobile.shop.example/android/my_orderlist.php?";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.odermanager);
		listView = (ListView) findViewById(R.id.orderList);
		backBtn = (Button) findViewById(R.id.backBtn);
		emptyView = (ImageView) findViewById(R.id.empty);
		list = new ArrayList<MyOrderItem>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载中...");
		util = new HttpUtil();
		util.setLoadFinishListener(this);

		userId = ((MyApplication) getApplication()).getUserId_2();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// With no user id the order request waits until Login returns one.
		if (userId == null) {
			login();
		} else {
			progressDialog.show();
			util.httpGet(MY_ORDER_BASE_URL + "userid=" + userId);
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(OrderManager.this, OrderDetail.class);
				// The position indexes the same list field the adapter draws from, so it matches
				// the tapped row.
				i.putExtra("id", list.get(position).getOrderId());
				startActivity(i);
			}
		});
	}


	/**
	 * Passes "anim" as true to Login, uses request code 1 and plays the push-up transition.
	 */
	private void login() {
		Intent i = new Intent(this, Login.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("anim", true);
		i.putExtras(bundle);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data finishes this screen, whatever the request code or result code.
		if (data == null)
			finish();
		else {
			userId = data.getExtras().getString("userId");
			// If the returned extras hold no userId, no request is sent and the screen stays
			// empty.
			if (userId != null) {
				progressDialog.show();
				util.httpGet(MY_ORDER_BASE_URL + "userid=" + userId);
			}
		}

	}

	@Override
	public void loadResult(String result, int state) {
		// Dismissed first so that both the success and the error branch close it.
		progressDialog.dismiss();
		if (state == 0) {
			list = JsonParse.getMyOrderList(result);
			// The empty image shows only when the parsed list has zero items. On error, the old
			// list and the empty image are left as they were.
			if (list.size() == 0)
				emptyView.setVisibility(View.VISIBLE);
			else
				emptyView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "数据加载错误！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Holds the row's text views, kept in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView orderNum;
		TextView orderTotal;
		TextView orderState;
		TextView orderTime;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled view. Recycled views already carry their
			// holder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderManager.this).inflate(R.layout.order_list_item, null);
				ViewHolder holder = initView(convertView);
				convertView.setTag(holder);
			}

			ViewHolder view = (ViewHolder) convertView.getTag();
			view.orderNum.setText("订单号 ："+list.get(position).getOrderNum());
			view.orderState.setText("状态 ："+list.get(position).getOrderState());
			view.orderTime.setText(list.get(position).getOrderDate());
			view.orderTotal.setText("￥"+list.get(position).getOrderTotal() + " 元");
			return convertView;
		}

		private ViewHolder initView(View v) {
			ViewHolder view = new ViewHolder();
			view.orderNum = (TextView) v.findViewById(R.id.orderNum);
			view.orderState = (TextView) v.findViewById(R.id.state);
			view.orderTime = (TextView) v.findViewById(R.id.date);
			view.orderTotal = (TextView) v.findViewById(R.id.total);
			return view;
		}

	}

}
