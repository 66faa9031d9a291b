/*
 * Settings tab screen whose buttons open the login, cart, about, works, orders and help screens,
 * clear the image cache and offer a confirmed call to a service line. Cache clearing runs
 * ImageCache.deleteCacheFromSd on a worker thread, then posts to mHandler, which hides the
 * progress bar shown by onClick and reports completion on the main thread. backClickNum turns back
 * presses into a two-press exit and is reset in onResume. onDestroy ends the whole process once
 * the screen is truly finishing.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dradetor.utils.ImageCache;

public class Setting extends Activity implements View.OnClickListener {
	private Button shoppingCar, about, clarCache, call, login, myOrder, myOpus,
			welcome;
	private ProgressBar progressBar;
	private int backClickNum;

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs there; it
	 * ignores the message code and treats any message as cache clearing being done.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(Setting.this, "清除缓存完成!", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initWidget();
	}

	private void initWidget() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		login = (Button) findViewById(R.id.login);
		shoppingCar = (Button) findViewById(R.id.shoppingCar);
		clarCache = (Button) findViewById(R.id.clear);
		about = (Button) findViewById(R.id.about);
		call = (Button) findViewById(R.id.call);
		myOpus = (Button) findViewById(R.id.myOpus);
		myOrder = (Button) findViewById(R.id.myOrder);
		welcome = (Button) findViewById(R.id.welcome);

		shoppingCar.setOnClickListener(this);
		clarCache.setOnClickListener(this);
		about.setOnClickListener(this);
		login.setOnClickListener(this);
		call.setOnClickListener(this);
		myOpus.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		welcome.setOnClickListener(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login:
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			Bundle bundle = new Bundle();
			// Login receives anim set to false; MyOpus below gets needId false, unlike the cart
			// screen, which passes true along with an item id.
			bundle.putBoolean("anim", false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.shoppingCar:
			Intent intent2 = new Intent();
			intent2.setClass(this, ShoppingCart.class);
			startActivity(intent2);
			break;

		case R.id.clear:
			progressBar.setVisibility(View.VISIBLE);
			clearCache();
			break;

		case R.id.about:
			Intent intent3 = new Intent();
			intent3.setClass(this, About.class);
			startActivity(intent3);
			break;

		case R.id.call:
			new AlertDialog.Builder(this)
					.setTitle("提示 ")
					.setMessage("确认拨打服务热线吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// ACTION_CALL dials at once without the system dialer's
									// confirmation, which is why this runs only from the dialog's
									// positive button.
									Intent phoneIntent = new Intent(
											"android.intent.action.CALL", Uri
													.parse("tel:" + "4000000000"));
									startActivity(phoneIntent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		case R.id.myOpus:
			Intent intent4 = new Intent();
			intent4.setClass(this, MyOpus.class);
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("needId", false);
			intent4.putExtras(bundle2);
			startActivity(intent4);
			break;

		case R.id.myOrder:
			Intent intent5 = new Intent();
			intent5.setClass(this, OrderManager.class);
			startActivity(intent5);
			break;

		case R.id.welcome:
			Intent intent6 = new Intent();
			intent6.setClass(this, HelpUseActivity.class);
			startActivity(intent6);
			break;
		}

	}

	protected void onResume() {
		super.onResume();
		backClickNum = 0;
	};

	// 检测返回按钮
	public void onBackPressed() {
		// super is never called, so the first press only shows a hint and the second finishes; the
		// count has no timeout and is cleared only by onResume.
		backClickNum++;
		if (backClickNum == 1) {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
		if (backClickNum == 2) {
			finish();
		}
	}

	private void clearCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ImageCache.deleteCacheFromSd();
				// Posting to mHandler moves the view updates back to the main thread, since this
				// worker thread must not touch views.
				mHandler.sendEmptyMessage(10);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Killing the process ends every activity and thread of the app, not just this screen.
		int pid = android.os.Process.myPid();
		// A rotation destroys the screen without finishing it and keeps the process.
		if (isFinishing()) {
			android.os.Process.killProcess(pid);
		}
		super.onDestroy();
	}

}
