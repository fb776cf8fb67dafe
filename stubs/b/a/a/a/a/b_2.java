// Stand-in for the obfuscated name of the encrypted SharedPreferences builder (see
// encryptedprefs.EncryptedPrefsBuilder), with its member names as the screens call them.
package b.a.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import encryptedprefs.EncryptedPrefsBuilder;

public class b_2 extends EncryptedPrefsBuilder {

    public b_2 a(Context context) { withContext(context); return this; }

    public b_2 a(boolean encryptKeys) { withEncryptedKeys(encryptKeys); return this; }

    public b_2 b(boolean encryptValues) { withEncryptedValues(encryptValues); return this; }

    public b_2 b(String preferenceName) { withPreferenceName(preferenceName); return this; }

    public b_2 a(String password) { withPassword(password); return this; }

    public SharedPreferences a() { return build(); }
}
