/*
 * Shows the about layout, and its back button closes the screen by finishing the activity.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
