/*
 * Keeps the user's favourite products as a list of DetailItem in memory, loaded once from a JSON
 * file in a DIY folder and written back in full after each change. getInstance builds the single
 * object, whose constructor makes sure the folder and file exist, reads the file and parses its
 * "products" array into the list. saveItem, deleteItem and clear change the list and then call
 * commit, which encodes the whole list and overwrites the file. queryLocalFile, getItem,
 * getListSize and getList read only the in-memory list and never touch the file.
 */
package com.dradetor.local;

import android.content.Context;

import com.dradetor.utils.FileHelper;
import com.dradetor.vo.DetailItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地收藏夹文件
 */
public class FavorFile {

	/**
	 * Single shared instance, built on the first getInstance call and kept for as long as the
	 * class stays loaded.
	 */
	private static FavorFile favorFile;
	/** sd卡根目录下的文件夹 */
	private static final String ROOT_DIR = "DIY";
	/** 收藏夹json文件存储 */
	private static final String FAVOR_FILE = "favor.json";
	private FileHelper fileHelp;
	/** 收藏夹商品集合 */
	private List<DetailItem> list;

	/**
	 * Runs init here, so the file's contents are already in list before any public method can be
	 * called.
	 */
	private FavorFile(Context context) {
		list = new ArrayList<DetailItem>();
		fileHelp = new FileHelper(context);
		init();
	}

	/**
	 * 获取唯一实例
	 * @param context
	 * @return
	 */
	public static FavorFile getInstance(Context context) {
		// Only the Context passed on the first call is used; later calls return the same object
		// and ignore their argument.
		if (favorFile == null) {
			favorFile = new FavorFile(context);
		}
		return favorFile;
	}

	/** 添加商品到收藏夹，已存在时不重复添加 */
	public void saveItem(DetailItem item) {
		// Items are matched by id only. A second item with an id already present is dropped
		// without rewriting the file, and the first copy keeps its place; new items go to the end.
		if (item != null) {
			for (DetailItem i : list) {
				if (i.getId().equals(item.getId())) {
					return;
				}
			}
			list.add(item);
			commit();
		}
	}

	/** 判断是否已经存在该商品 */
	public boolean queryLocalFile(String pid) {
		boolean hasItem = false;
		if (pid != null && list.size() != 0) {
			for (DetailItem i : list) {
				if (i.getId().equals(pid)) {
					hasItem = true;
					break;
				}
			}
		}
		return hasItem;
	}

	/** 删除商品（参数：pid） */
	public void deleteItem(String pid) {
		if (pid != null && list.size() != 0) {
			// Only the first entry with this id is removed, and commit runs even when nothing
			// matched, rewriting the same content.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(pid)) {
					list.remove(i);
					break;
				}
			}
			commit();
		}
	}

	/** 获取相应位置的item信息 */
	public DetailItem getItem(int position) {
		if (position < 0 || position >= list.size()) {
			return null;
		} else {
			return list.get(position);
		}
	}

	/** 获取当前收藏夹大小 */
	public int getListSize() {
		return list.size();
	}

	/** 清空收藏夹 */
	public void clear() {
		list.clear();
		commit();
	}

	/** 获取收藏夹列表 */
	public List<DetailItem> getList() {
		// Returns the internal list itself, so edits made through it reach the file only when a
		// later commit runs.
		return list;
	}
	
	/** 提交数据到收藏夹文件中 */
	private void commit(){
		try {
			// The whole file is replaced on each commit; the relative path DIY/favor.json is
			// passed to FileHelper to resolve.
			File file = fileHelp.openSDFile(new File(ROOT_DIR,FAVOR_FILE).toString());
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			String str = encode(list);
			// An empty list leaves the file empty.
			osw.write(str == null ? "" : str);
			osw.flush();
			osw.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(Exception e2){
		}
	}

	/**
	 * json解析，把文件的json转为DetailItem存储在list集合中
	 * @param fileStr
	 */
	private void parser(String fileStr){
		// The list is cleared first, so a parse failure leaves either nothing or the entries read
		// before the failing one. An empty file makes new JSONObject throw, which gives an empty
		// favourites list; an entry missing pid, PicUrl or ProNum stops the loop at that entry.
		list.clear();
		try {
			JSONObject json = new JSONObject(fileStr);
			JSONArray jarr = json.getJSONArray("products");
			for(int i=0;i<jarr.length();i++){
				JSONObject detail = jarr.getJSONObject(i);
				DetailItem item = new DetailItem();
				item.setId(detail.getString("pid"));
				item.setPicUrl(detail.getString("PicUrl"));
				item.setProNum(detail.getString("ProNum"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * json编码 把数据编码成json格式，在存储到json文件中
	 * @param list
	 * @return
	 */
	private String encode(List<DetailItem> list){
		if (list == null || list.size() == 0) {
			return null;
		} else {
			JSONArray jsonArray = new JSONArray();
			// Only id, picture URL and product number are stored per item, so other DetailItem
			// fields are not restored after a reload. An item whose put throws is left out of the
			// array.
			for(int i=0;i<list.size();i++){
				JSONObject json = new JSONObject();
				try {
					DetailItem item = list.get(i);
					json.put("pid", item.getId());
					json.put("PicUrl", item.getPicUrl());
					json.put("ProNum", item.getProNum());
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("products", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
	}
	
	/** 得到新的list集合之前，处理的准备工作 */
	private void init(){
		// Folder first, then file, each created only when checkSDFile reports it absent.
		if (!fileHelp.checkSDFile(ROOT_DIR)) {
			fileHelp.creatSDDir(ROOT_DIR);
		}
		String path = new File(ROOT_DIR, FAVOR_FILE).toString();
		if (!fileHelp.checkSDFile(path)) {
			try {
				fileHelp.creatSDFile(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File file = fileHelp.openSDFile(path);
		initDataList(file);
	}

	/** 获取新的list集合 */
	private void initDataList(File file) {
		// 读取文件的json数据
		try {
			// Reads the file as UTF-8 in 1024-char chunks into one string; any exception here ends
			// the method and leaves list empty.
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			char[] inputBuffer = new char[1024];
			StringBuilder sb = new StringBuilder();
			int charRead;
			while ((charRead = isr.read(inputBuffer)) != -1) {
				sb.append(inputBuffer, 0, charRead);
			}
			isr.close();
			fis.close();
			String fileStr = sb.toString();

			// json解析，把文件的json转为DetailItem存储在list集合中
			parser(fileStr);

		} catch (Exception e) {
		}
	}
}
