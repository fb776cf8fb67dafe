// Stand-in for the obfuscated name of the ChipCloud library's chip cloud (see ChipCloud);
// a_3 holds the selection modes.
package com.ChipCloudUtils;

import android.content.Context;

import com.google.android.flexbox.FlexboxLayout;

public class a_2 extends ChipCloud {

    public static final class a_3 {
        public static final SelectMode single = SelectMode.single;
    }

    public a_2(Context context, FlexboxLayout layout, b_2 config) {
        super(context, layout, config);
    }
}
