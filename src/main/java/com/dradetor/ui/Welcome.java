/*
 * Splash screen that checks for an active network as soon as it is created and then leaves on a
 * timer. When offline it shows a toast and closes itself after one second. When online it waits
 * 2.5 seconds, then opens the help screen on first run or the tab screen otherwise, and finishes.
 * Whichever Timer is scheduled is held in a field so onDestroy can cancel it, and the progress
 * dialog built in onCreate is closed there too.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.dradetor.utils.MyProgressDialog;
import com.dradetor.utils.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends Activity {

	private MyProgressDialog	progressDialog;
	private Timer	timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		progressDialog = new MyProgressDialog(this);
		progressDialog.initDialog();
		// Runs after progressDialog is built, because onDestroy calls colseDialog on it without a
		// null check.
		getNetWorkState();
	}
	
	/*
	 *	获取网络状态
	 */
	private void getNetWorkState(){
		
		// A false result here covers both "no active network" and "active but not available".
		if(!isConnectInternet()){
			Toast.makeText(Welcome.this, "请开启网络后在试！", Toast.LENGTH_SHORT).show();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's background thread one second after the toast, which
					// leaves time for the message to appear before the activity closes.
					finish();
				}
			}, 1000);
		}
		else{
			final SharedPreferencesUtil util = new SharedPreferencesUtil(Welcome.this);
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// isFirst defaults to true when no flag is stored, so a fresh install goes to
					// the help screen; this class only reads the flag and never sets it.
					if (util.isFirst() == true) {
						Intent intent = new Intent();
						intent.setClass(Welcome.this, HelpUseActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(Welcome.this, Tab.class);
						startActivity(intent);
						finish();
						timer.cancel();
					}
				}
			},2500);
		}

	}
	/**
	 * 判断当前是否有可用的网络连接
	 */
	private boolean isConnectInternet() {
		// getActiveNetworkInfo returns null when no network is active, and that case falls through
		// to false.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Either timer, the offline close or the navigation, is kept in the field and cancelled
		// here. This stops the pending switch if the activity dies first.
		if (timer != null) {
			timer.cancel();
		}
		progressDialog.colseDialog();
		super.onDestroy();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * 打开网络设置(未用此功能)
	 */
	private void openNetworkSettings() {
	}
}
