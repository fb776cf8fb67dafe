/*
 * Rows come from displayedList; getFilter lazily builds one Filter that scans originalList for
 * service names containing the query, swaps the match list into displayedList and refreshes the
 * list. Both fields start as the caller's list, and filtering only replaces displayedList, so
 * originalList keeps every row.
 */
package com.ralsanor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralsanor.Pojo.RetailerDiscountViewBean;
import com.ralsanor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the retailer discount report rows, with a filter on the service name.
 * displayedList is what the list shows and originalList is what the filter searches.
 */
public class DiscountResultAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	private List<RetailerDiscountViewBean> displayedList;
	private List<RetailerDiscountViewBean> originalList;
	private Filter filter;

	public DiscountResultAdapter(Activity activity, List<RetailerDiscountViewBean> items) {
		this.activity = activity;
		this.displayedList = items;
		this.originalList = items;
	}

	@Override
	public int getCount() {
		return displayedList.size();
	}

	@Override
	public Object getItem(int pos) {
		return displayedList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions in the current filtered list, so they change when the filter changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused through convertView and inflated only when none is given; false
			// leaves attaching to the ListView.
			convertView = activity.getLayoutInflater().inflate(R.layout.row_discount_result, parent, false);
		}
		RetailerDiscountViewBean row = displayedList.get(pos);
		((TextView) convertView.findViewById(R.id.tvDiscServiceName)).setText(row.getServiceName());
		((TextView) convertView.findViewById(R.id.tvDiscNoOfTrn)).setText(row.getNoOfTrn());
		((TextView) convertView.findViewById(R.id.tvDiscTrnAmount)).setText(row.getTrnAmount());
		((TextView) convertView.findViewById(R.id.tvDiscRTDiscRs)).setText(row.getRTDiscRs());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence query) {
					List<RetailerDiscountViewBean> matches = new ArrayList<RetailerDiscountViewBean>();
					for (RetailerDiscountViewBean row : originalList) {
						// Case-insensitive substring match: query rec keeps Recharge because
						// RECHARGE contains REC; a null query keeps every row, and an empty one
						// also matches every row.
						if (query == null || String.valueOf(row.getServiceName()).toUpperCase()
								.contains(query.toString().toUpperCase())) {
							matches.add(row);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence query, FilterResults results) {
					// Filter calls this on the UI thread with the list built in performFiltering,
					// so the displayed rows change only here.
					displayedList = (List<RetailerDiscountViewBean>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
