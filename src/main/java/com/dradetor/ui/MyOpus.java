/*
 * Shows the signed-in user's works, one per page, and lets the user pay for the current one or add
 * it to the shopping cart. onCreate sets up a ViewPager over a url list and an item map that this
 * activity fills. It then either loads the works for the stored user id or first opens Login for a
 * result; onActivityResult resumes the load, or closes the screen if no login came back.
 * loadResult fills the shared collections and, when started with needId, jumps to the requested
 * work. The count field carries the quantity picked on the visible page to the pay and buy
 * buttons.
 */
package com.dradetor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.JsonParse;
import com.dradetor.local.ShoppingFile;
import com.dradetor.vo.DetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyOpus extends FragmentActivity implements HttpUtil.loadFinishListener {

	private Button backBtn;
	private ViewPager viewPager;
	private Button buyBtn;
	private Button payBtn;

	private ProgressDialog progressDialog;
	private String userId;
	private HttpUtil util;

	private OpusFragmentAdapter fragmentAdapter;
	private List<String> imgUrlList;
	private HashMap<String, DetailItem> myOpusmMap;

	private ShoppingFile shoppingCarFile;
	/**
	 * Quantity applied to the visible page's work: the fragment's plus and minus buttons update it
	 * through the listener, and onPageSelected resets it from the item.
	 */
	private int count = 1;// 数量

	private boolean needId = false; // 是否单获取列表还是根据id获取指定位置的作品
	private String id;
	private LinearLayout bottomlLayout;

	private ImageView emptyView;

	private static final String MY_OPUS_BASE_URL = "http://mobile.casemaker.example/android/my_prolist.php?";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myopus);

		backBtn = (Button) findViewById(R.id.backBtn);
		emptyView = (ImageView) findViewById(R.id.empty);

		payBtn = (Button) findViewById(R.id.pay);
		buyBtn = (Button) findViewById(R.id.buy);
		bottomlLayout = (LinearLayout) findViewById(R.id.layout02);

		Bundle bd = getIntent().getExtras();
		// The launching intent must carry extras; "id" is read only when "needId" is true.
		needId = bd.getBoolean("needId");
		if (needId) {
			id = bd.getString("id");
		}

		shoppingCarFile = ShoppingFile.getInstance(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载中...");
		// 加载我的作品。。。
		myOpusmMap = new HashMap<String, DetailItem>();
		imgUrlList = new ArrayList<String>();
		viewPager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new OpusFragmentAdapter(
				getSupportFragmentManager(),new OpusFragment.numChangedListener() {
					
					@Override
					public void numChanged(int num) {
						// Quantity changes come from the fragment whose buttons the user is
						// pressing, which is the visible page, so count follows that page.
						count = num;
						Log.e("###########", "count ==" + count);
					}
				});
		fragmentAdapter.setDetailItemMap(myOpusmMap);
		fragmentAdapter.setImgUrlList(imgUrlList);
		viewPager.setAdapter(fragmentAdapter);

		util = new HttpUtil();
		util.setLoadFinishListener(this);
		userId = ((MyApplication) getApplication()).getUserId_2();
		if (userId == null) {
			login();
		} else {
			progressDialog.show();
			// Shown before the request; loadResult dismisses it whatever the outcome.
			util.httpGet(MY_OPUS_BASE_URL + "userid=" + userId);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// A stored count of 0 gives a quantity of 1, while a stored 4 stays 4.
				Log.e("###########", "currnet page index ==" + position);
				// Each work keeps the quantity chosen on its own page; 1 until one is chosen.
				count = Math.max(myOpusmMap.get(imgUrlList.get(position)).getCount(), 1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
	
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentIndex = viewPager.getCurrentItem();
				DetailItem item = myOpusmMap.get(imgUrlList.get(currentIndex));
				// The quantity and the diy marker 2 are written into the shared item before it is
				// stored in MyApplication, so the item handed on for Pay already carries them.
				item.setCount(count);
				item.setDiy(2);
				((MyApplication) getApplication()).setMyOpus(item);
				Intent intent = new Intent(MyOpus.this, Pay.class);
				intent.putExtra("from", "myOpus");
				startActivity(intent);
			}
		});
		
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentIndex = viewPager.getCurrentItem();
				DetailItem item = myOpusmMap.get(imgUrlList.get(currentIndex));
				item.setDiy(2);
				item.setCount(count);
				// Prepares the item the same way as the pay button, but stores it in ShoppingFile
				// and keeps this screen open.
				shoppingCarFile.saveItem(item);
				Toast.makeText(MyOpus.this, "亲，加入成功！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void login() {
		Intent intent = new Intent(this, Login.class);
		Bundle bd = new Bundle();
		bd.putBoolean("anim", true);
		intent.putExtras(bd);
		// onActivityResult does not check this request code 1, as Login is the only activity this
		// class starts for a result.
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login returns an intent only after a successful login, so null data means the user
		// backed out, and this screen closes.
		if (data == null) {
			finish();
		} else {
			userId = data.getExtras().getString("userId");
			if (userId != null) {
				progressDialog.show();
				util.httpGet(MY_OPUS_BASE_URL + "userid=" + userId);
			}
		}
	}

	@Override
	public void loadResult(String result, int state) {
		progressDialog.dismiss();
		if (state == 0) {
			// An empty result hides the pay and buy bar and shows the placeholder instead.
			List<DetailItem> list = JsonParse.getMyOpusList(result);
			if (list.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				bottomlLayout.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				bottomlLayout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				DetailItem myOpus = list.get(i);
				String url = myOpus.getPicUrl();
				// Works are keyed by picture url, so a later work with a url already present is
				// skipped, and a repeated response adds nothing new.
				if (!imgUrlList.contains(url)) {
					imgUrlList.add(url);
					myOpusmMap.put(url, myOpus);
				}
			}
			fragmentAdapter.notifyDataSetChanged();
			if (needId) {
				// Searches the list just parsed for the requested id and shows that page without a
				// scroll animation; if no id matches, the pager stays where it is.
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getId().equals(id)) {
						viewPager.setCurrentItem(j, false);
						break;
					}
				}
			}
		} else {
			Toast.makeText(this, "数据加载错误！", Toast.LENGTH_SHORT).show();
		}
	}

}
