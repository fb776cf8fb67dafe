/*
 * Shows ledger entries in a ListView, each row with date, particulars, debit, credit, closing
 * balance and a computed balance before the entry, and lets a text query narrow the rows.
 * displayedList is what the list draws, and originalList keeps the list passed in. LedgerFilter
 * searches originalList off the UI thread, then publishResults swaps displayedList and refreshes.
 * Row views are reused through a LedgerViewHolder kept in each view's tag.
 */
package com.ralsanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralsanor.Pojo.MyLedgerBean;
import com.ralsanor.R;
import com.ralsanor.Utils.AepsUtils;

import java.util.ArrayList;
import java.util.List;

public class LedgerAdapter extends BaseAdapter implements Filterable {
	Activity activity = null;
	LayoutInflater inflater;
	List<MyLedgerBean> items = new ArrayList<MyLedgerBean>();
	/**
	 * Rows currently shown; it starts as the constructor's list and is replaced by each filter
	 * result, so getCount and getView follow it.
	 */
	List<MyLedgerBean> displayedList;
	/**
	 * Unfiltered source that every query searches; an empty query hands this same list back.
	 */
	private List<MyLedgerBean> originalList;
	private LedgerFilter filter;
	private AepsUtils am;


	public LedgerAdapter(Activity activity, List<MyLedgerBean> items) {
		this.activity = activity;
		this.displayedList = items;
		this.originalList = items;
		// Creates the filter once up front so later getFilter calls return the same instance.
		this.getFilter();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		am = new AepsUtils();
	}

	@Override
	public int getCount() {
		return displayedList.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the bean; rows read their data from displayedList
		// directly.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private class LedgerViewHolder {
		TextView particularsView;
		TextView dateView;
		TextView debitView;
		TextView creditView;
		TextView balanceView;
		TextView preBalanceView;
		View lineView;

	}

	// ---Using ViewHolder for best performance of ListView---
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		LedgerViewHolder lvh;

		// First use of a row: inflate it, look up its views once and keep them in the tag;
		// recycled rows go straight to binding.
		if (convertView == null) {
			lvh = new LedgerViewHolder();
			convertView = inflater.inflate(R.layout.adapter_ledger_detail,
					null);
			lvh.dateView = (TextView) convertView
					.findViewById(R.id.tvLedgerDate);
			lvh.creditView = (TextView) convertView
					.findViewById(R.id.tvLedgerCredit);
			lvh.particularsView = (TextView) convertView
					.findViewById(R.id.tvLedgerPerticular);
			lvh.debitView = (TextView) convertView
					.findViewById(R.id.tvLedgerDebit);
			lvh.balanceView = (TextView) convertView
					.findViewById(R.id.tvLedgerBalance);
			lvh.preBalanceView = (TextView) convertView
					.findViewById(R.id.tvLedgerPreBal);
			lvh.lineView = convertView.findViewById(R.id.viewMemberLedgerLine);

			convertView.setTag(lvh);
		} else {
			lvh = (LedgerViewHolder) convertView.getTag();
		}

