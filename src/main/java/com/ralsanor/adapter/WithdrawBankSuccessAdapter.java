/*
 * Shows WithdrawBankSuccessBean items as title and description rows, one row per item, with the
 * item's position as its id.
 */
package com.ralsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsanor.Pojo.WithdrawBankSuccessBean;
import com.ralsanor.R;

import java.util.ArrayList;

/*
 * 	WithdrawBankSuccessAdapter（取款银行成功适配器）
 */
public class WithdrawBankSuccessAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so changes made to the caller's list appear after notifyDataSetChanged.
	 */
	private ArrayList<WithdrawBankSuccessBean> items;

	public WithdrawBankSuccessAdapter(Context context, ArrayList<WithdrawBankSuccessBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row costs one
		// inflate and two view lookups.
		View view = View.inflate(context, R.layout.withdraw_bank_success_adapter, null);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
		
		tvTitle.setText(items.get(position).getTitle());
		tvDescription.setText(items.get(position).getDescription());
		
		return view;
	}
}
