// Stand-in for the obfuscated name of com.wdullaer.materialdatetimepicker.date.DatePickerDialog (2.5.0)
// as three screens use it: b_3 = OnDateSetListener, a(..) = newInstance, and the obfuscated setter names
// (same meanings as the calls pointed at the real class elsewhere).
package com.wdullaer.materialdatetimepicker.date;

import java.util.Calendar;

public class b_2 extends DatePickerDialog {

    public interface b_3 {
        void a(b_2 view, int year, int monthOfYear, int dayOfMonth);
    }

    public static b_2 a(final b_3 listener, int year, int monthOfYear, int dayOfMonth) {
        b_2 dialog = new b_2();
        dialog.initialize(new OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int y, int m, int d) {
                listener.a((b_2) view, y, m, d);
            }
        }, year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void a(boolean vibrate) { vibrate(vibrate); }

    public void b(boolean dismissOnPause) { dismissOnPause(dismissOnPause); }

    public void c(boolean themeDark) { setThemeDark(themeDark); }

    public void d(boolean yearFirst) { showYearPickerFirst(yearFirst); }

    public void b(int color) { setAccentColor(color); }

    public void a(String title) { setTitle(title); }

    public void a(Calendar[] days) { setHighlightedDays(days); }
}
