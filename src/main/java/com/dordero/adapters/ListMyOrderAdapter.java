/*
 * Shows the orders held by a MyOrderList, reading the list again on every count, item and bind
 * call. Each row shows the order name, a pay time with the time in blue, and a status. Status 0
 * shows a red "unpaid" text and a visible pay button. Pressing that button passes the order id and
 * pay id to PayListener. Statuses 1 and 2 show success, any other value shows "confirming", and
 * both hide the button.
 */
package com.dordero.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.MyOrder;
import com.dordero.model.MyOrderList;
import com.besttone.igogo.R;

public class ListMyOrderAdapter extends BaseAdapter {
	
	static class ViewHolder {
		TextView name;
		TextView paytime;
		TextView status;
		ImageButton buy;
	}
	
	private Context mContext;
	private MyOrderList mOrderList;

	public ListMyOrderAdapter(Context context, MyOrderList orderList) {
		mContext = context;
		mOrderList = orderList;
	}
	
	public interface PayListener {
		public void pay(String orderid, String payid);
	}
	
	/**
	 * Null by default. It is checked when a row is bound, not when it is clicked, so a listener
	 * set later reaches only rows that are bound after that.
	 */
	PayListener payListener = null;
	public void setPayListener(PayListener listener) {
		payListener = listener;
	}

	public int getCount() {
		return mOrderList.getMyOrders().size();
	}

	public Object getItem(int position) {
		return mOrderList.getMyOrders().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_listmyorder, null);
			
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.myorder_name);
			holder.paytime = (TextView)convertView.findViewById(R.id.myorder_paytime);
			holder.status = (TextView)convertView.findViewById(R.id.myorder_status);
			holder.buy = (ImageButton)convertView.findViewById(R.id.myorder_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		if (position < 0 || position >= mOrderList.getMyOrders().size()) {
			return convertView;
		}
		
		MyOrder order = (MyOrder)mOrderList.getMyOrders().get(position);
		
		// Formatting with "%s" turns a null name into the text "null" rather than failing at
		// setText.
		String name = String.format("%s", order.getName());
		holder.name.setText(name);
		
		// The font tag only works because the text is passed through Html.fromHtml; plain setText
		// would show the tag literally.
		String payTime = String.format("支付时间: <font color=#1d92ff>%s</font>", order.getPayAt());
		holder.paytime.setText(Html.fromHtml(payTime));

		String status = "";
		int ss = order.getStat();
		if (ss == 0) {
			status = "<font color=#ff0101>未支付</font>";
			
			final String orderId = order.getOrderId();
			final String hbPid = order.getPayId();
			// The pay listener is attached only when a pay id exists. Otherwise any listener left
			// on a recycled row is cleared while the button is still shown.
			if (payListener != null && hbPid.length() > 0) {
				holder.buy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payListener.pay(orderId, hbPid);
					}
				});
			} else {
				holder.buy.setOnClickListener(null);
			}
			holder.buy.setVisibility(View.VISIBLE);
		} else if (ss == 1 || ss == 2){
			status = "支付已成功";
			// INVISIBLE keeps the button's space, so the row layout does not shift between paid
			// and unpaid rows.
			holder.buy.setVisibility(View.INVISIBLE);
		} else {
			//订单确认中
			status = "订单确认中";
			holder.buy.setVisibility(View.INVISIBLE);
		}
		
		// Html.fromHtml also applies to the plain success and confirming texts, which contain no
		// tags.
		holder.status.setText(Html.fromHtml(status));

		return convertView;
	}

}
