// Stand-in for the same alert-dialog helper under the package name dialog.alert.builder (see dialog.alert.core.AlertBuilder).
package dialog.alert.builder;

import android.content.Context;

public class AlertBuilder extends dialog.alert.core.AlertBuilder {
    public AlertBuilder(Context context) { super(context); }
}
