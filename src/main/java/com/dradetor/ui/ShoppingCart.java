/*
 * Shows the cart stored by ShoppingFile as a list with per-item quantity buttons, a running total
 * and a pay button. updateList, run on every resume and after a deletion, reloads the stored items
 * into imgUrlList, an ordered list of item ids, and m_itemsMap, which maps each id to its item;
 * the adapter reaches a row's item by position through both. MyAdapter keeps a counts array
 * parallel to imgUrlList for the total and the plus and minus buttons, and each change is written
 * back to the item and saved through ShoppingFile. Paying is started for a result, and the cart
 * closes itself on return if it has become empty.
 */
package com.dradetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.http.ImageLoader;
import com.dradetor.local.ShoppingFile;
import com.dradetor.vo.DetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCart extends Activity {
	private LinearLayout payLayout;
	private ListView listView;
	private Button backBtn, buyBtn;
	private MyAdapter myAdapter;
	/**
	 * Holds item ids in display order despite the name; a row position indexes this list and the
	 * id then keys m_itemsMap.
	 */
	private List<String> imgUrlList;
	private HashMap<String, DetailItem> m_itemsMap;
	private TextView totalPrice;
	private ImageView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car);
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.buyList);
		backBtn = (Button) findViewById(R.id.backBtn);
		buyBtn = (Button) findViewById(R.id.buy);
		totalPrice = (TextView) findViewById(R.id.total);
		payLayout = (LinearLayout) findViewById(R.id.layout01);
		emptyView = (ImageView) findViewById(R.id.empty);
		m_itemsMap = new HashMap<String, DetailItem>();
		imgUrlList = new ArrayList<String>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delete(position);
				return false;
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShoppingCart.this.finish();
			}
		});

		buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingCart.this, Pay.class);
				intent.putExtra("from", "ShoppingCart");
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * position is the long-pressed row; the id is looked up only when the user confirms, and the
	 * list is then reloaded from ShoppingFile, so the adapter's counts are rebuilt too.
	 */
	private void delete(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("提示 ")
				.setMessage("是否删除该商品？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShoppingFile.getInstance(ShoppingCart.this)
								.deleteItem(
										m_itemsMap.get(imgUrlList.get(position))
												.getId());
						updateList();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	protected void onResume() {
		super.onResume();
		updateList();
	};

	private void updateList() {
		imgUrlList.clear();
		m_itemsMap.clear();
		List<DetailItem> list = ShoppingFile.getInstance(this).getList();
		// An empty cart hides the total and pay area and shows emptyView instead.
		if (list.size() == 0) {
			payLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			payLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		// Items are keyed by id, which is unique in the cart; two items may share a picture.
		for (DetailItem detailItem : list) {
			String url = detailItem.getId();
			m_itemsMap.put(url, detailItem);
			imgUrlList.add(url);
		}
		// Must follow the loop, since the counts array is sized from imgUrlList and filled from
		// m_itemsMap; notifyDataSetChanged then rebinds the rows against the new data.
		myAdapter.setShoppingCarProductNum(imgUrlList.size());
		myAdapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither requestCode nor resultCode is checked: any return from Pay closes the cart when
		// nothing is left in it.
		if (ShoppingFile.getInstance(ShoppingCart.this).getList().size() == 0) {
			finish();
		}
	};

	class MyAdapter extends BaseAdapter {

		/**
		 * Quantities indexed like imgUrlList, copied from the items by setShoppingCarProductNum
		 * and changed by the row buttons.
		 */
		private int[] counts;
		private ImageLoader loader = ImageLoader.getInstance();

		public void setShoppingCarProductNum(int size) {
			counts = new int[size];
			for (int i = 0; i < size; i++) {
				counts[i] = m_itemsMap.get(imgUrlList.get(i)).getCount();
			}
		}

		/**
		 * Recomputes the total from scratch over all rows, e.g. prices 30 and 15 with counts 2 and
		 * 1 give 75; prices must parse as whole numbers or Integer.parseInt throws. A non-null
		 * value is the item just changed and is persisted, while null, as passed from getView,
		 * only refreshes the text.
		 */
		private void getTotalPrice(DetailItem value) {
			int total = 0;
			for (int i = 0; i < counts.length; i++) {
				String price = m_itemsMap.get(imgUrlList.get(i)).getPrice();
				int price_int = Integer.parseInt(price);
				int number = counts[i];
				int single = price_int * number;
				total += single;
			}
			totalPrice.setText("合计:￥" + String.valueOf(total) + "元");
			if (value != null) {
				ShoppingFile.getInstance(ShoppingCart.this).saveItem(value);
			}
		}

		@Override
		public int getCount() {
			return m_itemsMap.size();
		}

		@Override
		public Object getItem(int position) {
			return m_itemsMap.get(imgUrlList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row view gets its ViewHolder once and recycled views reuse the tag, so the
			// listeners below are reattached on every bind to act on the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingCart.this).inflate(
						R.layout.item_listview, null);
				final ViewHolder view = ShoppingCart.this
						.initOrderView(convertView);
				convertView.setTag(view);
			}

			final ViewHolder view = (ViewHolder) convertView.getTag();

			String price = m_itemsMap.get(imgUrlList.get(position)).getPrice();
			// The count is read from the item rather than from counts; the two agree because the
			// buttons update both together.
			int buyNum = m_itemsMap.get(imgUrlList.get(position)).getCount();

			view.price.setText("￥ " + price + " 元");
			view.type.setText("型号 ："
					+ m_itemsMap.get(imgUrlList.get(position)).getModelName());
			view.title
					.setText("编号 ："
							+ m_itemsMap.get(imgUrlList.get(position))
									.getProNum());
			loader.setImg(m_itemsMap.get(imgUrlList.get(position)).getPicUrl(), view.image);

			view.count.setText(String.valueOf(buyNum));
			getTotalPrice(null);

			view.addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					counts[position]++;
					view.count.setText(Integer.toString(counts[position]));
					m_itemsMap.get(imgUrlList.get(position)).setCount(
							counts[position]);
					getTotalPrice(m_itemsMap.get(imgUrlList.get(position)));
				}
			});

			view.decreaseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The minimum quantity is 1; an item is removed only through the long-press
					// delete.
					if (counts[position] > 1) {
						counts[position]--;
						view.count.setText(Integer.toString(counts[position]));
						m_itemsMap.get(imgUrlList.get(position)).setCount(
								counts[position]);
						getTotalPrice(m_itemsMap.get(imgUrlList.get(position)));
					}
				}
			});

			view.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1 opens the product detail with the id as pid, 2 opens MyOpus with needId
					// true and the id; other values do nothing.
					int is_diy = m_itemsMap.get(imgUrlList.get(position)).isDiy();
					if (is_diy == 1) {
						Intent intent = new Intent(ShoppingCart.this,
								Detail.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid",m_itemsMap.get(imgUrlList.get(position)).getId());
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (is_diy == 2) {
						Intent intent = new Intent(ShoppingCart.this,
								MyOpus.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("needId", true);
						bundle.putString("id", m_itemsMap.get(imgUrlList.get(position)).getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView type;
		public TextView id;
		public Button addBtn;
		public Button decreaseBtn;
		public TextView count;
		public ImageView image;
	}

	/**
	 * Looks up the row widgets of item_listview once per inflated view, so getView avoids repeated
	 * findViewById calls.
	 */
	private ViewHolder initOrderView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.price = (TextView) view.findViewById(R.id.price);
		holder.type = (TextView) view.findViewById(R.id.type);
		holder.addBtn = (Button) view.findViewById(R.id.add);
		holder.decreaseBtn = (Button) view.findViewById(R.id.decrease);
		holder.count = (TextView) view.findViewById(R.id.num);
		holder.image = (ImageView) view.findViewById(R.id.itembmp);
		return holder;
	}
}
