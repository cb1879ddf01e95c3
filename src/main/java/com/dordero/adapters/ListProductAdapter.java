/*
 * Lists the products of one PackageMap, one row per product, showing its name, its price with two
 * decimals, and a buy button. A click passes that row's product to BuyMapListener when one is set.
 * A null package yields an empty list through getCount.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.PackageMap;
import com.dordero.model.ProductMap;
import com.besttone.igogo.R;

public class ListProductAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView intro;
		TextView price;
		Button buy;
	}
	
	/**
	 * May be null; getCount guards that case, and getItem and getView are only reached for
	 * positions below that count.
	 */
	PackageMap mPackMap;
	Context mContext;
	
	public interface BuyMapListener {
		public void buy(final ProductMap product);
	}
	
	private BuyMapListener listener = null;
	
	public ListProductAdapter(Context context, PackageMap packageMap) {
		mContext = context;
		mPackMap = packageMap;
	}

	public int getCount() {
		return mPackMap == null? 0 : mPackMap.getProducts().size();
	}

	public Object getItem(int position) {
		return mPackMap.getProducts().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_listproduct, null);
			
			holder = new ViewHolder();
			holder.intro = (TextView)convertView.findViewById(R.id.product_intro);
			holder.price = (TextView)convertView.findViewById(R.id.product_price);
			holder.buy = (Button)convertView.findViewById(R.id.product_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		if (position < 0 || position >= mPackMap.getProducts().size()) {
			return convertView;
		}
		
		final ProductMap pm = (ProductMap)mPackMap.getProducts().get(position);
		
		holder.intro.setText(pm.getName());
		
		// Always shows two decimals, so a price of 12.5 shows as "12.50元". The decimal separator
		// follows the default locale.
		String price = String.format("%.2f元", pm.getPrice());
		holder.price.setText(price);

		// A new listener capturing this row's product is set on every bind, so a recycled button
		// never buys the previous row's product.
		holder.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.buy(pm);
				}
			}
		});

		return convertView;
	}

	/**
	 * Can be called after rows are shown, because each click reads the field when it happens.
	 */
	public void setListener(BuyMapListener l) {
		listener = l;
	}

}