		// Any failure while binding a row is printed and the row's texts are cleared, so a bad
		// entry does not show whatever the recycled view last held.
		try {
			// The formatted debit and credit strings decide the row's colour and which pre-balance
			// branch runs below.
			String cramt = am.formatAmount(displayedList.get(pos)
							.getCreditamt());
			String dramt = am.formatAmount(displayedList.get(pos)
					.getDebitamt());
			String ledgertotalamnt = am.formatAmount(displayedList.get(pos)
					.getLedgertotalamnt());
			lvh.dateView.setText(Html.fromHtml(displayedList.get(pos).getLedgertransdate()));
			lvh.creditView.setText(cramt);
			lvh.particularsView.setText(displayedList.get(pos)
					.getLedgerperticulars());
			lvh.debitView.setText(dramt);
			lvh.balanceView.setText(ledgertotalamnt);
			lvh.lineView.setBackgroundColor(activity.getResources().getColor(
					R.color.colorPrimary));

			// the balance before the entry: a debit is added back, a credit is taken off
			if (isZeroAmount(dramt) == false && isZeroAmount(cramt) == true) {
				// Debit-only row: with total 900 and debit 100, the pre-balance is 900 + 100 =
				// 1000.
				lvh.particularsView.setTextColor(Color.parseColor("#ef5350"));
				// Stays 0.00 if a parse fails, so the catch then shows a formatted zero.
				double drbal = 0.00;
				try {
					// The parsed credit is discarded; the call only makes an unparsable credit
					// amount fall into the catch before any balance is set.
					Float.parseFloat(displayedList.get(pos)
							.getCreditamt());
					double dbbal = Double.parseDouble(displayedList.get(pos)
							.getDebitamt());
					double totalbal = Double.parseDouble(displayedList.get(pos)
							.getLedgertotalamnt());
					drbal = totalbal + dbbal;
					lvh.preBalanceView.setText(am.formatAmount(String
							.valueOf(drbal)));
				} catch (Exception e) {
					e.printStackTrace();
					lvh.preBalanceView.setText(am.formatAmount(String
							.valueOf(drbal)));
				}

			} else if (isZeroAmount(dramt) == true
					&& isZeroAmount(cramt) == false) {
				// Credit-only row: with total 1100 and credit 100, the pre-balance is 1100 - 100 =
				// 1000.
				lvh.particularsView.setTextColor(Color.parseColor("#32C24D"));
				double drbal = 0.00;
				try {
					double clbal = Double.parseDouble(displayedList.get(pos)
							.getCreditamt());
					Float.parseFloat(displayedList.get(pos)
							.getDebitamt());
					double totalbal = Double.parseDouble(displayedList.get(pos)
							.getLedgertotalamnt());
					drbal = totalbal - clbal;
					lvh.preBalanceView.setText(am.formatAmount(String
							.valueOf(drbal)));
				} catch (Exception e) {
					e.printStackTrace();
					lvh.preBalanceView.setText(am.formatAmount(String
							.valueOf(drbal)));
				}
			} else {
				// Both amounts zero, or both non-zero: no single direction applies, so the
				// pre-balance repeats the closing total.
				lvh.particularsView.setTextColor(Color.parseColor("#7299d5"));
				lvh.preBalanceView.setText(am.formatAmount(displayedList.get(pos).getLedgertotalamnt()));
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			// Only texts are cleared; the particulars colour and the line colour keep whatever
			// they last held.
			lvh.dateView.setText("");
			lvh.creditView.setText("");
			lvh.particularsView.setText("");
			lvh.debitView.setText("");
			lvh.balanceView.setText("");
			lvh.preBalanceView.setText("");
		}

		return convertView;
	}

	private boolean isZeroAmount(String amt) {
		// Matches a leading 0 followed only by zeros, dots or commas: "0", "0.00" and "0,000.00"
		// count as zero, while "10.00" and "" do not; a null amount throws.
		return amt.matches("0[0.,]*");
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new LedgerFilter();

		return filter;
	}

	private class LedgerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence query) {
			FilterResults results = new FilterResults();

			// Non-empty query: particulars match ignoring case, and the total amount as a
			// case-sensitive substring; for example, query "atm" matches particulars "ATM Cash".
			if (query != null && query.length() > 0) {
				List<MyLedgerBean> listFilterdListItem = new ArrayList<MyLedgerBean>();

				for (int i = 0; i < originalList.size(); i++)
					if (originalList.get(i).getLedgerperticulars().toString()
							.toUpperCase()
							.contains(query.toString().toUpperCase())
							|| originalList.get(i).getLedgertotalamnt()
									.contains(query.toString())) {
						// Each match is copied into a new bean, and "" + turns a null field into
						// the text "null".
						MyLedgerBean bean = new MyLedgerBean();
						bean.setLedgerperticulars(""
								+ originalList.get(i).getLedgerperticulars());
						bean.setLedgertotalamnt(""
								+ originalList.get(i).getLedgertotalamnt());
						bean.setLedgertransdate(""
								+ originalList.get(i).getLedgertransdate());
						bean.setCreditamt(""
								+ originalList.get(i).getCreditamt());
						bean.setDebitamt(""
								+ originalList.get(i).getDebitamt());

						listFilterdListItem.add(bean);
					}
				results.count = listFilterdListItem.size();
				results.values = listFilterdListItem;
			} else {
				// An empty or null query returns the original list object itself, not a copy.
				results.count = originalList.size();
				results.values = originalList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering; replacing the reference and notifying makes
			// getCount and getView use the new rows.
			displayedList = (List<MyLedgerBean>) results.values;
			notifyDataSetChanged();
		}
	}
}
