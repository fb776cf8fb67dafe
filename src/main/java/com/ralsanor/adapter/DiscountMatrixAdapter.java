/*
 * Shows one row per discount from four parallel string lists that share a position index: labels
 * set the row count and give the HTML-rendered name, amounts give the shown value, and
 * discountTypes pick which icon sits beside that value. Inflated rows are reused through a holder
 * stored as the view's tag.
 */
package com.ralsanor.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsanor.R;

import java.util.ArrayList;

public class DiscountMatrixAdapter extends BaseAdapter{
    private ArrayList<String> titles,labels,amounts,discountTypes;
    private LayoutInflater inflater;

    public DiscountMatrixAdapter(Activity activity,
                                 ArrayList<String> titles,
                                 ArrayList<String> labels,
                                 ArrayList<String> amounts,
                                 ArrayList<String> discountTypes)
    {
        this.titles=titles;
        this.labels=labels;
        this.amounts=amounts;
        this.discountTypes=discountTypes;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // The count comes from labels alone, so amounts and discountTypes need at least as many
        // entries or getView fails on get(position).
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;

        // Only a new row is inflated and its views looked up; a recycled row gets its cached
        // TextViews back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_discount_matrix, null);

            holder.discountName=(TextView)view.findViewById(R.id.tvDiscountName);
            holder.totalDiscount=(TextView)view.findViewById(R.id.tvTOtalDiscount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String label="";
        String value="";
        String type="";

        type=discountTypes.get(position);
        value=amounts.get(position);
        label=labels.get(position);

        holder.discountName.setText(Html.fromHtml(label));

        // The prefix of the type picks the icon: "Fixed..." puts the rupee icon on the left, and
        // "Per..." (e.g. "Percentage") puts the percent icon on the right. Every other type,
        // including an empty one, gets the left rupee icon. The zeros clear the other drawable
        // slots, so a reused row never keeps the previous row's icon.
        if(type.startsWith("Fixed"))
        {
            holder.totalDiscount.setText(value);
            holder.totalDiscount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_grey_rupee_icon, 0, 0, 0);
        }
        else if(type.startsWith("Per"))
        {
            holder.totalDiscount.setText(value);
            holder.totalDiscount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.darkgrey_large_percentage_icon, 0);
        }
        else
        {
            holder.totalDiscount.setText(value);
            holder.totalDiscount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_grey_rupee_icon, 0, 0, 0);
        }


        return view;
    }


    private class ViewHolder {
        TextView discountName,totalDiscount;
    }

}
