/*
 * Turns JSON response strings into lists, value objects or a map, and packs address and order data
 * into JSON request strings. Each parser catches JSONException, prints it and returns what it
 * built so far, so a list may be empty or hold only the items read before the failure. Parsing
 * also writes static fields: parser updates the count that getProduceCount returns, and
 * getMobileTypeList and getMobile update the default-model fields. Those fields are meaningful
 * only after the matching parser has run.
 */
package com.dradetor.http;

import com.dradetor.vo.CategoryItem;
import com.dradetor.vo.DetailItem;
import com.dradetor.vo.DiyMobileType;
import com.dradetor.vo.DiyResourceItem;
import com.dradetor.vo.MyOrderItem;
import com.dradetor.vo.OrderDetailItem;
import com.dradetor.vo.ProductItem;
import com.dradetor.vo.UserAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {
	/**
	 * Overwritten by every successful getMobileTypeList or getMobile call, so it reflects
	 * whichever of the two parsed last.
	 */
	public static String defModelId; // 默认机型的ID
	public static String defModelTitle; // 默认机型
	/**
	 * Only getMobile sets this, so after a later getMobileTypeList call it can belong to a
	 * different model than defModelId.
	 */
	public static String defDiyPrice; // 默认DIY机型的价格

	/**
	 * Set only by parser and read through getProduceCount; it keeps its last value when a parse
	 * fails before reaching "proCount".
	 */
	private static int total = 0; // 总条数

	/**
	 * 首页作品解析
	 * 
	 * @param json
	 * @return
	 */
	public static List<ProductItem> parser(String json) {
		List<ProductItem> itemList = new ArrayList<ProductItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				// The count is stored before the array is read, so a response with "proCount" but
				// a bad "products" array still updates total while the list comes back empty.
				total = jobj.getInt("proCount");

				JSONArray jarray = jobj.getJSONArray("products");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					ProductItem item = new ProductItem();
					item.setId(ijobj.getString("pid"));
					item.setPicUrl(ijobj.getString("PicUrl").replaceAll("\\/",
							"/"));
					item.setModelName(ijobj.getString("ModelName"));
					item.setProNum(ijobj.getString("ProNum"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An item is appended only after all of its fields are read, so a failing element ends the
		// loop with the earlier items kept, e.g. an error in element 3 returns elements 0 to 2.
		return itemList;
	}

	/**
	 * 创意工坊 解析
	 * 
	 * @param json
	 * @return
	 */
	public static List<DetailItem> parserDetail(String json) {
		List<DetailItem> itemList = new ArrayList<DetailItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray jarray = jobj.getJSONArray("products");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					DetailItem item = new DetailItem();
					item.setId(ijobj.getString("pid"));
					item.setPrice(ijobj.getString("Price"));
					item.setModelName(ijobj.getString("ModelName"));
					item.setPicUrl(ijobj.getString("PicUrl"));
					item.setTech(ijobj.getString("Tech"));
					item.setProNum(ijobj.getString("ProNum"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * 详情解析
	 * 
	 * @param json
	 * @return
	 */
	public static DetailItem parserDetailItem(String json) {
		// Null is returned for null or empty input, and also when "proDatails" is missing, because
		// the object is created only after that lookup succeeds.
		DetailItem item = null;
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONObject ijobj = jobj.getJSONObject("proDatails");

				item = new DetailItem();
				item.setId(ijobj.getString("pid"));
				item.setPrice(ijobj.getString("Price"));
				item.setModelName(ijobj.getString("ModelName"));
				item.setPicUrl(ijobj.getString("PicUrl"));
				item.setTech(ijobj.getString("Tech"));
				item.setProNum(ijobj.getString("ProNum"));
				item.setPrevId(ijobj.getString("previd"));
				// A missing field after creation leaves a partly filled item rather than null,
				// e.g. a response without "nextid" returns an item whose previous id is set but
				// whose next id is unset.
				item.setNextId(ijobj.getString("nextid"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * 我的作品 工艺
	 * 
	 * @param json
	 * @return
	 */
	public static List<CategoryItem> getHandicraftList(String json) {
		List<CategoryItem> itemList = new ArrayList<CategoryItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray jarray = jobj.getJSONArray("tech");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					CategoryItem item = new CategoryItem();
					item.setId(ijobj.getString("gid"));
					item.setTitle(ijobj.getString("Tech"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * 我的作品，机型分类
	 * 
	 * @param json
	 * @return
	 */
	public static List<CategoryItem> getMobileTypeList(String json) {
		List<CategoryItem> itemList = new ArrayList<CategoryItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				
				// The default model is read before the list, so a response without "defModel"
				// throws here and returns an empty list with the default fields unchanged.
				JSONObject ijobj = jobj.getJSONObject("defModel");
				defModelId = ijobj.getString("jid");
				defModelTitle = ijobj.getString("ModelName");
				
				JSONArray jarray = jobj.getJSONArray("mobile");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj1 = jarray.getJSONObject(i);
					CategoryItem item = new CategoryItem();
					item.setId(ijobj1.getString("jid"));
					item.setTitle(ijobj1.getString("ModelName"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * Returns the "proCount" from the last successful parser call, or 0 if none has run.
	 */
	public static int getProduceCount() {
		return total;
	}

	/**
	 * 创意工坊 分类
	 * @param json
	 * @return
	 */
	public static List<CategoryItem> getCategoryList(String json) {
		List<CategoryItem> itemList = new ArrayList<CategoryItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray jarray = jobj.getJSONArray("category");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					CategoryItem item = new CategoryItem();
					item.setId(ijobj.getString("id"));
					item.setTitle(ijobj.getString("title"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * DIY机型解析
	 * @param json
	 * @return
	 */
	public static List<DiyMobileType> getMobile(String json) {
		List<DiyMobileType> itemList = new ArrayList<DiyMobileType>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				
				// Unlike getMobileTypeList, this also takes the default price, so all three static
				// default fields change together when "defModel" parses.
				JSONObject idJobj = jobj.getJSONObject("defModel");
				defModelId = idJobj.getString("jid");
				defModelTitle = idJobj.getString("ModelName");
				defDiyPrice = idJobj.getString("Price");
				
				JSONArray jarray = jobj.getJSONArray("diyMobile");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					DiyMobileType item = new DiyMobileType();
					item.setId(ijobj.getString("jid"));
					item.setTitle(ijobj.getString("ModelName"));
					item.setPrice(ijobj.getString("Price"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * 订单列表解析
	 * @param json
	 * @return
	 */
	public static List<MyOrderItem> getMyOrderList(String json) {
		List<MyOrderItem> itemList = new ArrayList<MyOrderItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray jarray = jobj.getJSONArray("orderList");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					MyOrderItem item = new MyOrderItem();
					item.setOrderId(ijobj.getString("id"));
					item.setOrderNum(ijobj.getString("orderNum"));
					item.setOrderDate(ijobj.getString("orderTime"));
					item.setOrderTotal(ijobj.getString("orderTotal"));
					item.setOrderState(ijobj.getString("orderState"));
					itemList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * 订单详情解析
	 * @param json
	 * @return
	 */
	public static Map<String, Object> getMyOrderDetail(String json) {
		// The map mixes types: every key holds a String except "orderProList", which holds a List
		// of OrderDetailItem, so callers must cast by key.
		Map<String, Object> itemObj = new HashMap<String, Object>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				itemObj.put("orderNum", jobj.getString("orderNum"));
				itemObj.put("orderTotal", jobj.getString("orderTotal"));
				itemObj.put("PayMode", jobj.getString("PayMode"));
				itemObj.put("Consignee", jobj.getString("Consignee"));
				itemObj.put("Phone", jobj.getString("Phone"));
				itemObj.put("orderState", jobj.getString("orderState"));
				itemObj.put("ExpressCompany", jobj.getString("ExpressCompany"));
				itemObj.put("ExpressNum", jobj.getString("ExpressNum"));
				itemObj.put("orderTime", jobj.getString("orderTime"));
				itemObj.put("LssueTime", jobj.getString("LssueTime"));

				// If the product array is missing or an element fails, the exception skips the put
				// below, so the map has the header fields but no "orderProList" key.
				JSONArray jarray = jobj.getJSONArray("orderProList");
				
				List<OrderDetailItem> itemList = new ArrayList<OrderDetailItem>();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					OrderDetailItem oItem = new OrderDetailItem();
					oItem.setModelName(ijobj.getString("ModelName"));
					oItem.setNum(ijobj.getString("Num"));
					oItem.setPicUrl(ijobj.getString("PicUrl"));
					oItem.setPrice(ijobj.getString("Price"));
					oItem.setProNum(ijobj.getString("ProNum"));
					itemList.add(oItem);
				}
				itemObj.put("orderProList", itemList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemObj;
	}

	/**
	 * 我的作品列表解析
	 * @param json
	 * @return
	 */
	public static List<DetailItem> getMyOpusList(String json) {
		List<DetailItem> myOpusList = new ArrayList<DetailItem>();
		if (json != null && !json.equals("")) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONArray jarray = jobj.getJSONArray("myproducts");

				for (int i = 0; i < jarray.length(); i++) {
					JSONObject ijobj = jarray.getJSONObject(i);
					DetailItem item = new DetailItem();
					item.setId(ijobj.getString("pid"));
					// "is_diy" and "nums" are read as ints while the other fields are strings;
					// "nums" goes into the item's current index.
					item.setDiy(ijobj.getInt("is_diy"));
					item.setModelName(ijobj.getString("ModelName"));
					item.setPicUrl(ijobj.getString("PicUrl"));
					item.setPrice(ijobj.getString("Price"));
					item.setProNum(ijobj.getString("ProNum"));
					item.setTech(ijobj.getString("Tech"));
					item.setCurrentIndex(ijobj.getInt("nums"));
					myOpusList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return myOpusList;
	}

	/**
	 * DIY资源解析
	 * @param json
	 * @return
	 */
	public static DiyResourceItem getDiyResource(String json) {
		DiyResourceItem item = null;
		ArrayList<String> picList = new ArrayList<String>();
		if (json != null && !json.equals("")) {
			try {
				// The item is created before parsing, so bad JSON returns an empty item rather
				// than null; null comes back only for null or empty input.
				item = new DiyResourceItem();
				JSONObject jobj = new JSONObject(json);
				JSONObject ijobj = jobj.getJSONObject("diyDetails");

				item.setName(ijobj.getString("ModelName"));
				// The three images are stored in a fixed order, "t_kong" at index 0, "t_back" at 1
				// and "t_bai" at 2, so callers index the resource list by position.
				picList.add(ijobj.getString("t_kong").replaceAll("\\/", "/"));
				picList.add(ijobj.getString("t_back").replaceAll("\\/", "/"));
				picList.add(ijobj.getString("t_bai").replaceAll("\\/", "/"));
				item.setResourceList(picList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * 获取收货人地址信息
	 * @param json
	 * @return
	 */
	public static UserAddress getAddressInfo(String json) {
		UserAddress info = null;
		// Only null is checked here; an empty string reaches the JSONObject constructor, throws
		// JSONException, and so also returns null.
		if (json != null) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONObject ijobj = jobj.getJSONObject("AddressDatails");

				// Like parserDetailItem, a missing field after this line returns a partly filled
				// address instead of null.
				info = new UserAddress();
				info.setName(ijobj.getString("Consignee"));
				info.setPhoneNum(ijobj.getString("Phone"));
				info.setAddress(ijobj.getString("Address"));
				info.setCity(ijobj.getString("City"));
				info.setDistrict(ijobj.getString("District"));
				info.setProvince(ijobj.getString("Province"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * 打包收货人地址信息
	 * @param info
	 * @param UserId
	 * @return
	 */
	public static String packAddressInfo(UserAddress info, String UserId) {
		// A null address returns null rather than a JSON string.
		if (info == null) {
			return null;
		}
		JSONObject jobj = null;
		try {
			jobj = new JSONObject();
			jobj.put("UserId", UserId);

			JSONObject ijobj = new JSONObject();
			ijobj.put("Consignee", info.getName());
			ijobj.put("Province", info.getProvince());
			ijobj.put("City", info.getCity());
			ijobj.put("District", info.getDistrict());
			ijobj.put("Phone", info.getPhoneNum());
			ijobj.put("Address", info.getAddress());

			// The nested key is the same "AddressDatails" that getAddressInfo reads, so the packed
			// output has the shape that getAddressInfo parses.
			jobj.put("AddressDatails", ijobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("#############  " + jobj.toString());
		return jobj.toString();
	}
	/**
	 * 打包工坊订单
	 * @param list
	 * @param UserId
	 * @param payType
	 * @return
	 */
	public static String packOrderList(List<DetailItem> list, String UserId, int payType) {
		// Each list element becomes one order entry; an element whose puts throw is left out of
		// the array because the put into it comes last.
		JSONArray jarray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jobj = new JSONObject();
			try {
				DetailItem item = list.get(i);
				jobj.put("PId", item.getId());
				jobj.put("Price", item.getPrice());
				jobj.put("Num", item.getCount());
				// Only an isDiy value of 2 is sent as 2; any other value is sent as 1, e.g. items
				// with 2 and 0 produce "is_diy" 2 and 1.
				if (item.isDiy()==2) {
					jobj.put("is_diy", 2);
				} else {
					jobj.put("is_diy", 1);
				}

				jarray.put(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The envelope is built the same way as in packMyOpus: user id, pay mode, the fixed string
		// "1000" for "CompanyNum" and the entry array under "OrderList".
		JSONObject jobj1 = new JSONObject();
		try {
			jobj1.put("UserId", UserId);
			jobj1.put("PayMode", payType);
			jobj1.put("CompanyNum", "1000");
			jobj1.put("OrderList", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj1.toString();
	}

	/**
	 * 我的作品，原样订购
	 * @param item
	 * @param UserId
	 * @param payType
	 * @return
	 */
	public static String packMyOpus(DetailItem item, String UserId, int payType) {
		// Builds the same envelope as packOrderList, but around a one-element array for a single
		// item.
		JSONArray jarray = new JSONArray();
		{
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("PId", item.getId());
				jobj.put("Price", item.getPrice());
				jobj.put("Num", item.getCount());
				// Always 2 here, whatever the item's own isDiy value is, unlike packOrderList,
				// which maps each item's value.
				jobj.put("is_diy", 2);

				jarray.put(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jobj1 = new JSONObject();
		try {
			jobj1.put("UserId", UserId);
			jobj1.put("PayMode", payType);
			jobj1.put("CompanyNum", "1000");
			jobj1.put("OrderList", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jobj1.toString();
	}
}
