/*
 * Drives a three-step catalogue browser on one screen: a handicraft list, a list of phone types
 * for the chosen handicraft, and a paged product list, switched by showing and hiding views.
 * Handicraft and type lists arrive through HttpUtil and are turned into SimpleAdapter rows by
 * displayList. Product pages arrive through HttpRequest into ItemCallback, whose adapter is this
 * ListActivity's own list, and loadDataSuccess turns off the pull-up footer once the server's
 * product count is covered. The back key and back button step the screens back in order, and after
 * Detail returns, onActivityResult and onResume together keep the product list on screen.
 */
package com.dradetor.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.http.HttpRequest;
import com.dradetor.http.HttpUtil;
import com.dradetor.http.JsonParse;
import com.dradetor.utils.ItemCallback;
import com.dradetor.view.PullToRefreshView;
import com.dradetor.vo.CategoryItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category extends ListActivity implements PullToRefreshView.OnFooterRefreshListener,
		ItemCallback.OnLoadDataListener {

	private static final String BASE_URL = "http://api.caseshop.example/android/";
	private static final String HANDICRAFT_URL = BASE_URL + "pro_tech.php";
	private static final String TYPE_BASE_URL = BASE_URL
			+ "pro_mobile.php?gid=";

	/**
	 * Screen states held in currentView for the handicraft list, the type list and the product
	 * list; back handling and displayList branch on them.
	 */
	private static final int MOBILE_HANDICRAFT = 1;
	private static final int MOBILE_TYPE = 2;
	private static final int MOBILE_TYPE_HANDICRAFT_MERGE = 3;

	private PullToRefreshView mPullToRefreshView;

	private TextView title;

	private Button backBtn;

	private ListView handCraftListView;

	private ListView typeListView;
	private List<CategoryItem> typeList;

	private HttpRequest m_httprequest;
	private ItemCallback callback;

	private ProgressDialog progress;

	private List<CategoryItem> handCraftList;
	private ListAdapter adapter;

	/**
	 * Starts in the handicraft state; each show...View method sets it, so it names the screen last
	 * shown.
	 */
	private int currentView = MOBILE_HANDICRAFT;
	private HttpUtil util;

	private String mobileHandCraftId;
	private String mobileTypeId;
	/**
	 * Counts the pages of 20 already loaded for the current product list; the next request starts
	 * at currentPage * 20.
	 */
	private int currentPage = 0;

	private RelativeLayout currentModeLayout;
	private TextView currentModelView;

	private boolean displayHandicraft = true;
	/**
	 * Set once a type response carries a default model; until then clicks on the current-model row
	 * do nothing.
	 */
	private boolean getDefModel = false;
	/**
	 * True when the product list came from the current-model row, so onFooterRefresh pages with
	 * the default model id instead of mobileTypeId.
	 */
	private boolean currentModelClick = false;
	/**
	 * Counts back presses on the handicraft screen since the last resume; the first shows a hint
	 * and the second finishes.
	 */
	private int backClickNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.category);
		init();
		// Uses the same HttpUtil as the type request; because handCraftList is still empty,
		// loadResult parses this response as handicraft data.
		util.httpGet(HANDICRAFT_URL);
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		typeListView = (ListView) findViewById(R.id.type);
		handCraftListView = (ListView) findViewById(R.id.handCragft);
		title = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.back);
		currentModeLayout = (RelativeLayout) findViewById(R.id.layoutModel);
		currentModelView = (TextView) findViewById(R.id.current);
		progress = new ProgressDialog(Category.this);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage("数据加载中...");
		// Shown before the first request so it covers the initial handicraft load; displayList or
		// loadDataFailed dismisses it.
		progress.show();
		typeList = new ArrayList<CategoryItem>();
		handCraftList = new ArrayList<CategoryItem>();

		m_httprequest = new HttpRequest(this);
		callback = new ItemCallback(this, 1);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setHeaderRefreshEnable(false);
		callback.setOnLoadDataListener(this);
		// The ListActivity's own list is the product list, fed page by page by ItemCallback; the
		// other two lists get their adapters in displayList.
		this.setListAdapter(callback.getAdapter());
		util = new HttpUtil();
		util.setLoadFinishListener(new HttpUtil.loadFinishListener() {

			@Override
			public void loadResult(String result, int resultCode) {
				// 0: request succeeded
				if (resultCode == 0) {
					// the first response holds the handicraft list, later ones the mobile types
					if (handCraftList.size() == 0) {
						handCraftList = JsonParse.getHandicraftList(result);
						displayList(handCraftListView);
					} else {
						typeList = JsonParse.getMobileTypeList(result);
						displayList(typeListView);
					}
				} else {
					loadDataFailed();
				}
			}
		});

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetailView();
				callback.clear();
				// currentPage is reset and the footer is re-enabled, so each new product list starts
				// at prostart=0. Coming back from Detail keeps the list's pages as they were.
				currentPage = 0;
				mPullToRefreshView.setFooterRefreshEnable(true);
				currentModelClick = false;
				mobileTypeId = typeList.get(position).getId();
				title.setText(typeList.get(position).getTitle());
				String url = BASE_URL + "pro_list.php?gid=" + mobileHandCraftId + "&jid="
						+ mobileTypeId + "&prostart=0&pagesize=20";

				progress.show();
				loadData(url);
			}
		});

		handCraftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The screen switch comes before the request so currentView is MOBILE_TYPE when
				// displayList builds the rows and decides on the default-model row.
				showMobileTypeView();
				mobileHandCraftId = handCraftList.get(position).getId();
				// Clearing the old types and the adapter keeps the previous handicraft's types off
				// screen while the new ones load.
				typeList.clear();
				typeListView.setAdapter(null);
				progress.show();
				// Sends the device model so the response can name a default model, which
				// displayList reads from JsonParse.
				util.httpGet(TYPE_BASE_URL + mobileHandCraftId + "&defmodel="
						+ URLEncoder.encode(Build.MODEL));
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentView == MOBILE_TYPE_HANDICRAFT_MERGE) {
					showMobileTypeView();
				} else if (currentView == MOBILE_TYPE) {
					showHandCraftView();
				}
			}
		});

		currentModeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getDefModel) {
					currentModelClick = true;
					showDetailView();
					callback.clear();
					currentPage = 0;
					mPullToRefreshView.setFooterRefreshEnable(true);
					title.setText(JsonParse.defModelTitle);
					// Builds the same query as a type row click, but jid comes from the default
					// model parsed with the type list.
					String url = BASE_URL + "pro_list.php?gid=" + mobileHandCraftId + "&jid="
							+ JsonParse.defModelId + "&prostart=0&pagesize=20";
					progress.show();
					loadData(url);
				}
			}
		});
	}

	private void showHandCraftView() {
		mPullToRefreshView.setVisibility(View.GONE);
		typeListView.setVisibility(View.GONE);
		handCraftListView.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.GONE);
		currentModeLayout.setVisibility(View.GONE);
		title.setText("工艺");
		currentView = MOBILE_HANDICRAFT;
	}

	private void showMobileTypeView() {
		mPullToRefreshView.setVisibility(View.GONE);
		typeListView.setVisibility(View.VISIBLE);
		handCraftListView.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("适用机型");
		currentView = MOBILE_TYPE;
	}

	private void showDetailView() {
		currentModeLayout.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		typeListView.setVisibility(View.GONE);
		handCraftListView.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		currentView = MOBILE_TYPE_HANDICRAFT_MERGE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (displayHandicraft) {
			showHandCraftView();
			currentModelClick = false;
		}
		// The flag is set back to true, so any other resume shows the handicraft list. Coming
		// back from Detail keeps currentModelClick, so paging stays on the list shown.
		displayHandicraft = true;
		backClickNum = 0;
	}

	private void loadData(String url) {
		m_httprequest.httpGet(url, callback.getHttpRequestResult());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(Category.this, Detail.class);
		Bundle bundle = new Bundle();
		bundle.putString("pid", callback.getItemPid(position));
		intent.putExtras(bundle);
		// Request code 1 is what onActivityResult checks to return to the product list.
		startActivityForResult(intent, 1);
	}

	/**
	 * Builds one "title" row per item from typeList or handCraftList, chosen by currentView; any
	 * other state gives an empty list. On the type screen it also shows the current-model row
	 * unless defModelId is the string "null".
	 */
	private void displayList(ListView listView) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		CategoryItem info;
		Map<String, String> map;
		int size = 0;
		if (currentView == MOBILE_TYPE) {
			size = typeList.size();
			if (JsonParse.defModelId.equals("null")) {
				currentModeLayout.setVisibility(View.GONE);
			} else {
				getDefModel = true;
				currentModeLayout.setVisibility(View.VISIBLE);
				currentModelView.setText(JsonParse.defModelTitle);
			}
		} else if (currentView == MOBILE_HANDICRAFT) {
			size = handCraftList.size();
		}

		for (int i = 0; i < size; i++) {
			info = null;
			if (currentView == MOBILE_TYPE) {
				info = typeList.get(i);
			} else if (currentView == MOBILE_HANDICRAFT) {
				info = handCraftList.get(i);
			}
			map = new HashMap<String, String>();
			map.put("title", info.getTitle());
			data.add(map);
		}

		adapter = new SimpleAdapter(Category.this, data,
				R.layout.category_list_item, new String[] { "title" },
				new int[] { R.id.name });
		listView.setAdapter(adapter);
		progress.dismiss();
	}

	@Override
	public void loadDataFailed() {
		progress.dismiss();
		mPullToRefreshView.onFooterRefreshComplete();
		Toast.makeText(this, "数据加载错误！", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			displayHandicraft = false;
			// Clearing displayHandicraft makes the onResume that follows skip the reset to the
			// handicraft screen.
			showDetailView();
			break;
		}
	}

	@Override
	public void loadDataSuccess() {
		progress.dismiss();
		// Incremented after each successful page, so onFooterRefresh asks for the next offset.
		currentPage++;
		int productTotal = JsonParse.getProduceCount();
		callback.getAdapter().notifyDataSetChanged();
		mPullToRefreshView.onFooterRefreshComplete();

		// Compares the loaded pages with the page count, rounded up. For 45 products, 45/20 = 2
		// plus 1 for the remainder of 5 gives 3 pages, so the footer turns off after the third; 40
		// products give exactly 2 pages.
		if (currentPage >= productTotal / 20 + (productTotal % 20 > 0 ? 1 : 0)) {
			mPullToRefreshView.setFooterRefreshEnable(false);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		String url = "";
		// Example: after the first page currentPage is 1, so the next request carries prostart=20.
		if (currentModelClick) {
			url = BASE_URL + "pro_list.php?gid=" + mobileHandCraftId + "&jid="
					+ JsonParse.defModelId + "&prostart=" + (currentPage * 20)
					+ "&pagesize=20";
		} else {
			url = BASE_URL + "pro_list.php?gid=" + mobileHandCraftId + "&jid=" + mobileTypeId
					+ "&prostart=" + (currentPage * 20) + "&pagesize=20";
		}

		loadData(url);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back steps the product list to the type list and the type list to the handicraft list,
		// and returns true; other keys get the default handling.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentView == MOBILE_TYPE_HANDICRAFT_MERGE) {
				showMobileTypeView();
			} else if (currentView == MOBILE_TYPE) {
				showHandCraftView();
			} else {
				backClickNum++;
				if (backClickNum == 1) {
					Toast.makeText(Category.this, "再点一次退出", Toast.LENGTH_SHORT)
							.show();
				}
				if (backClickNum == 2) {
					finish();
				}
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	@Override
	public void unFound() {
		// Called when a product request finds nothing; it stops the footer spinner like a failure
		// but shows its own message.
		progress.dismiss();
		mPullToRefreshView.onFooterRefreshComplete();
		Toast.makeText(this, "未找到商品！", Toast.LENGTH_SHORT).show();
	}
}
