/*
 * Builds, once in the constructor, a list of the countries the user has paid for, and shows each
 * as a row with a status text, a time text and one action button. Each row's purchase state comes
 * first from the country's order records in HBOrderCenter. If no state comes from them, it falls
 * back to the account-map records in AccountMapList. Rows are sorted by end time. In getView the
 * state picks the button label and which MyBuyListener callback a click makes. Clicks do nothing
 * until setListener supplies a listener, and the list is not rebuilt after construction.
 */
package com.dordero.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.hbapi.HBOrderCenter;
import com.dordero.model.AccountMap;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.besttone.igogo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ListMyBuyAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView name;
		TextView status;
		TextView useTime;
		ImageButton buy;
		ImageButton detail;
		TextView buyText;
		TextView detailText;
		FrameLayout buyLayout;
		FrameLayout detailLayout;
	}
	
	/**
	 * One row's data; the orderno and countryId values are what the button callbacks receive.
	 */
	static class BuyItem {
		public String countryId="";
		public String countryName="";
		public int buyState=0;	//0:表示未购买该国家数据， 1表示包月中， 2表示按次购买， 3表示未支付完毕， 4表示包月已退订
		public String buyInfo="";
		public String useTime="";
		public String orderno="";
		public Date endTime;
	}
	
	// 按到期时间排序，无到期时间的在前，其余到期晚的在前
	private static final Comparator<BuyItem> buyItemComp = new Comparator<BuyItem>() {
		
		// Dates are compared by reference first, so two null end times give 0. A null end time
		// against a Date gives -1, which puts the row without an end time first. Two distinct
		// Dates for the same instant are neither after nor before each other, so they also give 0.
		@Override
		public int compare(BuyItem lhs, BuyItem rhs) {
			int c = 0;
			if (lhs.endTime != rhs.endTime) {
				if (lhs.endTime == null) {
					c = -1;
				} else if (rhs.endTime == null) {
					c = 1;
				} else if (lhs.endTime.after(rhs.endTime)) {
					c = -1;
				} else if (lhs.endTime.before(rhs.endTime)) {
					c = 1;
				}
			}
			return c;
		}
	};
	
	private ArrayList<BuyItem> items = new ArrayList<BuyItem>();
	
	/**
	 * Decides the row from the first order with status 0 only, because every branch reaches a
	 * break. Unpaid ("00") gives state 3. Paid ("01") gives state 1, 2 or 4 by paytype. "11" gives
	 * state 2, and refunded ("03") gives state 1 or 4. Any other paystatus, or an unrecognised
	 * paytype under "01", leaves the state at 0, and then null is returned.
	 */
	private BuyItem getBuyItem(final String countryId) {
		BuyItem item = new BuyItem();
		item.countryId = countryId;
		item.countryName = CountryIdList.get().getCountryName(countryId);

		int buyState = 0;
		String useTime = "";
		String buyInfo = "订单状态:未购买";
		String orderno = "";
		ArrayList<HBOrderCenter.HBOrder> orders = HBOrderCenter.get().getOrders(countryId);
		for (HBOrderCenter.HBOrder order : orders) {
			// Orders whose status is not 0 are skipped and never decide the row.
			if (order.status != 0) continue;

			//paystatus: 00:订单保存成功; 01:支付成功; 03退款成功; 11 授权码
			if (order.paystatus.compareTo("00") == 0) {
				//表示订单已经生成，但是还没有支付。还不能记账为已购
				buyState = 3;
				buyInfo = "订单号:" + order.orderno;
				orderno = order.orderno;
				break;
			} else if (order.paystatus.compareTo("01") == 0) {
				//表示支付成功
				//paytype: A001:支付宝, A002:包月, A004:App Store, A100: 预授权
				if (order.paytype.compareToIgnoreCase("A001") == 0) {
					buyState = 2;
					buyInfo = "支付方式:支付宝";
					useTime = "使用期限:" + AccountMapList.get().getPeroid(countryId);
					orderno = order.orderno;
				} else if (order.paytype.compareToIgnoreCase("A002") == 0) {
					buyState = 1;
					buyInfo = "支付方式:包月";
					useTime = "开通时间:" + order.paydatetime;
					orderno = order.orderno;
					// For this paytype, a non-empty period string from the account map means the
					// subscription has ended. For example, "" keeps state 1 with the start time,
					// while any date text switches to state 4 with that text as the end time.
					String strEnd = AccountMapList.get().getPeroid(countryId);
					if (strEnd.length() > 0) {
						useTime = "到期时间:" + strEnd;
						buyInfo = "包月已退订";
						buyState = 4;
					}
				} else if (order.paytype.compareToIgnoreCase("A004") == 0) {
					buyState = 1;
					buyInfo = "支付方式:App Store";
					useTime = "开通时间:" + order.paydatetime;
					orderno = order.orderno;
					// Unlike the previous branch, a period string here only replaces the start
					// time with the end time; the state stays 1.
					String strEnd = AccountMapList.get().getPeroid(countryId);
					if (strEnd.length() > 0) {
						useTime = "到期时间:" + strEnd;
					}
				} else if (order.paytype.compareToIgnoreCase("A100") == 0) {
					buyState = 1;
					buyInfo = "支付方式:预授权";
					useTime = "开通时间:" + order.paydatetime;
					orderno = order.orderno;
					String strEnd = AccountMapList.get().getPeroid(countryId);
					if (strEnd.length() > 0) {
						useTime = "到期时间:" + strEnd;
					}
				}

				break;
			} else if (order.paystatus.compareTo("11") == 0) {
				//表示授权码支付成功
				buyState = 2;
				buyInfo = "支付方式：授权码";
				useTime = "使用期限:" + AccountMapList.get().getPeroid(countryId);
				orderno = order.orderno;
			} else if (order.paystatus.compareTo("03") == 0) {
				//状态变成了退款成功，可能真是可能是包月退订
				AccountMap am = AccountMapList.get().getAccountMap(countryId);
				if (am != null && am.isInBaoYue()) {
					buyState = 1;
					buyInfo = "订单状态:包月";
					useTime = "开通时间:" + order.createdatetime;
					orderno = order.orderno;
				} else {
					buyState = 4;
					buyInfo = "包月已退订";
					useTime = "使用期限:" + AccountMapList.get().getPeroid(countryId);
					orderno = order.orderno;
				}
			}

			// Ends the loop after the first status-0 order whatever its paystatus, so later orders
			// are never examined.
			break;
		}
		
		// Null tells initItems to try the account-map fallback instead.
		if (buyState == 0) {
			item = null;
		} else {
			item.buyInfo = buyInfo;
			item.buyState = buyState;
			item.useTime = useTime;
			item.orderno = orderno;
			// The end time is stored only for sorting by buyItemComp; it is not shown.
			item.endTime = AccountMapList.get().getEndTime(countryId);
		}
		
		return item;
	}
	
	/**
	 * Rebuilds items from scratch for every known country. A country gets a row from its orders,
	 * else from the account map when isRealBuyed says it was bought, else no row at all.
	 */
	private void initItems() {
		items.clear();
		java.util.List<CountryIdList.CountryId> countrys = CountryIdList.get().getCountrys();
		for (CountryIdList.CountryId cid : countrys) {
			BuyItem i = getBuyItem(cid.id);
			if (i != null) {
				items.add(i);
			} else if (AccountMapList.get().isRealBuyed(cid.id)) {
				BuyItem item = new BuyItem();
				item.countryId = cid.id;
				item.countryName = CountryIdList.get().getCountryName(cid.id);

				// Fallback rows get state 1 if the account map is in the monthly plan, otherwise
				// state 2. They never get states 3 or 4.
				if (AccountMapList.get().getAccountMap(cid.id).isInBaoYue()) {
					item.buyInfo = "包月";
					item.buyState = 1;
					item.useTime = "开通时间:" + AccountMapList.get().getAccountMap(cid.id).getStartStr();
				} else {
					item.buyInfo = "已购买";
					item.buyState = 2;
					item.useTime = "使用期限:" + AccountMapList.get().getPeroid(cid.id);
				}
				// 随便设置个空的就行了
				item.orderno = "";

				items.add(item);
			}
		}

		// The sort runs after all rows are added, so the order depends only on each row's endTime.
		Collections.sort(items, buyItemComp);
	}
	
	public ListMyBuyAdapter(Context context) {
		mContext = context;
		initItems();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every branch sets the visibility and the click listener again. A recycled row would
	 * otherwise keep the previous row's button and callback. The countryId and orderno locals are
	 * final so that the listeners can capture them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.adapter_listmybuy, null);

			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.mybuy_name);
			holder.status = (TextView)convertView.findViewById(R.id.mybuy_status);
			holder.useTime = (TextView)convertView.findViewById(R.id.mybuy_time);
			
			holder.buy = (ImageButton)convertView.findViewById(R.id.mybuy_buy);
			holder.detail = (ImageButton)convertView.findViewById(R.id.mybuy_detail);
			holder.buyText = (TextView)convertView.findViewById(R.id.mybuy_buytext);
			holder.detailText = (TextView)convertView.findViewById(R.id.mybuy_detailtext);
			holder.buyLayout = (FrameLayout)convertView.findViewById(R.id.mybuy_buylayout);
			holder.detailLayout = (FrameLayout)convertView.findViewById(R.id.mybuy_detaillayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// An out-of-range position returns the row unbound.
		if (position < 0 || position >= items.size()) return convertView;
		
		BuyItem item = items.get(position);
		
		final String countryId = item.countryId;
		
		holder.name.setText(item.countryName);
		
		String buyInfo = item.buyInfo;
		final String orderno = item.orderno;
		
		// State to button: 0 shows "购买" and calls buy with mode 0. 1 shows "退订" and calls detail.
		// 2 shows "续费" and calls buy with mode 0. 4 shows "续订" and calls buy with mode 1. Any
		// other state, such as 3, shows "支付" and calls pay with the order number.
		if (item.buyState == 0) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyText.setText("购买");
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.buy(countryId, 0);
					}
				}
			});
			holder.detailLayout.setVisibility(View.GONE);
		} else if (item.buyState == 1) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyText.setText("退订");
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.detail(orderno);
					}
				}
			});
			
			holder.detailText.setText("详情");
			holder.detailLayout.setVisibility(View.GONE);
			holder.detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.detail(orderno);
					}
				}
			});
		} else if (item.buyState == 2) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyText.setText("续费");
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.buy(countryId, 0);
					}
				}
			});
			
			holder.detailText.setText("查看");
			holder.detailLayout.setVisibility(View.GONE);
			holder.detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.showOrders(orderno);
					}
				}
			});
		} else if (item.buyState == 4) {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyText.setText("续订");
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.buy(countryId, 1);
					}
				}
			});
			holder.detailLayout.setVisibility(View.GONE);
		} else {
			holder.buyLayout.setVisibility(View.VISIBLE);
			holder.buyText.setText("支付");
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.pay(orderno);
					}
				}
			});
			holder.detailLayout.setVisibility(View.GONE);
		}
		
		// These two texts are set after the branch, so they apply in every state.
		holder.useTime.setText(item.useTime);
		holder.status.setText(buyInfo);
		
		return convertView;
	}
	
	/**
	 * In the adapter, mode 0 comes from the buy and renew buttons, and mode 1 only from the
	 * resubscribe button of state 4.
	 */
	public interface MyBuyListener {
		public void buy(final String countryId, final  int mode);
		public void detail(final String orderno);
		public void pay(final String orderno);
		public void showOrders(final String orderno);
	}
	
	/**
	 * Null until set; each click checks it at click time, so a listener set after binding still
	 * receives clicks.
	 */
	private MyBuyListener listener = null;
	public void setListener(MyBuyListener l) {
		listener = l;
	}
}
