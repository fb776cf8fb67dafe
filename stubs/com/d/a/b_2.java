// Stand-in for the side-menu item of the ResideMenu library (obfuscated com.d.a.b_2; not served):
// a horizontal row with an icon and a title.
package com.d.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class b_2 extends LinearLayout {

    public b_2(Context context, int iconRes, int titleRes) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        addView(icon);

        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setPadding(pad, 0, 0, 0);
        addView(title);
    }
}
