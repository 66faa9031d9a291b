/*
 * Each page layout is inflated once into pageViews, and the ViewPager's adapter adds and removes
 * those same views. A row of dot images follows the selected page. Only the last page's enter
 * button is wired, and it calls enter, which checks and clears the first-run flag before
 * finishing.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradetor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用引导：引导页翻页浏览，最后一页的进入按钮结束引导。第一次运行时进入主界面，从设置中打开时直接关闭。
 */
public class HelpUseActivity extends Activity {

	/**
	 * The length of PAGES sets both the number of dots and the pager's page count. The last layout
	 * listed must contain R.id.enter.
	 */
	private static final int[] PAGES = { R.layout.intro_pic1, R.layout.intro_pic2, R.layout.intro_pic3 };

	private List<View> pageViews = new ArrayList<View>();
	private ImageView[] indicators = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_use);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.pageIndicator);
		for (int i = 0; i < PAGES.length; i++) {
			pageViews.add(inflater.inflate(PAGES[i], null));
			indicators[i] = new ImageView(this);
			// Padding values are in pixels.
			indicators[i].setPadding(6, 0, 6, 0);
			indicatorLayout.addView(indicators[i]);
		}
		// Marks page 0 before the pager is set up, because the pager opens on its first page
		// without calling onPageSelected for it.
		showIndicator(0);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});

		pageViews.get(PAGES.length - 1).findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	private void showIndicator(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == position ? R.drawable.page_indicator_s : R.drawable.page_indicator_h);
		}
	}

	private void enter() {
		SharedPreferencesUtil util = new SharedPreferencesUtil(this);
		if (util.isFirst()) {
			util.setFirst(false);
			startActivity(new Intent(this, Tab.class));
		}
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflated view itself is returned as the page key, which isViewFromObject
			// compares by identity.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in pageViews, so the next instantiateItem adds it again instead of
			// inflating a new one.
			container.removeView((View) object);
		}
	}
}
