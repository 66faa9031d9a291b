/*
 * Shows a remote product list 20 items at a time, with a search bar and pull-up loading of further
 * pages. onCreate requests the first page filtered by the device model, and pulling the footer
 * requests the next page for either the search keyword or the model. Responses are handed to
 * ItemCallback, which owns the list adapter and calls back into this screen's loadDataSuccess,
 * loadDataFailed and unFound. On success currentPage advances, and the footer is turned off once
 * all pages reported by JsonParse are loaded. Pressing back twice finishes the screen.
 */
package com.dradetor.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradetor.http.HttpRequest;
import com.dradetor.http.JsonParse;
import com.dradetor.utils.ItemCallback;
import com.dradetor.view.PullToRefreshView;

import java.net.URLEncoder;

public class All extends ListActivity implements PullToRefreshView.OnFooterRefreshListener,
		ItemCallback.OnLoadDataListener {
	
	private ProgressDialog progressDialog;

	// 每次访问得到地址的头部基本不变，仅仅后面的参数在变
	public static final String ALL_PRODUCTS_BASE_URL = "http://app.store.example/android/";
	
	//	网络获得json数据
	private HttpRequest m_httprequest;
	/**
	 * Holds the adapter and the HTTP result handler; this screen registers itself as its
	 * OnLoadDataListener.
	 */
	private ItemCallback callback;
	
	//	View部分
	private Button searchIcon;
	private Button searchBtn;
	private EditText editText;
	private RelativeLayout searchLayout;
	
	//	搜索状态
	private boolean isSearchState = false;
	/**
	 * True once a keyword search has been sent, so closing the bar knows it must reload the model
	 * list; isSearchState only tracks whether the bar is shown.
	 */
	private boolean search = false;
	//	当前页面展示的商品信息页数
	private int currentPage;
	//	搜索关键字
	private String searchKeyWord;

	// 用来控制按两次下退出程序
	private int backClickNum;
	private PullToRefreshView mPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all);

		init();
		
		// The first page has no prostart or pagesize parameters; footer loads add them.
		String allURL = ALL_PRODUCTS_BASE_URL + "pro_list.php?defmodel="+URLEncoder.encode(Build.MODEL);
		loadData(allURL);
		
		if (BuildConfig.DEBUG) {
			System.out.println(ALL_PRODUCTS_BASE_URL + "pro_list.php?defmodel="+Build.MODEL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each return to this screen, so the two-press exit count starts over.
		backClickNum = 0;
	}

	private void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		searchIcon = (Button) findViewById(R.id.searchBtn);
		searchLayout = (RelativeLayout) findViewById(R.id.searchArea);
		searchBtn = (Button) findViewById(R.id.search);
		editText = (EditText) findViewById(R.id.editText);
		//	初始化进度条对话框
		progressDialog = new ProgressDialog(All.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载中...");
		progressDialog.show();
		
		m_httprequest = new HttpRequest(this);
		callback =new ItemCallback(this, 1);
		setListAdapter(callback.getAdapter());
		callback.setOnLoadDataListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);  
		/** 关闭下拉刷新 */  
		mPullToRefreshView.setHeaderRefreshEnable(false); 
		
		//	点击标题部分的搜索图标时，切换搜索状态
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the bar blanks the list by detaching the adapter while callback keeps
				// its items; closing the bar attaches it again.
				if (!isSearchState) {
					searchLayout.setVisibility(View.VISIBLE);
					/**	搜索状态为true，此时逻辑应处理搜索状态下的状态修改	*/
					isSearchState = true;
					//	清空列表中的数据，给用户提示了逻辑是搜索状态
					setListAdapter(null);
				} else {
					searchLayout.setVisibility(View.GONE);
					/**	搜索状态为false，此时逻辑应处理非搜索状态下的状态修改	*/
					isSearchState = false;
					//	如果之前已经满足了一定的搜索条件，所以要进行状态的恢复
					setListAdapter(callback.getAdapter());
					
					// Only when a search has replaced the list is it rebuilt from page 0 for the
					// device model.
					if (search) {
						//	恢复到最初的状态，进行设备自带型号搜索
						currentPage = 0;
						callback.clear();
						mPullToRefreshView.setFooterRefreshEnable(true);
						search = false;
						progressDialog.show();
						String allURL = ALL_PRODUCTS_BASE_URL + "pro_list.php?defmodel=" + URLEncoder.encode(Build.MODEL);
						loadData(allURL);
					}
				}
			}
		});
		
		//	点击搜索框中的搜索按钮
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**	搜索状态下进行搜索,处理搜索条件	*/
				if (editText.getText().toString().equals("")){
					Toast.makeText(All.this, "搜索条件不能为空", Toast.LENGTH_SHORT).show();
				} else {
					//	获取新数据之前，先清空之前的数据
					callback.clear();
					// The page counter restarts, so once this first search page succeeds the next
					// footer load asks for prostart=20.
					currentPage = 0;
					setListAdapter(callback.getAdapter());
					mPullToRefreshView.setFooterRefreshEnable(true);
					// The encoded keyword is kept for the footer loads that follow.
					searchKeyWord = URLEncoder.encode(editText.getText().toString());
					progressDialog.show();
					loadData(ALL_PRODUCTS_BASE_URL + "pro_list.php?search="+searchKeyWord);
					if (BuildConfig.DEBUG) {
						System.out.println(ALL_PRODUCTS_BASE_URL + "pro_list.php?search=" + searchKeyWord);
					}
					search = true;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first press only warns and the second finishes the screen. Presses are not timed, so
		// the count persists until onResume.
		backClickNum++;
		if (backClickNum == 1) {
			Toast.makeText(All.this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
		if (backClickNum == 2) {
			this.finish();
		}
	}
	
	/**
	 * 通过网络获取数据
	 */
	private void loadData(String URL) {
		// The response goes to callback's result handler, not to this method.
		m_httprequest.httpGet(URL, callback.getHttpRequestResult());
	}
	
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		//	跳转到详情页面
		Intent intent = new Intent(this, Detail.class);
		Bundle bundle = new Bundle();
		// The pid for the tapped row comes from callback and is passed to Detail under the key
		// pid.
		bundle.putString("pid", callback.getItemPid(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 加载更多时获取数据
		String url;
        // The branch depends on whether the search bar is open, not on whether a search was run.
        // The plain URL carries the device model, as the first page does.
        if (isSearchState) {
        	// Example: after two loaded pages currentPage is 2, so this asks for
        	// prostart=40&pagesize=20.
        	int number = currentPage*20;
            url = ALL_PRODUCTS_BASE_URL+"pro_list.php?search="+searchKeyWord+"&prostart="+number+"&pagesize=20";
        } else {
        	int number = currentPage*20;
            url = ALL_PRODUCTS_BASE_URL + "pro_list.php?defmodel="+URLEncoder.encode(Build.MODEL)+"&prostart="+number+"&pagesize=20";
        }
        if (BuildConfig.DEBUG) {
        	System.out.println(url);
		}
        if (url != null) {
			loadData(url);
		}
	}

	@Override
	public void loadDataFailed() {		
		// Stops the footer spinner as well; currentPage is unchanged, so the next pull asks for
		// the same page again.
		progressDialog.dismiss();
		mPullToRefreshView.onFooterRefreshComplete();
		Toast.makeText(All.this, "数据加载错误！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadDataSuccess() {
		progressDialog.dismiss();
		// This page is counted as loaded before the end check below.
		currentPage++;
		int productCount = JsonParse.getProduceCount();
		if (BuildConfig.DEBUG) {
			System.out.println(productCount);
		}
		// 通知数据更新   
		callback.getAdapter().notifyDataSetChanged();  
		// 加载结束，停止刷新  
		mPullToRefreshView.onFooterRefreshComplete();  
		// Pages needed is productCount divided by 20, rounded up. Example: 45 products gives 2 + 1
		// = 3, so the footer is turned off after the third page; 40 gives exactly 2, and 0 turns
		// it off after the first load.
		if (currentPage >= (productCount/20 + (productCount % 20 > 0 ? 1 : 0))) {
			/** 已加载全部页，关闭上拉加载 */  
			mPullToRefreshView.setFooterRefreshEnable(false);
		}
	}
	
	/**
	 * When the screen is finishing, this kills the whole app process, so in-memory state such as
	 * the FavorFile and ShoppingFile lists is gone. Only what commit already wrote remains. A
	 * rotation destroys the screen without finishing it and keeps the process.
	 */
	@Override  
    protected void onDestroy() {  
        // 结束当前进程
        if (isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());  
        }
        super.onDestroy();  
     }

	@Override
	public void unFound() {		
		// Same cleanup as a failure but with a not-found message, and currentPage is not advanced.
		progressDialog.dismiss();
		mPullToRefreshView.onFooterRefreshComplete();
		Toast.makeText(All.this, "未找到该商品！", Toast.LENGTH_SHORT).show();
	}

}
