// Stand-in for the animation callback of an unidentified decorative overlay library
// (obfuscated a.a.a.b.a_2): the two indicator colours, the duration e in ms, and the show (a) and
// hide (b) animations applied to the indicator.
package a.a.a.b;

import android.widget.ImageView;

public abstract class a_2 {

    protected int e = 1000;
    public final int c;
    public final int d;

    public a_2(int colorRes, int secondColorRes) {
        this.c = colorRes;
        this.d = secondColorRes;
    }

    public abstract void a(a.a.a.a.a_2 frame, ImageView indicator);

    public abstract void b(a.a.a.a.a_2 frame, ImageView indicator);
}
