package com.dradetor.utils;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's or one cell's child views; grid cells leave serialNum empty.
 */
class MyView {
	public ImageView imageview;
	public TextView title;
	public TextView serialNum;
}
