/*
 * Scales each page by 1 minus its absolute offset: the centred page at 0 is full size, a page at
 * 0.5 is half size, and one at 1 or -1 shrinks to nothing.
 */
package com.ralsanor.CarouselPicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private ViewPager pager;

    public ScalePageTransformer(Context context) {
    }

    @Override
    public void transformPage(View view, float position) {
        if (pager == null) pager = (ViewPager) view.getParent();
        float scale = 1 - Math.abs(position);
        view.setScaleY(scale);
        view.setScaleX(scale);
    }
}
