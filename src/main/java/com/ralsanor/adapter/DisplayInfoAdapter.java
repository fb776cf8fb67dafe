/*
 * Shows DisplayInfoBean items as title and value rows, one row per item, with the item's position
 * as its id.
 */
package com.ralsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsanor.Pojo.DisplayInfoBean;
import com.ralsanor.R;

import java.util.ArrayList;

/*
 * 	DisplayInfoAdapter（详细流水信息）
 */
public class DisplayInfoAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Kept by reference, so changes made to the caller's list appear after notifyDataSetChanged.
	 */
	private ArrayList<DisplayInfoBean> items;
	
	// 构造函数
	public DisplayInfoAdapter(Context context,
            ArrayList<DisplayInfoBean> items) 
	{
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated on every call and convertView is ignored, so each row costs one
		// inflate and two view lookups.
		View view = View.inflate(context, R.layout.adapter_transaction_status, null);
    	
		// 实例化控件
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
		
		// 获取数据
		tvTitle.setText(items.get(position).getDisplayTitle());
		tvValue.setText(items.get(position).getDisplayValue());
		
		return view;
	}
}
