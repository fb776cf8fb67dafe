/*
 * Lists money-transfer history in a ListView, each row showing transfer type and number, date,
 * beneficiary and sender details, amount and status, with a line coloured by status and the
 * left_in animation. transactions is what getCount, getItem and getView read, and
 * filteredTransactions keeps the list passed to the constructor as the source every query
 * searches. TransactionHistoryFilter builds the matches off the UI thread, then publishResults
 * replaces transactions and refreshes the list. Row views are reused through a
 * TransactionViewHolder stored in each row's tag.
 */
package com.ralsanor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralsanor.Pojo.MoneyTransactionHistorybeen;
import com.ralsanor.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryAdapter2 extends BaseAdapter implements
		Filterable {

	private LayoutInflater inflater;
	/**
	 * Both fields start as the same list object; only a filter result makes transactions differ.
	 */
	private List<MoneyTransactionHistorybeen> transactions, filteredTransactions;
	private Activity activity;
	private com.ralsanor.Utils.AepsUtils am;
	private TransactionHistoryFilter filter;

	private Animation animation = null;

	public TransactionHistoryAdapter2(Activity activity,
			List<MoneyTransactionHistorybeen> transactions) {
		this.activity = activity;
		this.transactions = transactions;
		this.filteredTransactions = transactions;
		System.out.println("CHECK THIS..." + filteredTransactions.size());
		// Builds the filter eagerly so every getFilter call returns this one instance.
		this.getFilter();
		inflater = LayoutInflater.from(activity);
		am = new com.ralsanor.Utils.AepsUtils();
	}

	@Override
	public int getCount() {
		// Counts the current, possibly filtered, rows rather than the constructor's list.
		return transactions.size();
	}

	@Override
	public Object getItem(int index) {
		return transactions.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	// ---Using ViewHolder for best performance of ListView---
	@SuppressLint("NewApi")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		TransactionViewHolder holder;
		// Only a new row inflates the layout and looks up its twelve views; a recycled one takes
		// them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.i_money_transfer_trnhistory_listview_row, null);
			holder = new TransactionViewHolder();

			holder.trnNoTypeView = (TextView) convertView.findViewById(R.id.tvBeneAcntType_Trnno);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvBeneTrnDate);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvBeneName);
			holder.mobileView = (TextView) convertView.findViewById(R.id.tvBeneMobileno);
			holder.accountNoView = (TextView) convertView.findViewById(R.id.tvBeneAccntNo);
			holder.ifscView = (TextView) convertView.findViewById(R.id.tvBeneIFSCCode);
			holder.statusView = (TextView) convertView.findViewById(R.id.tvBeneTrnStatus);
			holder.remarksView = (TextView) convertView.findViewById(R.id.tvBeneTrnRemarks);

			holder.senderNameView = (TextView) convertView.findViewById(R.id.tvBeneSenderName);
			holder.senderMobileView = (TextView) convertView.findViewById(R.id.tvBeneSenderNo);
			holder.amountView = (TextView) convertView.findViewById(R.id.tvBeneTrnAmt);
			holder.lineView = (View) convertView.findViewById(R.id.viewMoneyTransationLine);
			convertView.setTag(holder);
		} else {
			holder = (TransactionViewHolder) convertView.getTag();
		}

		String trnNostr = transactions.get(index).getTrnNo();
		String namestr = transactions.get(index).getBeneficiaryName();
		String trnDatestr = transactions.get(index).getTrnDate();
		String accountNostr = transactions.get(index).getBeneAccNo();
		String ifscCodestr = transactions.get(index).getIFSCCode();
		// The amount passes through AepsUtils.formatAmount before "Rs." is prepended below.
		String amountstr = am.formatAmount(transactions.get(index).getAmount());
		String remarkstr = transactions.get(index).getRemarks();
		transactions.get(index).getSMSCode();
		transactions.get(index).getTrnRefNo();
		String statusstr = transactions.get(index).getStatus();
		String trnTypeDescstr = transactions.get(index).getTrnType();

		String sendstr = transactions.get(index).getSenderName();
		String senderMobilestr = transactions.get(index).getCustomerMobileNo();

		String beneMobileNostr = transactions.get(index).getBeneMobileNo();

		holder.remarksView.setText(remarkstr);

		// Type and number join as type:TrnNo:number, so type "X" and number "42" give
		// "X:TrnNo:42"; null parts print as "null".
		holder.trnNoTypeView.setText(trnTypeDescstr + ":TrnNo:" +trnNostr);
		holder.dateView.setText(trnDatestr);
		// Concatenating with "" makes a null field show the text "null" instead of an empty view.
		holder.nameView.setText("" + namestr);
		holder.mobileView.setText("" + beneMobileNostr);
		holder.accountNoView.setText("Acnt no.: " + accountNostr);
		holder.ifscView.setText("IFSC : " + ifscCodestr);
		holder.statusView.setText("" + statusstr);

		holder.senderNameView.setText("" + sendstr);
		holder.senderMobileView.setText("" + senderMobilestr);
		holder.amountView.setText("Rs." + amountstr);

		// The shown status text sets the line colour, ignoring case: "SUCCESS" gives green,
		// "failure" red, and anything else, including "null", the primary colour.
		if(holder.statusView.getText().toString().equalsIgnoreCase("Success")){
			holder.lineView.setBackgroundColor(Color.GREEN);
		}
		else if(holder.statusView.getText().toString().equalsIgnoreCase("Failure")){
			holder.lineView.setBackgroundColor(Color.RED);
		}
		else{
			holder.lineView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
		}
		// Clearing first stops any animation still running on a recycled view; the left_in
		// animation then replays on every bind, including rows recycled while scrolling.
		animation = null;
		convertView.clearAnimation();
		animation = AnimationUtils.loadAnimation(activity, R.anim.left_in);
		convertView.startAnimation(animation);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new TransactionHistoryFilter();
		}

		return filter;
	}

	private class TransactionHistoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence query) {
			FilterResults results = new FilterResults();

			// Non-empty query: the transfer number matches ignoring case, and every other listed
			// field as a case-sensitive substring with nulls skipped, so "succ" misses status
			// "Success" but "Succ" hits it.
			if (query != null && query.length() > 0) {
				List<MoneyTransactionHistorybeen> listFilterdListItem = new ArrayList<MoneyTransactionHistorybeen>();

				// Searches filteredTransactions, the constructor's list, so each query starts from
				// all rows rather than narrowing the previous result.
				for (int i = 0; i < filteredTransactions.size(); i++)
					if ((filteredTransactions.get(i).getTrnNo() != null
							&& filteredTransactions.get(i).getTrnNo().toString()
							.toUpperCase()
							.contains(query.toString().toUpperCase()))
							|| fieldContains(filteredTransactions.get(i).getTrnDate(), query)
							|| fieldContains(filteredTransactions.get(i).getBeneAccNo(), query)
							|| fieldContains(filteredTransactions.get(i).getIFSCCode(), query)
							|| fieldContains(filteredTransactions.get(i).getAmount(), query)
							|| fieldContains(filteredTransactions.get(i).getRemarks(), query)
							|| fieldContains(filteredTransactions.get(i).getStatus(), query)
							|| fieldContains(filteredTransactions.get(i).getSenderName(), query)
							|| fieldContains(filteredTransactions.get(i).getCustomerMobileNo(), query)
							|| fieldContains(filteredTransactions.get(i).getBeneficiaryName(), query)
							|| fieldContains(filteredTransactions.get(i).getBeneMobileNo(), query)) {
						// Each match is copied field by field into a new bean, and "" + turns a
						// null field into the text "null", so a null status later shows as "null".
						MoneyTransactionHistorybeen history = new MoneyTransactionHistorybeen();
						history.setTrnNo("" + filteredTransactions.get(i).getTrnNo());
						history.setTrnDate("" + filteredTransactions.get(i).getTrnDate());
						history.setBeneAccNo("" + filteredTransactions.get(i).getBeneAccNo());
						history.setIFSCCode("" + filteredTransactions.get(i).getIFSCCode());
						history.setAmount("" + filteredTransactions.get(i).getAmount());
						history.setRemarks("" + filteredTransactions.get(i).getRemarks());
						// The SMS code, reference number and type are not searched but are still
						// copied, so the new bean carries every field.
						history.setSMSCode("" + filteredTransactions.get(i).getSMSCode());
						history.setTrnRefNo("" + filteredTransactions.get(i).getTrnRefNo());
						history.setStatus("" + filteredTransactions.get(i).getStatus());
						history.setTrnType("" + filteredTransactions.get(i).getTrnType());
						history.setSenderName("" + filteredTransactions.get(i).getSenderName());
						history.setCustomerMobileNo("" + filteredTransactions.get(i).getCustomerMobileNo());
						history.setBeneficiaryName("" + filteredTransactions.get(i).getBeneficiaryName());
						history.setBeneMobileNo("" + filteredTransactions.get(i).getBeneMobileNo());
						listFilterdListItem.add(history);
					}
				results.count = listFilterdListItem.size();
				results.values = listFilterdListItem;
			} else {
				// An empty or null query gives back the full original list object itself.
				results.count = filteredTransactions.size();
				results.values = filteredTransactions;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Called on the UI thread; swapping transactions makes getCount, getItem and getView
			// follow the filtered rows.
			transactions = (List<MoneyTransactionHistorybeen>) results.values;
			notifyDataSetChanged();
		}

		/**
		 * Null-safe, case-sensitive substring test used for every searched field except the
		 * transfer number.
		 */
		private boolean fieldContains(String field, CharSequence query) {
			return field != null && field.contains(query.toString());
		}

	}

	/**
	 * Holds a row's views after the first lookup so rebinding skips findViewById.
	 */
	static class TransactionViewHolder {
		TextView trnNoTypeView;
		TextView dateView;
		TextView nameView;
		TextView mobileView;
		TextView accountNoView;
		TextView ifscView;
		TextView statusView;
		TextView remarksView;
		TextView senderNameView;
		TextView senderMobileView;
		TextView amountView;
		View lineView;
	}

}
