/*
 * Feeds MyOpus's ViewPager with one OpusFragment per entry of a url list, looking each item up in
 * a map keyed by the same urls. Both collections are held by reference and must be set before the
 * pager asks for a count. Changes the activity makes to them show up after notifyDataSetChanged.
 */
package com.dradetor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradetor.vo.DetailItem;

import java.util.HashMap;
import java.util.List;

public class OpusFragmentAdapter extends FragmentPagerAdapter{
	
	private List<String> imgUrlList;
	private HashMap<String, DetailItem> myopusMap;
	private  OpusFragment.numChangedListener listener;
	public OpusFragmentAdapter(FragmentManager fm, OpusFragment.numChangedListener listener) {
		super(fm);
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		String imgUrl = imgUrlList.get(position);
		// The total passed in is the list size at the moment this page is built.
		return OpusFragment.newInstance(myopusMap.get(imgUrl),imgUrlList.size(), listener);
	}

	@Override
	public int getCount() {
		return imgUrlList.size();
	}
	
	public void setDetailItemMap(HashMap<String, DetailItem> detailItemMap){
		this.myopusMap = detailItemMap;
	}
	
	public void setImgUrlList(List<String> urlList){
		this.imgUrlList = urlList;
	}
}
