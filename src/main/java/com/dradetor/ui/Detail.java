/*
 * Shows one product's details on two identical pages inside a ViewFlipper and lets the user move
 * to the neighbouring product with a horizontal fling. Each product is fetched by id through
 * HttpUtil, and the JSON reply arrives in loadResult. There it is parsed into item, both pages are
 * filled, and the like, buy and pay buttons are enabled. While a request is pending, item is null
 * and every handler ignores input. If a load fails, the last good reply is shown again. Buying
 * saves item with the chosen quantity to ShoppingFile. Paying hands item to the application and
 * opens Pay, going through Login first when no user id is known.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dradetor.http.HttpUtil;
import com.dradetor.http.ImageLoader;
import com.dradetor.http.JsonParse;
import com.dradetor.local.FavorFile;
import com.dradetor.local.ShoppingFile;
import com.dradetor.vo.DetailItem;

public class Detail extends Activity implements
		HttpUtil.loadFinishListener, GestureDetector.OnGestureListener {
	/**
	 * Prefix of every product detail request; onCreate and onFling append the product id as the
	 * pid query value.
	 */
	private static final String BASE_URL = "http://mobile.phonecase.example/android/";
	private GestureDetector detector;
	private ViewFlipper flipper;
	private RelativeLayout layoutTop;
	private RelativeLayout layoutBottom;
	private Button backBtn;
	private ImageView likeBtn;
	/**
	 * Whether the shown product is stored in FavorFile. loadResult sets it from a lookup by id,
	 * and the like button flips it.
	 */
	private boolean isLike = false;
	private Button buyBtn;
	private LayoutInflater inflater;
	private Button payBtn;
	private HttpUtil util;
	private FavorFile file;
	private String url;
	private DetailItem item;
	// the reply of the product last shown, shown again when loading its neighbour fails
	private String shownJson;
	private ImageLoader loader;
	private TextView price;
	private TextView handCraf;
	private TextView id;
	private TextView type;
	private ImageView image;
	private TextView price1;
	private TextView handCraf1;
	private TextView id1;
	private TextView type1;
	private ImageView image1;
	private Button addBtn;
	private Button decreaseBtn;
	private TextView numtTextView;
	private Button addBtn1;
	private Button decreaseBtn1;
	private TextView numtTextView1;
	/**
	 * Quantity shared by both flipper pages. The plus and minus buttons keep it between 1 and 10,
	 * and it goes back to 1 when another product is requested.
	 */
	private int num = 1;
	private String userId;
	private MyApplication myApp;
	private ShoppingFile shoppingCarFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		init();
		loader = ImageLoader.getInstance();
		file = FavorFile.getInstance(this);
		shoppingCarFile = ShoppingFile.getInstance(this);
		myApp = (MyApplication) getApplication();
		userId = myApp.getUserId_2();
		// The starting intent must carry extras with a "pid" string, because getExtras returns
		// null when there are none.
		Bundle bundle = this.getIntent().getExtras();
		url = BASE_URL + "pro_details.php?pid="
				+ bundle.getString("pid");
		System.out.println(url);
		// The reply is handled in loadResult. Until then item is null, so the buttons do nothing.
		util.httpGet(url);
	}

	/**
	 * Looks up the views, inflates both pages and adds them to the flipper top first, which sets
	 * the order showNext and showPrevious move through. It then creates util and wires every
	 * button, so onCreate must call it before requesting data.
	 */
	private void init() {
		flipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper01);
		backBtn = (Button) this.findViewById(R.id.backBtn);
		buyBtn = (Button) findViewById(R.id.buy);
		payBtn = (Button) findViewById(R.id.pay);
		likeBtn = (ImageView) findViewById(R.id.like);
		detector = new GestureDetector(this);
		inflater = LayoutInflater.from(this);
		//设置收藏和购买不可用
		likeBtn.setClickable(false);
		buyBtn.setClickable(false);
		payBtn.setClickable(false);
		initTopView();
		initBottomView();
		flipper.addView(layoutTop);
		flipper.addView(layoutBottom);
		util = new HttpUtil();
		util.setLoadFinishListener(this);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Detail.this.finish();
			}
		});
		// Only the top page's count text is refreshed here. The bottom page has its own pair of
		// buttons below, which change the same num.
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num++;
				// Clamps to 1..10. At 10 a tap gives 11 and min brings it back to 10; at 1 minus
				// gives 0 and max lifts it to 1.
				num = Math.max(Math.min(num, 10), 1);
				numtTextView.setText(String.valueOf(num));
				
			}
		});
		decreaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num--;
				num = Math.max(Math.min(num, 10), 1);
				numtTextView.setText(String.valueOf(num));
			}
		});
		addBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num++;
				num = Math.max(Math.min(num, 10), 1);
				numtTextView1.setText(String.valueOf(num));
			}
		});
		decreaseBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num--;
				num = Math.max(Math.min(num, 10), 1);
				numtTextView1.setText(String.valueOf(num));
			}
		});
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is null before the first reply and while a fling's load is pending, so taps
				// in that time are ignored.
				if(item != null) {
					// The chosen quantity is written into item before item is saved to the
					// shopping file.
					item.setCount(num);
					shoppingCarFile.saveItem(item);
					Toast.makeText(Detail.this, "亲，加入成功！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item != null) {
					item.setCount(num);
					pay();
				}
			}
		});
		likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(item != null) {
					// Removing uses only the product id while adding stores the whole item. isLike
					// changes together with the icon so the next tap does the reverse.
					if(isLike) {
						likeBtn.setImageResource(R.drawable.like_normal);
						isLike = false;
						file.deleteItem(item.getId());
						Toast.makeText(Detail.this, "取消收藏！", Toast.LENGTH_SHORT).show();
					} else {
						likeBtn.setImageResource(R.drawable.like_pressed);
						file.saveItem(item);
						Toast.makeText(Detail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
						isLike = true;
					}
				}
			}
		});
	}
	/**
	 * Both pages come from the same detail_item layout, so the same ids are looked up once per
	 * page into separate fields.
	 */
	private void initTopView() {
		layoutTop = (RelativeLayout) inflater.inflate(R.layout.detail_item,
				null);
		price = (TextView) layoutTop.findViewById(R.id.price);
		image = (ImageView) layoutTop.findViewById(R.id.detail);
		handCraf = (TextView) layoutTop.findViewById(R.id.handCraft);
		id = (TextView) layoutTop.findViewById(R.id.id);
		type = (TextView) layoutTop.findViewById(R.id.type);
		addBtn = (Button) layoutTop.findViewById(R.id.add);
		decreaseBtn = (Button) layoutTop.findViewById(R.id.decrease);
		numtTextView = (TextView) layoutTop.findViewById(R.id.num);
	}
	private void initBottomView() {
		layoutBottom = (RelativeLayout) inflater.inflate(R.layout.detail_item,
				null);
		price1 = (TextView) layoutBottom.findViewById(R.id.price);
		image1 = (ImageView) layoutBottom.findViewById(R.id.detail);
		handCraf1 = (TextView) layoutBottom.findViewById(R.id.handCraft);
		id1 = (TextView) layoutBottom.findViewById(R.id.id);
		type1 = (TextView) layoutBottom.findViewById(R.id.type);
		addBtn1 = (Button) layoutBottom.findViewById(R.id.add);
		decreaseBtn1 = (Button) layoutBottom.findViewById(R.id.decrease);
		numtTextView1 = (TextView) layoutBottom.findViewById(R.id.num);
	}
	
	/**
	 * With a known user id, item becomes the application's buy order and Pay opens with
	 * from=order. Otherwise Login opens for a result with request code 1, and onActivityResult
	 * continues the purchase.
	 */
	private void pay() {
		if(userId != null) {
			myApp.setBuyOrder(item);
			Intent intent = new Intent(this, Pay.class);
			intent.putExtra("from", "order");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, Login.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("anim", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is handled, whatever the codes. A non-null "userId" extra is kept in
		// the field, so later purchases skip Login, and the same Pay step as in pay() follows.
		if(data != null) {
			userId = data.getExtras().getString("userId");
			if(userId != null) {
				myApp.setBuyOrder(item);
				Intent intent = new Intent(this, Pay.class);
				intent.putExtra("from", "order");
				startActivity(intent);
			}
		}
	}
	/**
	 * HttpUtil callback, where result 0 means a reply arrived. A reply that parses to null leaves
	 * item null, so the buttons keep ignoring taps.
	 */
	@Override
	public void loadResult(String json, int result) {
		if (result == 0) {
			item = JsonParse.parserDetailItem(json);
			if (item != null) {
				// Only replies that parsed are kept, so the fallback below always replays one that
				// parses.
				shownJson = json;
				Log.e("##########", "load finish!!!");
				// The favourite icon is chosen from the local lookup before the buttons become
				// active.
				isLike = file.queryLocalFile(item.getId());
				if (isLike) {
					likeBtn.setImageResource(R.drawable.like_pressed);
				} else {
					likeBtn.setImageResource(R.drawable.like_normal);
				}
				likeBtn.setClickable(true);
				buyBtn.setClickable(true);
				payBtn.setClickable(true);
				setTopView();
				setBottomView();
			}
		} else {
			Toast.makeText(this, "加载数据错误！", Toast.LENGTH_SHORT).show();
			// On failure, the last good reply goes back through this method with result 0. That
			// refills item and both pages with the previous product, and the recursion ends
			// because that call takes the success branch. Before any success, shownJson is null
			// and only the toast appears.
			if (shownJson != null) {
				loadResult(shownJson, 0);
			}
		}
	}
	/**
	 * Both pages get the same data, so whichever page the flipper shows after a fling displays the
	 * current product.
	 */
	private void setTopView() {
		loader.setImg(item.getPicUrl(), image);
		// For example, a price of "39" is shown as "￥ 39 元 (支持货到付款)".
		price.setText("￥ " + item.getPrice() + " 元 (支持货到付款)");
		handCraf.setText(item.getTech());
		id.setText(item.getProNum());
		type.setText(item.getModelName());
	}
	
	private void setBottomView() {
		loader.setImg(item.getPicUrl(), image1);
		price1.setText("￥ " + item.getPrice() + " 元 (支持货到付款)");
		handCraf1.setText(item.getTech());
		id1.setText(item.getProNum());
		type1.setText(item.getModelName());
	}

	/**
	 * Touches that no child view consumes go to the gesture detector, which calls onFling below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * e1 is where the gesture went down and e2 where it ended. Down at x=400 and up at x=250 gives
	 * 150, above 120, so the next product is shown. From 400 to 500 gives -100, inside the dead
	 * zone, so nothing loads. Vertical distance and velocity are not used.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (item != null) {
			String proId = null;
			if (e1.getX() - e2.getX() > 120) {
				// A neighbour id of the string "null" marks the end of the list. The fling is
				// consumed without flipping.
				if (item.getNextId().equals("null")) {
					return true;
				}
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				// The flip happens before the request, so the page that comes in shows the old
				// text until loadResult fills it.
				flipper.showNext();
				proId = item.getNextId();
			} else if (e1.getX() - e2.getX() < -120) {
				if (item.getPrevId().equals("null")) {
					return true;
				}
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipper.showPrevious();
				proId = item.getPrevId();
			}
			
			if(proId != null) {
				// Clearing item makes the buttons and further flings ignore input until loadResult
				// fills it again, with the new product or, if that fails, the one shown before. The
				// quantity goes back to 1 on both pages, and the old pictures are blanked so the
				// previous product is not shown under the new data.
				item = null;
				num = 1;
				likeBtn.setClickable(false);
				buyBtn.setClickable(false);
				payBtn.setClickable(false);
				numtTextView1.setText(String.valueOf(num));
				numtTextView.setText(String.valueOf(num));
				image.setImageBitmap(null);
				image1.setImageBitmap(null);
				// Same request form as in onCreate, using the neighbour's id; url always holds the
				// last requested address.
				url = BASE_URL + "pro_details.php?pid=" + proId;
				util.httpGet(url);
				Log.e("##########", "loading~~~~~");
				System.out.println(url);
			}
		}
		// Returns true even when nothing loads, so every fling counts as handled.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
