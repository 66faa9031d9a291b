/*
 * Main screen hosting five activities as tabs of one TabHost, with a RadioGroup acting as the tab
 * bar. Each tab is added under one of the string constants, which serve as both its tag and its
 * indicator text. The RadioGroup listener switches tabs by that same tag, so each constant and its
 * radio button id must stay paired.
 */
package com.dradetor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class Tab extends TabActivity {

	public static final String tab1 = "all";
	public static final String tab2 = "category";
	public static final String tab3 = "hot";
	public static final String tab4 = "diy";
	public static final String tab5 = "setting";

	private RadioGroup mGroup;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mGroup = (RadioGroup) findViewById(R.id.group);
		mTabHost = getTabHost();

		// 为Tab者创建添加一个Intent实例
		Intent shopAll = new Intent(this, All.class);
		// Tabs are added in this order, so All, added first, is the tab TabHost shows at start;
		// tab3, tagged hot, hosts Favor.
		Intent shopCategory = new Intent(this, Category.class);
		Intent favor = new Intent(this, Favor.class);
		Intent shopDiy = new Intent(this, DIY.class);
		Intent shpoSetting = new Intent(this, Setting.class);

		// 为TabHost添加标签
		// 新建一个newTabSpec(newTabSpec)
		// 设置其标签(setIndicator)
		// 设置内容(setContent)
		mTabHost.addTab(mTabHost.newTabSpec(tab1).setIndicator(tab1)
				.setContent(shopAll));
		mTabHost.addTab(mTabHost.newTabSpec(tab2).setIndicator(tab2)
				.setContent(shopCategory));
		mTabHost.addTab(mTabHost.newTabSpec(tab3).setIndicator(tab3)
				.setContent(favor));
		mTabHost.addTab(mTabHost.newTabSpec(tab4).setIndicator(tab4)
				.setContent(shopDiy));
		mTabHost.addTab(mTabHost.newTabSpec(tab5).setIndicator(tab5)
				.setContent(shpoSetting));

		// 选择监听
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids not listed leave the current tab unchanged; tabs change only when the
				// checked button changes, so tapping the button already checked does nothing.
				switch (checkedId) {
				case R.id.allBtn:
					mTabHost.setCurrentTabByTag(tab1);
					break;
				case R.id.categoryBtn:
					mTabHost.setCurrentTabByTag(tab2);
					break;
				case R.id.favorBtn:
					mTabHost.setCurrentTabByTag(tab3);
					break;
				case R.id.diyBtn:
					mTabHost.setCurrentTabByTag(tab4);
					break;
				case R.id.settingBtn:
					mTabHost.setCurrentTabByTag(tab5);
					break;
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	};
	
	protected void onStop() {
		super.onStop();
	};
	
}
