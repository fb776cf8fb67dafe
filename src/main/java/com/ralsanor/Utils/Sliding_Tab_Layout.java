/*
 * Each setViewPager call clears the strip and adds one equal-weight TextView per page, whose tap
 * sets the pager's current item; a page-change listener on the pager and an initial call keep the
 * tab of the current page selected and at full opacity, the rest at 0.6.
 */
package com.ralsanor.Utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsanor.R;

/**
 * A tab strip for a ViewPager: one text tab per page title. Tapping a tab shows its page, and the
 * tab of the page shown is highlighted.
 */
public class Sliding_Tab_Layout extends LinearLayout {

    private ViewPager viewPager;

    public Sliding_Tab_Layout(Context context) {
        this(context, null);
    }

    public Sliding_Tab_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.colorPrimary);
    }

    /** Builds the tabs from the pager's titles; tabsAcross is how many tabs share the strip's width. */
    public void setViewPager(ViewPager pager, int tabsAcross) {
        viewPager = pager;
        removeAllViews();
        // Each tab has weight 1 out of tabsAcross, so it gets that fraction of the width: with
        // tabsAcross 3 and two pages each tab takes a third and the last third stays empty.
        setWeightSum(tabsAcross);
        // The pager must already have its adapter, since its count and titles are read here.
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp in pixels; at density 2 this is 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(getResources().getColor(R.color.white));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlight(position);
            }
        });
        // Highlights the current page now, since onPageSelected only fires on a later change.
        highlight(pager.getCurrentItem());
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
