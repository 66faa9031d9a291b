/*
 * Lets the user choose a phone model for a DIY design and fetch that model's resources before
 * opening DiyActivity. The first request asks for models matching the device model and shows them
 * with an optional default-model row. Choosing either a row or the default model requests that
 * model's resource list, which HttpUtil then downloads. Every result comes back to loadResult,
 * which tells model lists from resource lists by the mobileType flag and opens DiyActivity with
 * the URLs, model id, title and price once the download succeeds.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.JsonParse;
import com.dradetor.vo.DiyMobileType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DIY extends Activity implements HttpUtil.loadFinishListener {

	private static final String DIY_MOBILE_TYPE = "http://api.caseshop.example/android/diy_mobile.php?defmodel=";
	private static final String DIY_RESOURCE_BASE = "http://api.caseshop.example/android/diy_details.php?jid=";
	private ListView listView;

	private RelativeLayout currentModeLayout;
	private TextView currentModelView;

	private List<DiyMobileType> list;

	private HttpUtil util;

	private ProgressDialog progressDialog;
	/**
	 * True until the first non-empty model list is shown; after that, every successful load is
	 * read as a resource list. An empty model list leaves it true.
	 */
	private boolean mobileType = true;

	private String modelId;
	private String title;
	private String price;

	/**
	 * Set once the model response carries a default model; it gates the current-model row's click.
	 */
	private boolean getDefModel = false;

	/**
	 * Reset in onResume, so two presses are needed after each return to this screen.
	 */
	private int backClickNum;

	/**
	 * Filled from the resource response and passed to DiyActivity after the download reports code
	 * 2.
	 */
	private ArrayList<String> diyResUrlList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.diy_select);
		init();
		util = new HttpUtil();
		util.setLoadFinishListener(this);
		progressDialog.show();
		util.httpGet(DIY_MOBILE_TYPE
				+ URLEncoder.encode(Build.MODEL));
		// title starts as the encoded device model. A row click or the default-model click sets the
		// chosen model's title and price, and those values go to DiyActivity.
		title = URLEncoder.encode(Build.MODEL);
	}

	private void init() {
		this.listView = (ListView) findViewById(R.id.list);
		currentModeLayout = (RelativeLayout) findViewById(R.id.layoutModel);
		currentModelView = (TextView) findViewById(R.id.current);
		this.list = new ArrayList<DiyMobileType>();
		diyResUrlList = new ArrayList<String>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载中...");

		currentModeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getDefModel) {
					progressDialog.show();
					// modelId, title and price are set before the request because loadResult reads
					// them when the download finishes.
					modelId = JsonParse.defModelId;
					title = JsonParse.defModelTitle;
					price = JsonParse.defDiyPrice;
					util.httpGet(DIY_RESOURCE_BASE + JsonParse.defModelId);
					System.out.println("#####" + DIY_RESOURCE_BASE
							+ JsonParse.defModelId);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Follows the same path as the default-model click, but with the tapped row's
				// model.
				title = list.get(position).getTitle();
				price = list.get(position).getPrice();
				progressDialog.show();
				modelId = list.get(position).getId();
				util.httpGet(DIY_RESOURCE_BASE + modelId);
				System.out.println(DIY_RESOURCE_BASE + modelId);
			}
		});
	}

	/**
	 * Each row pairs a label of title and price, such as "title   [ 39元 ]" for a price of 39, with
	 * the arrow drawable; the keys match the from array in displayList.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			String title = list.get(i).getTitle();
			String price = list.get(i).getPrice();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", title + "   [ " + price + "元" + " ]");
			map.put("arrow", R.drawable.tableview_arrow);
			listData.add(map);
		}
		return listData;
	}

	@Override
	protected void onResume() {
		super.onResume();
		backClickNum = 0;
	}

	@Override
	public void onBackPressed() {
		// The first press only warns; the second finishes, which also ends the process in
		// onDestroy.
		backClickNum++;
		if (backClickNum == 1) {
			Toast.makeText(DIY.this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
		if (backClickNum == 2) {
			finish();
		}
	}

	private void displayList() {
		// The string "null" for defModelId means there is no default model, so the row stays
		// hidden and its click does nothing.
		if (JsonParse.defModelId.equals("null")) {
			currentModeLayout.setVisibility(View.GONE);
		} else {
			getDefModel = true;
			currentModeLayout.setVisibility(View.VISIBLE);
			currentModelView.setText(JsonParse.defModelTitle + "   [ "
					+ JsonParse.defDiyPrice + "元" + " ]");
		}
		ListAdapter adapter = new SimpleAdapter(DIY.this, getData(),
				R.layout.category_list_item, new String[] { "name", "arrow" },
				new int[] { R.id.name, R.id.arrowimg });
		listView.setAdapter(adapter);
		progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// When finishing, ends the whole app process, including other activities and any downloads in
		// progress. A rotation destroys the screen without finishing it and keeps the process.
		if (isFinishing()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	// result codes: 0 load succeeded, 1 load failed, 2 download succeeded, 3 download failed
	@Override
	public void loadResult(String result, int resultCode) {
		if (resultCode == 0) {
			if (mobileType) {
				list = JsonParse.getMobile(result);
				if (list.size() != 0) {
					displayList();
					mobileType = false;
				} else {
					progressDialog.dismiss();
					Toast.makeText(DIY.this, "资源未找到!", Toast.LENGTH_SHORT).show();
				}
			} else {
				diyResUrlList = JsonParse.getDiyResource(result)
						.getResourceList();
				// The download reports back through loadResult with code 2 or 3, and the dialog
				// stays up until then.
				util.downDiyResource(diyResUrlList);
			}
		} else if (resultCode == 1) {
			progressDialog.dismiss();
			Toast.makeText(DIY.this, "数据加载失败!", Toast.LENGTH_SHORT).show();
		} else if (resultCode == 2) {
			progressDialog.dismiss();
			// Starts DiyActivity with the downloaded resource URLs and the chosen model's id,
			// title and price.
			Intent intent = new Intent(DIY.this, DiyActivity.class);
			intent.putStringArrayListExtra("diyResUrlList", diyResUrlList);
			intent.putExtra("MId", modelId);
			intent.putExtra("Title", title);
			intent.putExtra("Price", price);
			startActivity(intent);
		} else if (resultCode == 3) {
			progressDialog.dismiss();
			Toast.makeText(DIY.this, "图片下载失败!", Toast.LENGTH_SHORT).show();
		}
	}
}
