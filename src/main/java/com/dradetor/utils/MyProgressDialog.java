/*
 * Wraps a Dialog that cannot be cancelled. initDialog builds and shows a new one on each call.
 * colseDialog dismisses the last one built if it is still showing, so calling it twice, or before
 * initDialog, does nothing.
 */
package com.dradetor.utils;

import android.app.Dialog;
import android.content.Context;

import com.dradetor.ui.R;

/**
 * The loading dialog of the launch screen, built from layout myprogressdialog with style dialog.
 */
public class MyProgressDialog {
	private Context context;
	private Dialog dialog;

	public MyProgressDialog(Context context) {
		this.context = context;
	}

	/** 显示加载对话框 */
	public void initDialog() {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.myprogressdialog);
		// The back key cannot close it; only colseDialog does.
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 关闭加载对话框 */
	public void colseDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
