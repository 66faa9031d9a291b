/*
 * Displays one work as a pager page: its picture, price, craft, product number, model name and
 * position, with plus and minus buttons for a quantity. newInstance puts the item in the arguments
 * and sets the shared page total and the change listener. onCreateView reads the item back and
 * builds the view. Each button press goes through setNum, which clamps the quantity, shows it,
 * stores it in the item and reports it to the listener.
 */
package com.dradetor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.http.ImageLoader;
import com.dradetor.vo.DetailItem;

public class OpusFragment extends Fragment{
	
	private DetailItem item;
	/**
	 * Static, so every instance shows the value from the latest newInstance call; the adapter
	 * passes the size of the whole list, giving page labels such as "2/5".
	 */
	private static int total;
	private TextView numtTextView;
	private int num = 1;
	private ImageLoader loader = ImageLoader.getInstance();
	
	/**
	 * Not kept in the arguments, so a fragment recreated by the fragment manager has no listener;
	 * setNum checks for null.
	 */
	private numChangedListener listener;
	
	public interface numChangedListener{
		void numChanged(int num);
	}
	
	public static OpusFragment newInstance(DetailItem detailItem, int count, numChangedListener l){
		OpusFragment f = new OpusFragment();
		// The item goes in the arguments, so a fragment that the fragment manager rebuilds
		// with its default constructor still has it.
		Bundle args = new Bundle();
		args.putSerializable("item", detailItem);
		f.setArguments(args);
		total = count;
		f.listener = l;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		item = (DetailItem) getArguments().getSerializable("item");
		View v = inflater.inflate(R.layout.detail_item, null);
		TextView price = (TextView) v.findViewById(R.id.price) ;
		ImageView image = (ImageView) v.findViewById(R.id.detail) ;
		TextView id = (TextView) v.findViewById(R.id.id) ;
		TextView type = (TextView) v.findViewById(R.id.type) ;
		TextView index = (TextView) v.findViewById(R.id.index) ;
		TextView handCraf = (TextView) v.findViewById(R.id.handCraft) ;
		Button addBtn = (Button) v.findViewById(R.id.add);
		Button decreaseBtn = (Button) v.findViewById(R.id.decrease);
		numtTextView = (TextView) v.findViewById(R.id.num);
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num += 1;
				setNum();
			}
		});
		
		decreaseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num -= 1;
				setNum();
			}
		});
		loader.setImg(item.getPicUrl(), image);
		price.setText("￥ " + item.getPrice() + " 元 (支持货到付款)") ;
		
		handCraf.setText(item.getTech()) ;
		id.setText(item.getProNum()) ;
		type.setText(item.getModelName()) ;
		index.setText(item.getCurrentIndex() + "/" + total) ;
		return v;
	}
	
	private void setNum() {
		// Keeps the quantity from 1 to 10: plus at 10 gives 11, which is clamped back to 10, and
		// minus at 1 gives 0, which is raised to 1.
		num = Math.max(Math.min(num, 10), 1);
		numtTextView.setText(String.valueOf(num));
		item.setCount(num);
		if(listener != null) {
			listener.numChanged(num);
		}
	}
}
