/*
 * Shows the locally stored favourites in a grid and lets the user open or remove them. init hands
 * a DataAdapter a url list and an item map that this activity owns. initFavorList rebuilds both
 * from FavorFile on every onResume, so coming back from Detail, or confirming a removal, always
 * shows what the file now holds. A tap opens Detail with the item's id, a long press asks before
 * deleting, and two back presses close the screen.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradetor.local.FavorFile;
import com.dradetor.utils.DataAdapter;
import com.dradetor.vo.DetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favor extends Activity {

	private GridView mGridView;
	private HashMap<String, DetailItem> m_itemsMap;
	private List<String> imgUrlList;
	private DataAdapter m_adapter;
	private FavorFile file;
	private ImageView emptyView;
	
	/**
	 * Counts back presses since the last onResume, which resets it so the exit confirmation starts
	 * over each time the screen comes back.
	 */
	private int backClickNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favor);
		init();
		file = FavorFile.getInstance(this);
	}

	private void init() {
		m_itemsMap = new HashMap<String, DetailItem>() ;
		imgUrlList = new ArrayList<String>();
		emptyView = (ImageView) findViewById(R.id.empty) ;
		mGridView = (GridView) findViewById(R.id.gridview);
		// The adapter keeps these same list and map objects, so the clear-and-refill in
		// initFavorList changes what the grid shows without giving it new collections.
		m_adapter = new DataAdapter(this, 2) ;
		m_adapter.setImgUrlList(imgUrlList);
		m_adapter.setDetailItemMap(m_itemsMap) ;
		mGridView.setAdapter(m_adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(Favor.this, Detail.class) ;
				Bundle bd = new Bundle() ;
				// The grid position indexes imgUrlList, whose entries are item ids, so the map
				// lookup turns the position back into the item whose id Detail receives as "pid".
				bd.putString("pid", m_itemsMap.get(imgUrlList.get(position)).getId()) ;
				intent.putExtras(bd) ;
				startActivity(intent);
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				delete(position) ;
				return true;
			}
		});
	}
	
	private void delete(final int position) {
		new AlertDialog.Builder(this).setTitle("提示 ")
				.setMessage("是否移除该收藏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// After the item is removed from the file, the whole grid is
								// rebuilt from the file rather than one entry being dropped.
								file.deleteItem(m_itemsMap.get(imgUrlList.get(position)).getId()) ;
								initFavorList() ;
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		initFavorList() ;
		backClickNum = 0;
	}
	
	@Override
	public void onBackPressed() {
		backClickNum++;
		if (backClickNum == 1) {
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}

		if (backClickNum == 2) {
			finish();
		}
	}
	
	private void initFavorList() {
		imgUrlList.clear() ;
		m_itemsMap.clear() ;
		List<DetailItem> list = file.getList() ;
		// When the file holds no favourites, the placeholder image is shown in place of grid
		// content.
		if (list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE) ;
		} else {
			emptyView.setVisibility(View.GONE) ;
		}

		for (DetailItem item : list) {
			// keyed by id, as two favourites may share a picture
			String url = item.getId();
			m_itemsMap.put(url, item) ;
			imgUrlList.add(url) ;
		}
		
		m_adapter.setDetailItemMap(m_itemsMap) ;
		m_adapter.setImgUrlList(imgUrlList) ;
		m_adapter.notifyDataSetChanged() ;
	}
	
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			// Ends the app's own process only when this screen is closing for good; isFinishing is
			// false when the activity is destroyed to be recreated.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

}
