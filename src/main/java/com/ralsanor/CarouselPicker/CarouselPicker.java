/*
 * ViewPager that shows several pages at once as a carousel. The visible-item count from XML picks
 * a width ratio, onMeasure turns that ratio into a negative page margin so neighbouring pages
 * slide into view, and ScalePageTransformer shrinks pages by their distance from the centre.
 * CarouselPagerAdapter inflates one layout per PageItem and fills its image or its text view.
 */
package com.ralsanor.CarouselPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsanor.R;
import com.ralsanor.ViewResources;

import java.util.ArrayList;
import java.util.List;

public class CarouselPicker extends ViewPager {

    /**
     * Overwritten from the first attribute of the CarouselPicker styleable; only 3, 5 and 7 map to
     * a dimension resource.
     */
    private int visibleItems = 3;
    private float pageWidthRatio;

    public CarouselPicker(Context context) {
        this(context, null);
    }

    public CarouselPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ViewResources.Styleable.CarouselPicker);
            visibleItems = a.getInteger(0, visibleItems);
            switch (visibleItems) {
                case 3: {
                    TypedValue typedValue = new TypedValue();
                    getResources().getValue(R.dimen.three_items, typedValue, true);
                    pageWidthRatio = typedValue.getFloat();
                    break;
                }
                case 5: {
                    TypedValue typedValue = new TypedValue();
                    getResources().getValue(R.dimen.five_items, typedValue, true);
                    pageWidthRatio = typedValue.getFloat();
                    break;
                }
                case 7: {
                    TypedValue typedValue = new TypedValue();
                    getResources().getValue(R.dimen.seven_items, typedValue, true);
                    pageWidthRatio = typedValue.getFloat();
                    break;
                }
                default: {
                    // Any other count, for example 4, gets a fixed ratio of 3 instead of a
                    // resource value.
                    pageWidthRatio = 3f;
                }
            }
            a.recycle();
        }
    }

    private void initView() {
        setPageTransformer(false, new ScalePageTransformer(getContext()));
        // Lets scaled and overlapping neighbour pages draw outside the bounds of their own slot.
        setClipChildren(false);
        setFadingEdgeLength(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every child with unspecified height and makes the pager exactly as tall as the
        // tallest one; with no children the height is 0.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A negative margin pulls neighbours inward: a measured width of 900 px with ratio 3 gives
        // a margin of -300, so adjacent pages overlap by 300 px.
        setPageMargin((int) (-getMeasuredWidth() / pageWidthRatio));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // With the offscreen limit equal to the item count, every page is instantiated and kept
        // alive while scrolling.
        setOffscreenPageLimit(adapter.getCount());
    }


    /**
     * isImage decides which of the adapter's two views a page uses; an image item supplies
     * getImageRes, a text item getText.
     */
    public interface PageItem {
        String getText();

        int getImageRes();

        boolean isImage();
    }

    public static class TextItem implements PageItem {

        private String text;
        private int textSize;

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getImageRes() {
            return 0;
        }

        @Override
        public boolean isImage() {
            return false;
        }

        public int getTextSize() {
            return textSize;
        }
    }

    public static class ImageItem implements PageItem {

        private int imageRes;

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public int getImageRes() {
            return imageRes;
        }

        @Override
        public boolean isImage() {
            return true;
        }
    }

    public static class CarouselPagerAdapter extends PagerAdapter {

        List<PageItem> items = new ArrayList<>();
        Context context;
        int layoutRes;

        public CarouselPagerAdapter(Context context, List<PageItem> items, int layoutRes) {
            this.context = context;
            this.layoutRes = layoutRes;
            this.items = items;
            // A layoutRes of 0 selects R.layout.page; any layout used must contain views with the
            // ids iv and tv.
            if (this.layoutRes == 0) this.layoutRes = R.layout.page;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is attached to the container below and returned
            // as the page key.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            TextView tv = (TextView) view.findViewById(R.id.tv);

            PageItem pageItem = items.get(position);
            iv.setVisibility(View.VISIBLE);

            if (pageItem.isImage()) {
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                iv.setImageResource(pageItem.getImageRes());
            } else if (pageItem.getText() != null) {
                iv.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(pageItem.getText());
                if (((TextItem) pageItem).getTextSize() != 0)
                    tv.setTextSize(dpToPx(((TextItem) pageItem).getTextSize()));
            }

            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so a page matches its key only by identity.
            return view == o;
        }

        /**
         * Scales by the horizontal dpi over 160, e.g. 10 at an xdpi of 320 gives 20.
         */
        private int dpToPx(int dp) {
            float density = context.getResources().getDisplayMetrics().xdpi;
            return Math.round((float) dp * (density / 160f));
        }
    }
}
