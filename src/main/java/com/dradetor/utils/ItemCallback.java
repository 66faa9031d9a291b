/*
 * Collects ProductItem results from HTTP responses and feeds them to a DataAdapter that it creates
 * and owns. Callers pass the httpRequestResult callback to HttpRequest through
 * getHttpRequestResult. On result 0 the callback parses the JSON and merges new items keyed by
 * picture URL, skipping URLs already seen, then tells the listener whether items arrived. The map
 * and list are the same objects the adapter reads, so clear empties both at once.
 */
package com.dradetor.utils;

import android.content.Context;

import com.dradetor.http.HttpRequest;
import com.dradetor.http.JsonParse;
import com.dradetor.vo.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此类用来处理请求数据后返回的数据，并返回适配器
 */
public class ItemCallback{
	
	private DataAdapter adapter;
	private Context context;
	private HashMap<String, ProductItem> itemMap;
	private List<String> imgUrlList;
	private OnLoadDataListener listener;
	/**
	 * Passed to DataAdapter as its layout flag.
	 */
	private int type;
	
	public ItemCallback(Context context, int type){
		this.type = type;
		this.context = context;
		init();
	}
	
	private void init(){
		itemMap = new HashMap<String, ProductItem>();
		imgUrlList = new ArrayList<String>();
		adapter = new DataAdapter(context, type);
		// The adapter holds this same map object, so later puts are visible to it.
		adapter.setProItemMap(itemMap);
	}
	
	private void notifyDataChanged(List<ProductItem> list){
		if(list.size() != 0){
			for(int i = 0; i < list.size(); i++){
				ProductItem info = list.get(i);
				String imgUrl = info.getPicUrl();
				// Items whose picture URL is already present are skipped, e.g. two items sharing
				// one URL keep only the first.
				if(!imgUrlList.contains(imgUrl)){
					imgUrlList.add(imgUrl);
					itemMap.put(imgUrl, info);
				}
			}
			// Hands the adapter the same list and map objects, not copies.
			adapter.setProItemMap(itemMap);
			adapter.setImgUrlList(imgUrlList);
			if(listener != null){
				listener.loadDataSuccess();
			}
		}else{
			// An empty parsed list is reported as "not found" rather than as a failure.
			if(listener != null){
				listener.unFound();
			}
		}
	}
	
	public void clear(){
		imgUrlList.clear();
		itemMap.clear();
		// Empties the collections the adapter shares, then asks the attached views to redraw.
		adapter.notifyDataSetChanged();
	}

	public DataAdapter getAdapter(){
		return adapter;
	}
	
	public HttpRequest.HttpRequestResult getHttpRequestResult(){
		return httpRequestResult;
	}
	
	public String getItemPid(int position){
		// Returns null for any position outside the current list.
		return position >=0 && position < imgUrlList.size()? itemMap.get(imgUrlList.get(position)).getId(): null;
	}
	
	public void setOnLoadDataListener(OnLoadDataListener listener){
		this.listener = listener;
	}
	
	/**
	 * Created with the object, so getHttpRequestResult always returns this same callback.
	 */
	private HttpRequest.HttpRequestResult httpRequestResult = new HttpRequest.HttpRequestResult(){

		@Override
		public void RequestResult(final String response, final int result) {
			// Only 0 counts as success; every other code goes to loadDataFailed.
			if(result == 0){
				notifyDataChanged(JsonParse.parser(response));
			}else {
				if(listener != null){
					listener.loadDataFailed();
				}
			}
			
		}
	};
	
	public interface OnLoadDataListener{
		public void loadDataSuccess();
		public void loadDataFailed();
		public void unFound();
	}
 
}
