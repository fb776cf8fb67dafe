// Stand-in for com.google.android.flexbox.FlexboxLayout (the support-era flexbox is not served):
// a plain horizontal LinearLayout that holds the chips; it does not wrap lines.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlexboxLayout extends LinearLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
