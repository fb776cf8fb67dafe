// Stand-in for the entry point of an unidentified decorative overlay library (obfuscated
// a.a.a.b_2): a() gives the instance, a(animation) sets the indicator animation, and
// a(activity, frame) lays the frame (a new one when null) with a small indicator over the screen
// and plays the animation's show step on it.
package a.a.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();
    private a.a.a.b.a_2 animation;

    public static b_2 a() {
        return INSTANCE;
    }

    public b_2 a(a.a.a.b.a_2 animation) {
        this.animation = animation;
        return this;
    }

    public void a(Activity activity, a.a.a.a.a_2 frame) {
        if (frame == null) {
            frame = new a.a.a.a.a_2(activity);
            frame.setClickable(false);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(frame,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
        ImageView indicator = new ImageView(activity);
        if (animation != null) {
            indicator.setBackgroundResource(animation.c);
        }
        frame.addView(indicator, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        if (animation != null) {
            animation.a(frame, indicator);
        }
    }
}
