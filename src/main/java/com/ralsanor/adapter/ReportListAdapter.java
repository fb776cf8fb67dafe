/*
 * Supplies one row per report name, showing that name beside the drawable at the same index of the
 * image array. The two arrays are kept as passed and read in parallel by position.
 */
package com.ralsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.R;

public class ReportListAdapter extends BaseAdapter {

	private Context context;
	private String[] reportNames;
	private Integer[] reportImages;

	public ReportListAdapter(Context c, String[] reportNames, Integer[] reportImages) {
		this.context = c;
		this.reportNames = reportNames;
		this.reportImages = reportImages;
	}

	@Override
	public int getCount() {
		// The count comes from the names array alone, so the images array must be at least as long
		// or getView throws ArrayIndexOutOfBoundsException at the later positions.
		return reportNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed drawable resource id for the position, not the report name.
		return reportImages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid;

		grid = View.inflate(context, R.layout.layout_reports, null);
		TextView textView = (TextView) grid.findViewById(R.id.tvReportName);

		ImageView imageView = (ImageView) grid.findViewById(R.id.ivReportImage);

		textView.setText(reportNames[position]);
		imageView.setImageResource(reportImages[position]);

		return grid;
	}
}
