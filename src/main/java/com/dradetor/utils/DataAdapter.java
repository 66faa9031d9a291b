/*
 * Backs either a list of ProductItem rows or a grid of DetailItem cells, switching on the flag
 * given at construction. Rows and cells are looked up by position in imgUrlList and then by that
 * string in the matching map, so the list and the map must hold the same keys. getCount, though,
 * reads the map size. Each created view keeps a MyView holder in its tag so child lookups happen
 * once, and images go through the ImageLoader singleton.
 */
package com.dradetor.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.http.ImageLoader;
import com.dradetor.ui.R;
import com.dradetor.vo.DetailItem;
import com.dradetor.vo.ProductItem;

import java.util.HashMap;
import java.util.List;

/**
 * One adapter for two layouts chosen by flag. 1 gives list rows of ProductItem and 2 gives grid
 * cells of DetailItem. List rows are keyed by image URL, grid cells by the keys the caller chose.
 */
public class DataAdapter extends BaseAdapter {
	
	private Context context;
	private ImageLoader loader;
	/**
	 * Only 1 and 2 are handled; any other value makes getCount use detailItemMap and getView
	 * return convertView as it came in.
	 */
	private int flag = -1;//类型标记
	private HashMap<String, ProductItem> proItemMap;
	private HashMap<String, DetailItem> detailItemMap;
	/**
	 * Position order for both layouts; the setters keep the caller's references, so later changes
	 * the caller makes to these collections show through here.
	 */
	private List<String> imgUrlList;
	
	public DataAdapter(Context context, int flag) {
		this.context = context;
		this.flag = flag;
		loader = ImageLoader.getInstance();
	}
	
	public void setProItemMap(HashMap<String, ProductItem> proItemMap) {
		this.proItemMap = proItemMap;
	}
	
	public void setDetailItemMap(HashMap<String, DetailItem> detailItemMap){
		this.detailItemMap = detailItemMap;
	}
	
	public void setImgUrlList(List<String> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}
	
	@Override
	public int getCount() {
		// Counts map entries rather than list entries; ItemCallback adds to both together for flag
		// 1, so the two sizes match.
		return flag == 1 ? proItemMap.size():detailItemMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Position maps to a key through imgUrlList, e.g. position 0 with list ["a.jpg"] returns
		// the map value stored under "a.jpg".
		return flag == 1 ? proItemMap.get(imgUrlList.get(position)):detailItemMap.get(imgUrlList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change if the order of imgUrlList changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(flag == 1){
			convertView = processListView(convertView, position);
		}else if(flag == 2){
			convertView = processGridView(convertView, position);
		}
		return convertView;
	}

	/**
	 * 列表方式下单个item
	 */
	private View processListView(View convertView, int position){
		MyView view = null;
		// Inflates only when the parent offers no recycled view; a recycled view already carries
		// its holder in the tag.
		if (convertView == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.list_item1, null); 
			view = initListView(v);
			v.setTag(view);
			convertView = v;
		} else {
			view = (MyView) convertView.getTag();
		}
		// Image and texts are set on every call because a recycled row still shows the previous
		// item's content.
		loader.setImg(imgUrlList.get(position), view.imageview);
		view.title.setText("适用机型： "+proItemMap.get(imgUrlList.get(position)).getModelName());
		view.serialNum.setText("商品编号： "+proItemMap.get(imgUrlList.get(position)).getProNum());
		return convertView;
	}
	
	/**
	 * 网格方式下单个item
	 */
	private View processGridView(View convertView, int position){
		MyView view = null;
		if (convertView == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.grid_item, null); 
			view = initGridView(v);
			v.setTag(view);
			convertView = v;
		} else {
			view = (MyView) convertView.getTag();
		}
		// The grid key is only used to find the DetailItem; the image URL comes from that item's
		// own picUrl.
		loader.setImg(detailItemMap.get(imgUrlList.get(position)).getPicUrl(), view.imageview);
		view.title.setText(detailItemMap.get(imgUrlList.get(position)).getProNum());
		return convertView;
	}
	
	private MyView initListView(View v){
		MyView view = new MyView();
		view.imageview = (ImageView) v.findViewById(R.id.itembmp);
		view.title = (TextView) v.findViewById(R.id.desc);
		view.serialNum = (TextView)v.findViewById(R.id.serialNum);
		// The placeholder is set only when the holder is first created, not on reuse.
		view.imageview.setImageResource(R.drawable.item_bg);
		return view;
	}
	
	private MyView initGridView(View v){
		MyView view = new MyView();
		view.imageview = (ImageView)v.findViewById(R.id.itembmp);
		view.title = (TextView)v.findViewById(R.id.title);
		view.imageview.setImageResource(R.drawable.item_bg);
		return view;
	}

}
