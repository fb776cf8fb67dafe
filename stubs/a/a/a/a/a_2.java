// Stand-in for the frame of an unidentified decorative overlay library (obfuscated a.a.a.a.a_2):
// the FrameLayout laid over a screen that holds the indicator.
package a.a.a.a;

import android.content.Context;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {

    public a_2(Context context) {
        super(context);
    }
}
