/*
 * Supplies one tile per account, pairing names[i] with the drawable resource imageIds[i] by
 * position. The two arrays are parallel, the count comes from names alone, and so imageIds must be
 * at least as long as names or getView fails.
 */
package com.ralsanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.R;

public class AccountAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    private Integer[] imageIds;

    public AccountAdapter(Context context, String[] names, Integer[] imageIds) {
        this.context = context;
        this.names = names;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so nothing from an
        // earlier tile carries over into this one.
        View grid = View.inflate(context, R.layout.layout_myaccount, null);
        TextView tvName = (TextView) grid.findViewById(R.id.tvAccountName);
        ImageView ivImage = (ImageView) grid.findViewById(R.id.ivAccountImage);


        tvName.setText(names[position]);
        ivImage.setImageResource(imageIds[position]);

        return grid;
    }
}
