// Stand-in for the obfuscated name of the alert-dialog helper (see dialog.alert.core.AlertBuilder),
// with its member names as the screens call them.
package d.a.a;

import android.content.Context;
import android.view.View;

import dialog.alert.core.AlertBuilder;

public class a_2 extends AlertBuilder {

    public a_2(Context context) { super(context); }

    public void a(String title) { setTitle(title); }

    public void b(String message) { setMessage(message); }

    public void a(String text, View.OnClickListener listener) { setPositiveButton(text, listener); }

    public void b() { dismiss(); }

    public void a() { show(); }
}
